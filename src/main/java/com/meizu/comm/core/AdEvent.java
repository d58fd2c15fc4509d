/*
 * Carries an int type plus any number of extras; toString prints the extras with Arrays.toString,
 * which shows "null" for a null array.
 */
package com.meizu.comm.core;

import java.util.Arrays;

/**
 * 广告事件
 */
public class AdEvent {
    private int type;
    private Object[] extras;

    public AdEvent(int type, Object... extras) {
        this.type = type;
        this.extras = extras;
    }

    public int getType() {
        return type;
    }

    public Object[] getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "AdEvent{" +
                "type=" + type +
                ", extras=" + Arrays.toString(extras) +
                '}';
    }
}
