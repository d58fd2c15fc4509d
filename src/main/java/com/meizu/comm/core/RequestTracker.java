/*
 * Counts results for one batch of requests under a key. reset sets the expected count and clears
 * stored messages, each recordError stores a message by id and counts one completion, and
 * isComplete turns true once the two counts match. Equality and hashing use only key.
 */
package com.meizu.comm.core;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

class RequestTracker<T> {

    String key;

    T value;

    private volatile int expectedCount;

    private volatile int completedCount;

    private volatile int version;

    private final ConcurrentHashMap<String, String> messages;

    Runnable callback;

    RequestTracker(String key, T value) {
        this.key = key;
        this.value = value;
        this.messages = new ConcurrentHashMap<>();
    }

    void setValue(T value) {
        this.value = value;
    }

    synchronized void reset(int expectedCount) {
        this.expectedCount = expectedCount;
        this.completedCount = 0;
        this.messages.clear();
    }

    synchronized void bumpVersion() {
        version++;
    }

    /**
     * The message is stored before the count is bumped, so once isComplete is true every message
     * is in the map.
     */
    void recordError(String id, String message) {
        synchronized (this) {
            // A repeated id replaces its message but still counts, so the map can hold fewer
            // entries than completedCount.
            messages.put(id, message);
            completedCount++;
        }
    }

    boolean isComplete() {
        // Read without the lock. After reset(0) this is true at once; after reset(2) it needs two
        // recordError calls.
        return completedCount == expectedCount;
    }

    String describeMessages() {
        return messages.values().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestTracker that = (RequestTracker) o;
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
