/*
 * Holds an error code and message; the no-arg constructor leaves code 0 and message null.
 */
package com.meizu.comm.core;

public class AdError {

    private int code;
    private String message;

    public AdError() {
    }

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
