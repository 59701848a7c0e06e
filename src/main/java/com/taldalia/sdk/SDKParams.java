/*
 * Holds its own copy of a string map and reads values as strings or integers, falling back to a
 * default instead of failing.
 */
package com.taldalia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value configuration of the SDK (channel and game parameters read from assets).
 */
public class SDKParams {
    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        // The map is copied, so later changes to the caller's map are not seen; a null map becomes
        // an empty one.
        this.configs = configs == null ? new HashMap<String, String>() : new HashMap<>(configs);
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        String value = configs.get(key);
        if (value == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 30 " reads as 30; non-numeric text and absent
            // keys both give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
