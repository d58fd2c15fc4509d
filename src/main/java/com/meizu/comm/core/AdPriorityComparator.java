package com.meizu.comm.core;

import java.util.Comparator;

/**
 * Orders platform configs by ascending priority, so the lowest is tried first. Equal priorities
 * compare as 0, so a stable sort keeps their config order.
 */
public class AdPriorityComparator implements Comparator<PlatformConfig> {
    @Override
    public int compare(PlatformConfig a, PlatformConfig b) {
        // A null on either side compares as 0.
        if (a == null || b == null || a.getPriority() == b.getPriority()) {
            return 0;
        }
        // For example, priorities 1 and 3 put 1 first.
        return a.getPriority() > b.getPriority() ? 1 : -1;
    }
}
