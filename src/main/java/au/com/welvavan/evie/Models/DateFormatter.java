package au.com.welvavan.evie.Models;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display text for module dates ("yyyy-MM-dd", value 2 of a parent) and times ("HH:mm", values
 * 100 and 101 of a session), and for comment times. Empty input gives ""; input that does not
 * parse is shown as it is.
 */
public class DateFormatter {

    private static String reformat(String value, String inputPattern, String outputPattern) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Parsing uses an English locale, so input is read the same on every device. Output
            // uses the device locale for day names, month names and AM/PM.
            Date date = new SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(value.trim());
            // Parsing is lenient, so "25:30" is shown as "1:30 AM" instead of as given.
            return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * True when the module has a start time (value 100 in "HH:mm").
     */
    public static boolean hasDate(AppConfig config, int templateId, int moduleId) {
        String start = config.getValue(templateId, moduleId, 100);
        // Accepts "9:30" and "09:30" but not "09:30:00". Only the start time is checked, not the
        // parent's date.
        return !TextUtils.isEmpty(start) && start.trim().matches("\\d{1,2}:\\d{2}");
    }

    /**
     * An "HH:mm" time on the 24-hour clock, e.g. "09:30", or else as e.g. "9:30 AM".
     */
    public static String formatTime(String time, boolean twentyFourHour) {
        // For example, "21:05" gives "21:05" on the 24-hour clock and "9:05 PM" otherwise.
        return reformat(time, "HH:mm", twentyFourHour ? "HH:mm" : "h:mm a");
    }

    /**
     * The module's start to end time (values 100 and 101), e.g. "9:30 AM - 10:30 AM".
     */
    public static String formatRange(int templateId, int moduleId, AppConfig config) {
        return formatTimeRange(config.getValue(templateId, moduleId, 100), config.getValue(templateId, moduleId, 101));
    }

    /**
     * A "yyyy-MM-dd" date in full, e.g. "Friday 3 May 2019", or short, e.g. "Fri 3 May".
     */
    public static String formatDay(String date, boolean full) {
        return reformat(date, "yyyy-MM-dd", full ? "EEEE d MMMM yyyy" : "EEE d MMM");
    }

    /**
     * Two "HH:mm" times as "start - end"; just the one given when the other is empty.
     */
    public static String formatTimeRange(String start, String end) {
        String from = formatTime(start, false);
        String to = formatTime(end, false);
        if (from.isEmpty() || to.isEmpty()) {
            // With one side empty, only the other is shown; with both empty, the result is "".
            return from + to;
        }
        return from + " - " + to;
    }

    /**
     * A moment in the calendar's time zone, e.g. "3 May 9:30 AM".
     */
    public static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM h:mm a", Locale.getDefault());
        // Uses the calendar's zone, not the device's, so the text matches the moment the calendar
        // holds.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
