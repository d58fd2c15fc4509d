package com.meizu.comm.core;

/**
 * Tells whether a class can be found, without initializing it.
 */
public final class ClassChecker {

    /**
     * False when the class is missing or cannot be loaded.
     */
    static boolean isClassAvailable(String name) {
        try {
            Class.forName(name, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
