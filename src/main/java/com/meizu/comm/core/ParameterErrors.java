/*
 * Builds the error text, for example "Parameter 'activity' can not be null or empty."
 */
package com.meizu.comm.core;

import java.util.Locale;

public final class ParameterErrors {

    public static String emptyParameterMessage(String parameterName) {
        return String.format(Locale.getDefault(), "Parameter '%s' can not be null or empty.", parameterName);
    }
}
