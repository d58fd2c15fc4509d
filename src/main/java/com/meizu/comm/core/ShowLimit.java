package com.meizu.comm.core;

/**
 * The impression count of one key on one day (yyyyMMdd).
 */
public class ShowLimit {
    /**
     * A count read back from the stored "yyyyMMdd:count" string.
     */
    private final int impression;
    private final String day;

    ShowLimit(int impression, String day) {
        this.impression = impression;
        this.day = day;
    }

    public int getImpression() {
        return impression;
    }

    /**
     * ShowLimitUtils compares this with today's date; any other day means the count is stale.
     */
    String getDay() {
        return day;
    }

    @Override
    public String toString() {
        return "ShowLimit{impression=" + impression + ", day=" + day + "}";
    }
}
