package com.meizu.comm.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily impression counts, stored as "yyyyMMdd:count" under the preference key "ShowLimit#"+key.
 * A record of an earlier day counts as none.
 */
public final class ShowLimitUtils {

    /**
     * Prefix that keeps these entries apart from other preferences, e.g. key "B1" is stored as
     * "ShowLimit#B1".
     */
    private static final String PREFIX = "ShowLimit#";

    /**
     * Today's count, or null when there is no record for today.
     */
    public static synchronized ShowLimit getShowLimit(String key) {
        // Null covers three cases: no entry, an unparsable entry, or an entry from another day.
        ShowLimit limit = read(key);
        return limit != null && today().equals(limit.getDay()) ? limit : null;
    }

    public static synchronized void incrementImpression(String key) {
        ShowLimit limit = getShowLimit(key);
        // A missing or stale record restarts at 1, e.g. a stored "yyyyMMdd:3" from an earlier day
        // becomes today's ":1".
        setImpression(key, limit == null ? 1 : limit.getImpression() + 1);
    }

    /**
     * Removes the record only when it is from an earlier day, so today's count survives a reset.
     */
    public static synchronized void resetDailyLimit(String key) {
        // Reads directly rather than through getShowLimit, which would hide stale records as null
        // and so never remove them.
        ShowLimit limit = read(key);
        if (limit != null && !today().equals(limit.getDay())) {
            PrefsHelper.remove(PREFIX + key);
        }
    }

    static synchronized void setImpression(String key, int impression) {
        PrefsHelper.putString(PREFIX + key, today() + ":" + impression);
    }

    private static ShowLimit read(String key) {
        String value = PrefsHelper.getString(PREFIX + key);
        // A missing value or one without ':' counts as no record.
        int separator = value == null ? -1 : value.indexOf(':');
        if (separator < 0) {
            return null;
        }
        try {
            // The day is the text before the first ':', the count the text after it. A non-numeric
            // count, or one beyond int range, throws and counts as no record.
            return new ShowLimit(Integer.parseInt(value.substring(separator + 1)), value.substring(0, separator));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String today() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe. Locale.US keeps the
        // digits ASCII; the day follows the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
