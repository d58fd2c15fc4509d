package com.meizu.comm.core;

public final class ClassChecker {

    /**
     * True when the class can be loaded by name (it is not initialised); any failure gives false.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
