/*
 * Carries one mutable flag, enabled, which is false until a caller sets it.
 */
package com.albevex.ads.settings;

public final class AdSettings {
    public boolean enabled;

    /* Constructors */
    public AdSettings() {
        super();
    }

}
