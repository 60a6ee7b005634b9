package au.com.welvavan.evie.Views;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

/**
 * Posts an ExportDialog's report and hands back the server's answer.
 */
class ExportTask extends JsonObjectTask {

    final ExportDialog owner;

    ExportTask(ExportDialog owner, String endpoint) {
        super(endpoint);
        this.owner = owner;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // Hands over the answer as it is; the dialog re-enables its button and decides whether it
        // succeeded.
        owner.onSent(result);
    }
}
