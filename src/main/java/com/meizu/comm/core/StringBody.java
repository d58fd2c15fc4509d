/*
 * Request body holding a ready-made string, which it writes as UTF-8 with no progress reports and
 * no closing boundary.
 */
package com.meizu.comm.core;

import java.io.IOException;

/**
 * String request body.
 *
 */
public class StringBody extends RequestBody {
    private String content;

    public StringBody(String content) {
        super(null, "UTF-8");
        this.content = content;
    }

    /**
     * Null content writes nothing; unlike MultipartBody, this neither flushes nor closes the
     * stream and leaves that to the connection's closeStreams.
     */
    public void writeBody() throws IOException {
        if (content != null) {
            outputStream.write(content.getBytes(charset));
        }
    }

    @Override
    public void writeTo(ProgressListener progressListener) throws IOException {
        writeBody();
    }

    @Override
    public String getContent() {
        return content;
    }
}
