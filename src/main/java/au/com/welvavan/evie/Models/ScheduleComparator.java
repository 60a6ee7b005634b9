/*
 * Sorts sessions by a "date time" string key, comparing the keys as text.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;

import java.util.Comparator;

/**
 * Orders sessions by their day (value 2 of the parent module, "yyyy-MM-dd") and then their start
 * time (value 100, "HH:mm").
 */
public class ScheduleComparator implements Comparator<ModuleRef> {

    final Context context;

    public ScheduleComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(ModuleRef first, ModuleRef second) {
        return when(first).compareTo(when(second));
    }

    private String when(ModuleRef session) {
        AppConfig config = AppConfig.getInstance(context);
        ModuleRef day = ModuleQueries.getParentModule(context, session);
        // A session with no parent day gets an empty date, so its key starts with a space and
        // sorts ahead of every dated session.
        String date = day == null ? "" : config.getValue(day.getTemplateId(), day.getModuleId(), 2);
        // The key is rebuilt on every comparison, so each one reads AppConfig again.
        return date + " " + config.getValue(session.getTemplateId(), session.getModuleId(), 100);
    }
}
