/*
 * Unlike ACRA's annotation, no element here has a default, so every one must be set.
 */
package org.acra.annotation;

import org.acra.sender.HttpSender;

/** Stand-in for ACRA's report settings annotation: the settings the app gives. */
public @interface ReportsCrashes {
    HttpSender.Method httpMethod();

    HttpSender.Type reportType();

    String formKey();

    String formUri();

    String formUriBasicAuthLogin();

    String formUriBasicAuthPassword();
}
