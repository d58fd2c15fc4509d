/*
 * Form-urlencoded request body. writeBody sends the text params as "name=value" pairs joined by
 * "&", with both sides URL-encoded in UTF-8, and getContent builds the same string for use as a
 * query. File params are ignored.
 */
package com.meizu.comm.core;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * URL encoded request body.
 */
public class UrlEncodedBody extends RequestBody {
    public UrlEncodedBody(RequestParams params, String charset) {
        super(params, charset);
    }

    /**
     * encode always uses UTF-8, and the resulting ASCII text is then converted with the body
     * charset. Nothing is written for null or empty params, and the stream is not closed here.
     */
    public void writeBody() throws IOException {
        if (params != null && params.getTextParams() != null && params.getTextParams().size() > 0) {
            StringBuffer sb = new StringBuffer();
            appendParams(sb);
            outputStream.write(sb.substring(0, sb.length() - 1).getBytes(charset));
        }
    }

    @Override
    public void writeTo(ProgressListener progressListener) throws IOException {
        writeBody();
    }

    private void appendParams(StringBuffer sb) {
        Set<RequestParams.ParamKey> keySet = params.getTextParams().keySet();
        IdentityHashMap<RequestParams.ParamKey, String> textParams = params.getTextParams();
        for (RequestParams.ParamKey key : keySet) {
            String text = encode(key.getName());
            String value = encode(textParams.get(key));
            sb.append(text).append("=").append(value).append("&");
        }
    }

    @Override
    public String getContent() {
        String content = "";
        if (params.getTextParams() != null) {
            if (params.getTextParams().size() != 0) {
                StringBuffer sb = new StringBuffer();
                appendParams(sb);
                // Drops the "&" left after the last pair, so "q=a+b&n=1&" becomes "q=a+b&n=1".
                content = sb.substring(0, sb.length() - 1);
            }
        }
        return content;
    }
}
