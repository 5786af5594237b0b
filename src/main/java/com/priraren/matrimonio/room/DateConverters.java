/*
 * Converts a Joda DateTime to and from epoch milliseconds for storage, with null passed through
 * unchanged both ways.
 */
package com.priraren.matrimonio.room;

import org.joda.time.DateTime;

public final class DateConverters {

    private DateConverters() {
    }

    public static Long toLong(DateTime dateTime) {
        return dateTime != null ? Long.valueOf(dateTime.getMillis()) : null;
    }

    public static DateTime toDateTime(Long timestamp) {
        return timestamp != null ? new DateTime(timestamp.longValue()) : null;
    }
}
