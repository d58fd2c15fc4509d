package com.meizu.comm.core;

public final class ClassChecker {

    private ClassChecker() {}

    /**
     * True when the class can be found by name; it is not initialized.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // initialize is false, so the class's static initializers do not run just for this
            // check.
            Class.forName(className, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
