/*
 * Keeps Serializable values under string keys with an optional expiry, in a memory map backed by
 * one file per key, and keeps splash show counts through ShowLimitUtils. A get checks memory
 * first, then the file, and drops any entry that is missing or past its expiry. A put writes
 * memory and, once AppInfo.cacheDir is known, the file as well. The cache methods are synchronized
 * on the single instance, so memory and files change together; the show-count methods are not
 * synchronized here.
 */
package com.meizu.comm.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of values with an expiry time, in memory and in files under
 * AppInfo.cacheDir/lylads_cache, plus the per-day splash show counts.
 */
public final class AdTracker {

    private static final String TAG = "LYLAds-AdTracker";
    private static final AdTracker instance = new AdTracker();
    private final Map<String, Entry> memory = new HashMap<>();

    private AdTracker() {}

    public static AdTracker getInstance() {
        return instance;
    }

    /**
     * The value under key, from memory or else from its file; null when missing or expired. An
     * expired or unreadable entry is deleted.
     */
    public synchronized Object get(String key) {
        Entry entry = memory.get(key);
        if (entry == null) {
            entry = readFile(key);
        }
        // An expiresAt of 0 means no expiry; a put at time T with 30 seconds stores T+30000, and
        // any get after that deletes the entry.
        if (entry == null || (entry.expiresAt > 0 && entry.expiresAt < System.currentTimeMillis())) {
            remove(key);
            return null;
        }
        // A value read from its file is put back in memory, so the next get skips the file.
        memory.put(key, entry);
        return entry.value;
    }

    /**
     * Keeps value for the given seconds (0 or less: no expiry); a null value deletes the entry.
     * While AppInfo.cacheDir is unknown the entry stays in memory only.
     */
    public synchronized void put(String key, Serializable value, int seconds) {
        if (value == null) {
            remove(key);
            return;
        }
        // Multiplying by 1000L makes the product a long, so a large seconds count does not
        // overflow an int.
        Entry entry = new Entry(value, seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0);
        memory.put(key, entry);
        File file = getFile(key);
        if (file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(entry);
        } catch (Exception e) {
            DebugLog.warn(TAG, "Failed to write cache " + key + ": " + e);
            // The partial file is deleted, so a later get finds nothing rather than a broken
            // entry.
            file.delete();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Memory only. */
    public synchronized void put(String key, float value) {
        // The float is boxed and kept only in memory, without expiry, so it is gone when the
        // process ends.
        memory.put(key, new Entry(value, 0));
    }

    public int getShowCount(String id, boolean prior) {
        ShowLimit limit = ShowLimitUtils.getShowLimit(showCountKey(id, prior));
        return limit == null ? 0 : limit.getImpression();
    }

    public void setShowCount(String id, boolean prior, int count) {
        ShowLimitUtils.setImpression(showCountKey(id, prior), count);
    }

    private static String showCountKey(String id, boolean prior) {
        // For id "A" with prior true the key is "splash:A:prior", which keeps prior and general
        // counts apart.
        return "splash:" + id + (prior ? ":prior" : ":general");
    }

    private void remove(String key) {
        memory.remove(key);
        File file = getFile(key);
        if (file != null) {
            file.delete();
        }
    }

    private Entry readFile(String key) {
        File file = getFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A file that cannot be read or cast gives null, and get then deletes it.
            return (Entry) in.readObject();
        } catch (Exception e) {
            DebugLog.warn(TAG, "Failed to read cache " + key + ": " + e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static File getFile(String key) {
        String cacheDir = AppInfo.cacheDir;
        // The file name is CommonUtils.md5 of the key; with no cache directory there is no file,
        // and callers keep to memory.
        return cacheDir == null ? null : new File(cacheDir, "lylads_cache/" + CommonUtils.md5(key));
    }

    /**
     * Written whole to each file, so the expiry is stored together with the value.
     */
    private static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final Serializable value;
        final long expiresAt;

        Entry(Serializable value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
