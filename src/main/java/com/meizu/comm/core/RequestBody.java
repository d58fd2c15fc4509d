package com.meizu.comm.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * HTTP request body
 *
 */
public abstract class RequestBody {
    String charset;
    DataOutputStream outputStream;
    RequestParams params;


    RequestBody(RequestParams params, String charset) {
        // A null charset falls back to UTF-8.
        this.charset = charset == null ? "UTF-8" : charset;
        this.params = params;
    }

    public void setOutputStream(DataOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Always encodes as UTF-8 whatever the charset field holds.
     */
    String encode(String content) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Writes the closing boundary and closes the stream, so nothing can be written after it. The
     * boundary must match the one in getContentType.
     */
    void writeEnd() throws IOException {
        outputStream.writeBytes("\r\n--com.common.http-net--\r\n");
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Write request body to wrapped data stream with upload progress listener.
     *
     * @param progressListener upload progress listener
     */
    abstract public void writeTo(ProgressListener progressListener) throws IOException;

    /**
     * Returns string content of the request body.
     *
     * @return request body content
     */
    abstract public String getContent();
}
