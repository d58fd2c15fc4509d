/*
 * Treats null, empty and whitespace-only strings as blank, since trim removes every character up
 * to U+0020.
 */
package com.meizu.comm.core;

public final class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
