package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers, each name with its values, in insertion order.
 */
public class RequestHeaders {
    private final Map<String, List<String>> headers = new LinkedHashMap<>();

    /**
     * The live map; headers are added by changing it.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
