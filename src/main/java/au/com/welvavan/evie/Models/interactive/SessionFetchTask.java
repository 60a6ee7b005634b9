/*
 * Requests the poll URL through JsonObjectTask and forwards whatever it loads to the owning
 * poller's onPollResponse. That method treats a null result as a failed poll and schedules the
 * next one either way.
 */
package au.com.welvavan.evie.Models.interactive;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

class SessionFetchTask extends JsonObjectTask {
    final SessionPoller poller;
    SessionFetchTask(SessionPoller poller, String url) {
        super(url);
        this.poller = poller;
    }
    @Override
    public void onLoaded(JSONObject json) {
        poller.onPollResponse(json);
    }
}
