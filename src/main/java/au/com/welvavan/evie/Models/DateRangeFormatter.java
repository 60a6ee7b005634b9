package au.com.welvavan.evie.Models;

/**
 * Display text for a module's date range (values 102 and 103, "yyyy-MM-dd"), e.g.
 * "Fri 3 May - Sun 5 May"; just the one date given when the other is empty.
 */
public class DateRangeFormatter {

    public static String format(String start, String end) {
        String from = DateFormatter.formatDay(start, false);
        String to = DateFormatter.formatDay(end, false);
        // Dates that format to the same text give one date, e.g. "Fri 3 May" instead of "Fri 3 May
        // - Fri 3 May".
        if (from.isEmpty() || to.isEmpty() || from.equals(to)) {
            return from.isEmpty() ? to : from;
        }
        return from + " - " + to;
    }
}
