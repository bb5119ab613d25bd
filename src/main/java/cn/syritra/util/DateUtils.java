/*
 * Date helpers built on Joda-Time and SimpleDateFormat: parsing strings with a caller-given
 * pattern, formatting dates and clock times, counting days, finding month lengths, and building a
 * Chinese label for a chosen day.
 */
package cn.syritra.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateUtils {

    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm-dd");

    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm");

    public static Date ConvertStringToDate(String pattern, String dateStr) {
        Date date = null;

        // An empty string returns null without parsing; a null string throws, and text that does
        // not fit the pattern makes Joda throw IllegalArgumentException.
        if (!dateStr.isEmpty()) {
            DateTime dateTime = ConvertStringToDateTime(pattern, dateStr);
            if (dateTime != null) {
                date = dateTime.toDate();
            }
        }

        return date;
    }

    public static int getDaysBetweenTwoDate(DateTime startDateTime,
            DateTime endDateTime) {
        // daysBetween counts only whole 24-hour spans, so 10:00 on one day to 09:00 two days later
        // gives 1; it is negative when the end comes before the start.
        Days d = Days.daysBetween(new DateTime(startDateTime), new DateTime(
                endDateTime));
        return d.getDays();
    }

    public static Date[] ConvertStringToDate(String pattern, String[] dateStr) {
        // The result has the input's length and order; each empty entry becomes null.
        Date[] date = new Date[dateStr.length];

        for (int i = 0; i < date.length; i++) {
            date[i] = ConvertStringToDate(pattern, dateStr[i]);
        }

        return date;
    }

    public static DateTime ConvertStringToDateTime(String pattern,
            String dateStr) throws IllegalFieldValueException {
        // The pattern uses Joda syntax; an invalid pattern throws IllegalArgumentException.
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);

        return formatter.parseDateTime(dateStr);
    }

    public static String timedate(String time) {
        // Only all-digit strings are read as epoch milliseconds and shown as yyyy-MM-dd; null,
        // empty and any other text come back unchanged. A digit string too long for a long throws
        // NumberFormatException.
        return (time != null && time.matches("[0-9]+")) ? dateFormat
                .format(new Date(Long.valueOf(time))) : time;
    }

    public static int getCurrentMonth() {
        DateTime dt = new DateTime();
        return dt.getMonthOfYear();
    }

    public static DateTime GetCurrentDateTime() {
        return new DateTime();
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDateToTime(Long dateTime) {
        // Shows epoch milliseconds as a 24-hour HH:mm clock time in the default time zone.
        return timeDateFormat.format(new DateTime(dateTime).toDate());
    }

    public static int daysOfMonth(int year, int month) {
        // Builds the first of the month at midnight and asks Joda for the largest day of the
        // month, so month 2 gives 29 in a leap year; a month outside 1 to 12 throws
        // IllegalFieldValueException.
        DateTime dateTime = new DateTime(year, month, 1, 0, 0);
        return dateTime.dayOfMonth().getMaximumValue();
    }

    public static String getTime(Long start, Long end) {
        return formatDateToTime(start) + " - " + formatDateToTime(end);
    }

    // Interval in minutes, truncated to two decimal places
    public static double getIntervalTime(Long start, Long end) {
        // A difference of 90000 gives 150.0, cast to 150, then 1.5; a difference of 12345 gives
        // 20.575, cast to 20, then 0.2.
        return (int) ((end - start) / 600.0) / 100.0;
    }

    public static int daysOfMonth(int month) {
        // The length follows the current year, so February's result changes with this year's leap
        // status.
        return daysOfMonth(getCurrentYear(), month);
    }

    public static int getCurrentDayOfMonth() {
        return new DateTime().getDayOfMonth();
    }

    public static int getCurrentYear() {
        return new DateTime().getYear();
    }

    public static String getSelectedDate(DateTime selectedDate) {
        // Builds the month number, its month character, the day number and its day character, then
        // two spaces and the weekday name.
        String stringDate = selectedDate.getMonthOfYear() + "月"
                + selectedDate.getDayOfMonth() + "日  "
                + getWeekOfDate(selectedDate);
        // A date on today's calendar day is shown as today.
        if (selectedDate.toLocalDate().equals(new LocalDate())) {
            stringDate = "今天";
        }
        return stringDate;
    }

    private static String getWeekOfDate(DateTime dt) {
        String week = "";
        // Joda numbers the days 1 for Monday through 7 for Sunday, so each case above is reachable
        // and the empty string only stays if none matches.
        switch (dt.getDayOfWeek()) {
        case DateTimeConstants.MONDAY:
            week = "星期一";
            break;
        case DateTimeConstants.TUESDAY:
            week = "星期二";
            break;
        case DateTimeConstants.WEDNESDAY:
            week = "星期三";
            break;
        case DateTimeConstants.THURSDAY:
            week = "星期四";
            break;
        case DateTimeConstants.FRIDAY:
            week = "星期五";
            break;
        case DateTimeConstants.SATURDAY:
            week = "星期六";
            break;
        case DateTimeConstants.SUNDAY:
            week = "星期日";
            break;
        }
        return week;
    }
}
