package com.peldetra.hexalitepa.util;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the screens and the REST bodies. Formatting uses the device time zone; a null date
 * gives "". A new SimpleDateFormat is made per call because it is not thread-safe.
 */
public class DateUtil {

    private static final String DATE_TIME_SECONDS = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TIME_MINUTES = "yyyy-MM-dd HH:mm";
    private static final String TIME_MINUTES = "HH:mm";

    /**
     * Patterns tried by parseDate after ISO-8601; the second is the EXIF date of a photo.
     */
    private static final String[] PARSE_PATTERNS = {DATE_TIME_SECONDS, "yyyy:MM:dd HH:mm:ss", DATE_TIME_MINUTES, "yyyy-MM-dd"};

    private static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Date and time to the minute, e.g. "2024-05-01 08:30".
     */
    public static String format(Date date) {
        return format(date, DATE_TIME_MINUTES);
    }

    /**
     * Date and time to the second, e.g. "2024-05-01 08:30:15"; also the status date sent to the
     * server.
     */
    public static String formatDate(Date date) {
        return format(date, DATE_TIME_SECONDS);
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME_MINUTES);
    }

    public static String formatDisplayDate(Date date) {
        return format(date, DATE_TIME_MINUTES);
    }

    public static String formatStatusDate(Date date) {
        return format(date, DATE_TIME_SECONDS);
    }

    /**
     * ISO-8601 in UTC with milliseconds, e.g. "2024-05-01T00:30:15.000Z".
     */
    public static String formatTimestamp(Date date) {
        if (date == null) {
            return "";
        }
        return ISO8601Utils.format(date, true);
    }

    /**
     * Only the time ("08:30") for a date of today, else date and time ("2024-04-30 08:30").
     */
    public static String formatTodayNew(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return format(date, today ? TIME_MINUTES : DATE_TIME_MINUTES);
    }

    /**
     * Reads ISO-8601 (server dates, UTC or with offset), "yyyy-MM-dd HH:mm:ss", the EXIF form
     * "yyyy:MM:dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (device time zone). Null or
     * unreadable text gives null.
     */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        try {
            return ISO8601Utils.parse(value, new ParsePosition(0));
        } catch (ParseException ignored) {
            // not ISO-8601; try the plain patterns
        }
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
