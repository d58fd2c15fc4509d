package com.quavoto.plugins.module;

/**
 * Products a module stands for.
 */
public enum SProduct {
    /**
     * The value a module returns from getProduct().
     */
    meizu
}
