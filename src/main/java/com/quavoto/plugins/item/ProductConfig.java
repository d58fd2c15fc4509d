package com.quavoto.plugins.item;

/**
 * Settings of one product, set by the host before doApplicationOnCreate.
 */
public class ProductConfig {

    /**
     * Null until the host assigns it.
     */
    public String mAppId;
}
