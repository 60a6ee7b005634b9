/*
 * Checks, off the UI thread, whether an item's child screens and links have been visited.
 * doInBackground tests the visit counts. If they fall short, it publishes progress, refreshes
 * scans through ScanSynchronizer and tests again. onRequirementsMet runs on the UI thread at that
 * progress step, and onResult receives the final answer on the UI thread.
 */
package au.com.welvavan.evie.Models.l;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.Models.tasks.ScanSynchronizer;

import java.util.ArrayList;

public abstract class RequirementCheckTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private ModuleRef item;

    public abstract void onRequirementsMet();
    public abstract void onResult(boolean result);

    public RequirementCheckTask(Context context, ModuleRef item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Builds a comma-separated list of module ids: ids 5 and 9 give "5,9," trimmed to "5,9". Null
     * or empty input gives "".
     */
    private String joinIds(ArrayList<ModuleRef> items) {
        String output = "";
        if (items != null && items.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (ModuleRef item : items) {
                builder.append(Integer.toString(item.getModuleId()));
                builder.append(",");
            }
            output = builder.substring(0,builder.length()-1);
        }
        return output;
    }

    /**
     * Each condition passes when it has nothing to require. Otherwise it needs at least minLinks
     * visits of template 86 overall, every listed screen visited and every listed link visited.
     * The last two compare the visited count with the list size.
     */
    private boolean meetsRequirements(ArrayList<ModuleRef> screens, ArrayList<ModuleRef> links, int minLinks) {
        return (minLinks <= 0 || ModuleStatusManager.countVisitedForTemplate(context, 86) >= minLinks) &&
                (screens.size() <= 0 || ModuleStatusManager.countVisited(context, 22, joinIds(screens)) == screens.size()) &&
                (links.size() <= 0 || ModuleStatusManager.countVisited(context, 86, joinIds(links)) == links.size());
    }

    protected Boolean checkRequirements(Void... params) {
        AppConfig config = AppConfig.getInstance(context);
        ArrayList<ModuleRef> screens = ModuleQueries.getChildModulesByTemplate(this.context, this.item.getTemplateId(), this.item.getModuleId(), 22);
        ArrayList<ModuleRef> links = ModuleQueries.getChildModulesByTemplate(this.context, this.item.getTemplateId(), this.item.getModuleId(), 86);
        // The child lists and the minimum are read once and reused for the second check, so only
        // the visit counts can change after the refresh.
        int minLinks = config.getIntValue(this.item, 3);
        if (meetsRequirements(screens, links, minLinks)) {
            return true;
        }
        publishProgress();
        boolean refresh = ScanSynchronizer.refreshScans(context);
        if (!refresh) {
            return false;
        }
        return meetsRequirements(screens, links, minLinks);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkRequirements(params);
    }

    protected void onUpdate(Void... progress) {
        onRequirementsMet();
    }

    protected void handleResult(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        onUpdate(values);
    }

}
