package com.meizu.comm.core;

/**
 * Upload progress listener interface for listening upload progress.
 * Which is just used only for multipart form upload.
 */
public interface ProgressListener {
    /**
     * Called as an entity is being uploaded.
     *
     * @param index             The index of the file entity being uploaded.
     * @param transferredLength Transferred number of bytes of the entity.
     * @param totalLength       Total length of the entity in bytes.
     */
    void onProgress(int index, long transferredLength, long totalLength);
}
