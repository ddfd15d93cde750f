/*
 * Static string helper: null and "" both count as empty.
 */
package com.ixlerel.android;

public class Util {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
