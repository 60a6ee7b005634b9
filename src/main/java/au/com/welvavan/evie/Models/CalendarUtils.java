package au.com.welvavan.evie.Models;

import android.content.Context;

/**
 * The calendar offer's name for CalendarEvents.add.
 */
public class CalendarUtils {

    public static void addCalendarEvent(Context context, int templateId, int moduleId) {
        CalendarEvents.add(context, templateId, moduleId);
    }
}
