/*
 * Splits a string into a leading name made of letters, underscores and hyphens, and a trailing
 * decimal index.
 */
package com.meizu.comm.core;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexedName {
    private String name;
    private int index;

    public IndexedName(String name) {
        if (!TextUtils.isEmpty(name)) {
            String regex = "^([_\\-a-zA-Z]+)([\\d]*)$";
            int idx = 0;
            Matcher matcher = Pattern.compile(regex).matcher(name);
            // Example: "slot12" gives name "slot" and index 12, and "slot" gives index 0. Input
            // that doesn't match, such as "a1b", keeps its full text with index 0. Empty or null
            // input leaves name null and index 0. A digit run beyond int range throws
            // NumberFormatException.
            if (matcher.find()) {
                name = matcher.group(1);
                String indexText = matcher.group(2);
                if (!indexText.isEmpty()) {
                    idx = Integer.valueOf(indexText);
                }
            }
            this.name = name;
            this.index = idx;
        }

    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
