package com.meizu.comm.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The class contains the http response information. You can get status code
 * and body.
 */
public class HttpResponse {
    private int statusCode;
    private String charset;
    private String body;
    private Map<String, List<String>> headers;
    private byte[] buffer;
    private InputStream inputStream;
    private int contentLength;

    /**
     * The stream is owned by this response once handed over; the caller must call getBody or
     * closeStream to release it.
     */
    public HttpResponse(int statusCode, InputStream inputStream, Map<String, List<String>> headers,
                        String charset, int contentLength) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.headers = headers;
        this.charset = charset;
        this.contentLength = contentLength;
    }

    /**
     * Get the http status code
     * @return http status code
     */
    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Get the response body text.
     * The underlying stream is closed after the body has been read.
     *
     * @return http response body
     */
    public String getBody() {
        // The body is read only once and cached; later calls return the cached text without
        // touching the stream.
        if (body == null) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(inputStream, 64 * 1024);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                buffer = new byte[8192];
                int readCount = 0;
                while ((readCount = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, readCount);
                }
                // If reading fails, body stays null, and since the stream is closed in every case,
                // a later call reads nothing and returns an empty string.
                body = new String(bos.toByteArray(), charset);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                closeStream();
            }
        }
        return body;
    }

    /**
     * Close the underlying input stream.
     */
    public void closeStream() {
        IoUtils.closeQuietly(inputStream);
    }

}
