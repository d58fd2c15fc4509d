/*
 * Writes a multipart/form-data body using the fixed boundary "com.common.http-net", which
 * getContentType advertises. All text fields go out first in one write, then each file with its
 * own part header and bytes, then the closing boundary from writeEnd, which also flushes and
 * closes the stream. Progress is reported per file through the listener passed to writeTo.
 * getContent instead renders the text fields as a URL-encoded query string for buildUrl.
 */
package com.meizu.comm.core;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Multipart for data being uploaded to the server as a part of a REST request.
 */
public class MultipartBody extends RequestBody {

    /**
     * writeTo sets this before writing; while it is null, no progress is reported.
     */
    private ProgressListener progressListener = null;

    public MultipartBody(RequestParams params, String charset) {
        super(params, charset);
    }


	/**
	 * setOutputStream must be called first. A direct call skips writeTo, so progress goes to
	 * whatever listener an earlier writeTo left, or nowhere.
	 */
	public void writeBody() throws IOException {
        if (params.getTextParams() != null && params.getTextParams().size() > 0) {
            writeTextParts();
        }
        if (params.getFileParams() != null && params.getFileParams().size() > 0) {
            writeFileParts();
        }
        writeEnd();
    }

    @Override
    public void writeTo(ProgressListener progressListener) throws IOException {
        this.progressListener = progressListener;
        writeBody();
    }

    /**
     * Field names are URL-encoded but values are written raw. Each part starts with CRLF and then
     * the boundary line, so the body opens with a blank line before the first boundary.
     */
    private void writeTextParts() throws IOException {
        StringBuilder sb = new StringBuilder();
        Set<RequestParams.ParamKey> keySet = params.getTextParams().keySet();
        IdentityHashMap<RequestParams.ParamKey, String> textParams = params.getTextParams();
        for (RequestParams.ParamKey key : keySet) {
            String text = encode(key.getName());
            String value = textParams.get(key);
            sb.append("\r\n--com.common.http-net\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(text).append("\"");
            sb.append("\r\n\r\n");
            sb.append(value);
        }
        // Every text part goes out in a single write in the body charset, as file headers do.
        outputStream.write(sb.toString().getBytes(charset));
    }

    private void writeFileParts() throws IOException {
        Set<RequestParams.ParamKey> keySet = params.getFileParams().keySet();
        IdentityHashMap<RequestParams.ParamKey, File> fileParams = params.getFileParams();
        // Files are numbered from 0 in the identity map's iteration order, and onProgress receives
        // this number as the file index.
        int i = 0;
        for (RequestParams.ParamKey key : keySet) {
            StringBuilder sb = new StringBuilder();
            String text = encode(key.getName());
            File file = fileParams.get(key);
            // The file name goes into the filename attribute unencoded, unlike the field name.
            String fileName = file.getName();
            sb.append("\r\n--com.common.http-net\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(text).append("\"; ")
                    .append("filename=\"").append(fileName).append("\"");
            sb.append("\r\n");
            String mimeType = ContentTypeRegistry.getInstance().getMimeType(fileName);
            sb.append("Content-Type: ").append(mimeType == null ? "application/octet-stream" : mimeType);
            sb.append("\r\n\r\n");
            outputStream.write(sb.toString().getBytes(charset));
            writeFile(file, i++);
        }
    }

    /**
     * Reports 0 of the total before the first read, then again after every chunk of up to 10240
     * bytes. With full reads, a 25000-byte file reports 0, 10240, 20480 and 25000.
     */
    private void writeFile(File file, int index) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        long transferred = 0L;
        long totalLength = file.length();
        reportProgress(index, progressListener, transferred, totalLength);
        byte[] buf = new byte[10240];
        int readCount;
        try {
            while ((readCount = in.read(buf)) != -1) {
                outputStream.write(buf, 0, readCount);
                transferred += readCount;
                reportProgress(index, progressListener, transferred, totalLength);
            }
        } finally {
            // The file stream is closed even when writing to the connection fails.
            in.close();
        }
    }

    private void reportProgress(int index, ProgressListener progressListener, long transferred, long totalLength) {
        if (progressListener != null) {
            progressListener.onProgress(index, transferred, totalLength);
        }
    }

    /**
     * Keys differ by identity, so two ParamKey objects with the same name both appear, as in
     * "a=1&a=2".
     */
    private void appendParams(StringBuffer sb) {
        Set<RequestParams.ParamKey> keySet = params.getTextParams().keySet();
        IdentityHashMap<RequestParams.ParamKey, String> textParams = params.getTextParams();
        for (RequestParams.ParamKey key : keySet) {
            String text = encode(key.getName());
            String value = encode(textParams.get(key));
            sb.append(text).append("=").append(value).append("&");
        }
    }

    /**
     * With no text params, or an empty map, this returns "".
     */
    @Override
    public String getContent() {
        StringBuffer sb = new StringBuffer();
        if (params.getTextParams() != null) {
            appendParams(sb);
        }
        // Drops the "&" left after the last pair, so "a=1&b=2&" becomes "a=1&b=2".
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }
}
