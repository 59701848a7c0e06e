/*
 * Checks whether a String array holds a given value, using equals.
 */
package com.taldalia.sdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        // A null array or a null value gives false rather than throwing.
        if (array == null || value == null) {
            return false;
        }
        for (String item : array) {
            // Calling equals on value keeps null items in the array from throwing.
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
