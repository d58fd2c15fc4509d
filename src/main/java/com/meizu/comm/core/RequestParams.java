/*
 * Holds text and file request parameters in identity-keyed maps, so two ParamKey objects with the
 * same name stay separate entries.
 */
package com.meizu.comm.core;

import java.io.File;
import java.util.IdentityHashMap;

/**
 * Container for request parameters.
 */
public final class RequestParams {

    private IdentityHashMap<ParamKey, String> textParams;
    private IdentityHashMap<ParamKey, File> fileParams;

    public IdentityHashMap<ParamKey, String> getTextParams() {
        return textParams;
    }

    public IdentityHashMap<ParamKey, File> getFileParams() {
        return fileParams;
    }

    /**
     * As a non-static inner class, each key is tied to an enclosing RequestParams instance.
     */
    public class ParamKey {
        private String name;

        public String getName() {
            return name;
        }
    }

}
