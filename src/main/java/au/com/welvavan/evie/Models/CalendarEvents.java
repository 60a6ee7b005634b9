package au.com.welvavan.evie.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adds a module's event to the device calendar: its title (value 1) on its day (value 2 of the
 * parent module) from its start to its end time (values 100 and 101), in the event's time zone
 * (1, 1, 12). Needs WRITE_CALENDAR.
 */
public class CalendarEvents {

    public static void add(Context context, int templateId, int moduleId) {
        AppConfig config = AppConfig.getInstance(context);
        ModuleRef day = ModuleQueries.findParentModule(context, templateId, moduleId);
        // Without a parent module the date is empty, so " HH:mm" fails to parse below and no event
        // is inserted.
        String date = day == null ? "" : config.getValue(day.getTemplateId(), day.getModuleId(), 2);
        String zone = config.getValue(1, 1, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // An unknown or empty zone id gives GMT, so the times are then read as GMT.
        format.setTimeZone(TimeZone.getTimeZone(zone));
        Date start;
        Date end;
        try {
            start = format.parse(date + " " + config.getValue(templateId, moduleId, 100));
            // An empty end time makes a zero-length event at the start time.
            end = config.getValue(templateId, moduleId, 101).isEmpty() ? start
                    : format.parse(date + " " + config.getValue(templateId, moduleId, 101));
        } catch (Exception e) {
            // Any parse failure stops here, before the calendar is touched.
            Logger.log("CalendarEvents: no date for " + templateId + "/" + moduleId);
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, firstCalendar(context));
        event.put(CalendarContract.Events.TITLE, config.getValue(templateId, moduleId, 1));
        event.put(CalendarContract.Events.DTSTART, start.getTime());
        event.put(CalendarContract.Events.DTEND, end.getTime());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, zone);
        // The insert needs WRITE_CALENDAR; the returned row is not kept.
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /**
     * The id of the device's first calendar; 1, the usual first id, when none is listed or the
     * list can't be read (READ_CALENDAR is not asked for).
     */
    private static long firstCalendar(Context context) {
        // Kept when the query fails, returns no cursor, or returns no rows.
        long id = 1;
        try {
            Cursor calendars = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] {CalendarContract.Calendars._ID}, null, null, null);
            if (calendars != null) {
                if (calendars.moveToFirst()) {
                    id = calendars.getLong(0);
                }
                calendars.close();
            }
        } catch (SecurityException e) {
            Logger.log("CalendarEvents: calendars not readable");
        }
        return id;
    }
}
