package com.quavoto.plugins.module;

/**
 * Ad types a module can serve.
 */
public enum SType {
    /**
     * Module's log lines print these names as they stand, e.g. "type=Banner".
     */
    Video, ScreenAd, Banner, OpenScreen
}
