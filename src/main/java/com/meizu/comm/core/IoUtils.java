/*
 * Closing helper for cleanup code, where a failing close must not mask earlier work.
 */
package com.meizu.comm.core;

import java.io.Closeable;

public final class IoUtils {

    /**
     * Closes each non-null stream, ignoring any failure.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // A failure here does not stop the remaining closeables.
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
