/*
 * Maps a file name to a MIME type by its extension, using one eagerly created instance that
 * MultipartBody asks for each file part's Content-Type header. The constructor reads the bundled
 * content_type.json resource byte by byte, and getMimeType looks up the lowercased suffix.
 */
package com.meizu.comm.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ContentTypeRegistry {
    private static ContentTypeRegistry instance = new ContentTypeRegistry();
    /**
     * getMimeType looks up keys that are suffixes including the dot, such as ".png", plus the ".*"
     * fallback key.
     */
    private Map<String, String> mimeTypes;

    private ContentTypeRegistry() {
        mimeTypes = new HashMap<String, String>(2);
        InputStream inputStream = getClass().getResourceAsStream("/assets/" + "content_type.json");
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            int i = 0;
            while ((i = inputStream.read()) != -1) {
                outputStream.write(i);
            }
            byte[] bytes = outputStream.toByteArray();
            // The content is read but not parsed into the map.
            String resultJson = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream, inputStream);
        }

    }

    public String getMimeType(String fileName) {
        String key;
        if (fileName.contains(".")) {
            // The suffix runs from the last dot, so "a.tar.GZ" gives ".gz" once lowercased.
            String suffix = fileName.substring(fileName.lastIndexOf("."));
            key = suffix.toLowerCase();
        } else {
            key = ".*";
        }
        // An unknown suffix falls back to whatever the ".*" entry holds.
        return mimeTypes.containsKey(key) ? mimeTypes.get(key) : mimeTypes.get(".*");
    }

    public static ContentTypeRegistry getInstance() {
        return instance;
    }

}
