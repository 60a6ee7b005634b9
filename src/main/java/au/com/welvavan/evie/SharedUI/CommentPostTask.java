package au.com.welvavan.evie.SharedUI;

import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONObject;

/**
 * Posts a comment for CommentActivity and hands back the server's answer.
 */
class CommentPostTask extends JsonObjectTask {

    final CommentActivity owner;

    CommentPostTask(CommentActivity owner, String endpoint) {
        super(endpoint);
        this.owner = owner;
    }

    @Override
    public void onLoaded(JSONObject result) {
        // The activity decides from the answer whether the post took; this task only hands it
        // over.
        owner.onPosted(result);
    }
}
