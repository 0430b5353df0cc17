package com.norlafen.code.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers over "yyyy-MM-dd" / "yyyy-MM-dd HH:mm:ss" text and epoch milliseconds.
 * All text is written with ASCII digits (Locale.US), because weight_time strings are compared as
 * text in SQL. Parsing reads the pattern from the start of the text and ignores what follows, so
 * "yyyy-MM-dd" also reads a "yyyy-MM-dd HH:mm:ss" value. Weeks run from Sunday to Saturday, the
 * order of Timestamp.getDay() that DataEngine uses as the weekday slot.
 */
public class TimeUtil {
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * The date read with pattern, or null when the text does not start with it.
     */
    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return format(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar calendar(String date) {
        Date d = parse(date, DATE);
        if (d == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    /**
     * Rewrites date from one pattern to another, e.g. ("2024-03-05 08:10:00", "yyyy-MM-dd HH:mm:ss",
     * "MM/dd") gives "03/05". Text that does not match the source pattern is returned unchanged.
     */
    public static String dateFormatChange(String date, String fromPattern, String toPattern) {
        Date d = parse(date, fromPattern);
        if (d == null) {
            return date;
        }
        return format(toPattern).format(d);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time in another pattern.
     */
    public static String formatTime(String time, String pattern) {
        return dateFormatChange(time, DATE_TIME, pattern);
    }

    /**
     * Whole years from a "yyyy-MM-dd" birthday to today; 0 for a birthday that cannot be read or
     * lies in the future.
     */
    public static int getAgeThroughBirthday(String birthday) {
        Calendar birth = calendar(birthday);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurDate() {
        return getCurrentTime(DATE);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurDateAndTime() {
        return getCurrentTime(DATE_TIME);
    }

    /**
     * Now in the given pattern.
     */
    public static String getCurrentTime(String pattern) {
        return format(pattern).format(new Date());
    }

    /**
     * True when the "yyyy-MM-dd" date lies after today (today itself is not in the future).
     */
    public static boolean getDateSate(String date) {
        Date d = parse(date, DATE);
        if (d == null) {
            return false;
        }
        return format(DATE).format(d).compareTo(getCurDate()) > 0;
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String parseTimes(long time) {
        return parseTimes(time, DATE_TIME);
    }

    /**
     * Epoch milliseconds in the given pattern.
     */
    public static String parseTimes(long time, String pattern) {
        return format(pattern).format(new Date(time));
    }

    /**
     * Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" time (a bare "yyyy-MM-dd" date is read as its
     * midnight); 0 when the text cannot be read.
     */
    public static long getTimestamp(String time) {
        Date d = parse(time, DATE_TIME);
        if (d == null) {
            d = parse(time, DATE);
        }
        return d == null ? 0 : d.getTime();
    }

    /**
     * Epoch milliseconds of time read with pattern; 0 when the text cannot be read.
     */
    public static long getTimestamp(String time, String pattern) {
        Date d = parse(time, pattern);
        return d == null ? 0 : d.getTime();
    }

    /**
     * Start of the sync window for a "yyyy-MM-dd HH:mm:ss" time: midnight of the first day of the
     * month two months earlier, so the window holds the current month and the two before it (the
     * span of the quarter trend). "2024-03-15 10:00:00" gives "2024-01-01 00:00:00".
     */
    public static String getSyncMonth(String time) {
        Calendar calendar = calendar(time);
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -2);
        return format(DATE).format(calendar.getTime()) + " 00:00:00";
    }

    /**
     * Number of days in the month of a "yyyy-MM-dd" date; 0 when the date cannot be read.
     */
    public static int getDaysWithDate(String date) {
        Calendar calendar = calendar(date);
        if (calendar == null) {
            return 0;
        }
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * First and last day ("yyyy-MM-dd") of the month holding date. Unreadable text gives itself
     * twice.
     */
    public static String[] getMonthDateRange(String date) {
        Calendar calendar = calendar(date);
        if (calendar == null) {
            return new String[]{date, date};
        }
        SimpleDateFormat f = format(DATE);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String begin = f.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{begin, f.format(calendar.getTime())};
    }

    /**
     * Sunday and Saturday ("yyyy-MM-dd") of the week holding date. Unreadable text gives itself
     * twice.
     */
    public static String[] getWeekDateRange(String date) {
        Calendar calendar = calendar(date);
        if (calendar == null) {
            return new String[]{date, date};
        }
        SimpleDateFormat f = format(DATE);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        String begin = f.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{begin, f.format(calendar.getTime())};
    }

    /**
     * True when both dates fall in the same Sunday-to-Saturday week.
     */
    public static boolean isSameWeek(String date1, String date2) {
        String[] week1 = getWeekDateRange(date1);
        String[] week2 = getWeekDateRange(date2);
        return week1[0] != null && week1[0].equals(week2[0]);
    }

    /**
     * Index of the 7-day block of the calendar quarter (Jan-Mar, Apr-Jun, Jul-Sep, Oct-Dec) that
     * holds date: days 1-7 of the quarter give 0, days 85-91 give 12, a 92nd day gives 13. -1 when
     * the date cannot be read.
     */
    public static int getQuarterWeekIndex(String date) {
        Calendar calendar = calendar(date);
        if (calendar == null) {
            return -1;
        }
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        start.set(Calendar.DAY_OF_MONTH, 1);
        // Noon on both days keeps a daylight-saving shift from moving the day count.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        start.set(Calendar.HOUR_OF_DAY, 12);
        long days = Math.round((calendar.getTimeInMillis() - start.getTimeInMillis()) / (double) DAY_MS);
        return (int) (days / 7);
    }
}
