package au.com.welvavan.evie.SharedUI;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

/**
 * Fetches the comments of a module, or one comment by id, for CommentActivity.
 */
class CommentListTask extends JsonObjectTask {

    /**
     * Only this activity receives the result, so the task cannot report to any other screen.
     */
    final CommentActivity owner;

    CommentListTask(CommentActivity owner, String endpoint) {
        super(endpoint);
        this.owner = owner;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // The whole answer goes to the activity; picking the comments out of it is the activity's
        // job.
        owner.showComments(result);
    }
}
