package com.meizu.comm.core;

public final class ClassChecker {

    /**
     * Whether the class can be found, without initializing it; any failure gives false.
     */
    public static boolean isClassAvailable(String name) {
        try {
            Class.forName(name, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
