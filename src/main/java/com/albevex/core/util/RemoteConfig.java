/*
 * Serves string settings from a map that getDefaults fills once, at construction, and shares one
 * static instance. Constructing any subclass makes that object the instance. getInstance builds a
 * base RemoteConfig only when none exists yet, and its map is empty, so every getString then
 * returns "".
 */
package com.albevex.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration stand-in: the values are the defaults of the subclass that is created
 * (getDefaults); nothing is fetched from a server.
 */
public class RemoteConfig {
    private static RemoteConfig instance;
    private final Map<String, Object> values;

    protected RemoteConfig() {
        // getDefaults runs inside this constructor, before the subclass's own field initializers,
        // so an override must not read the subclass's instance fields.
        values = getDefaults();
        instance = this;
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            new RemoteConfig();
        }
        return instance;
    }

    public Map<String, Object> getDefaults() {
        return new HashMap<String, Object>();
    }

    /** "" for an unknown key. */
    public String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : "";
    }

    /** Stand-in: no network; the defaults stay. */
    public void fetchConfig() {
    }
}
