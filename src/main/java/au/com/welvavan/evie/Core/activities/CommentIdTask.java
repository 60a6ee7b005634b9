/*
 * Posts a comment id to the comments endpoint. On a 200 answer, the returned template and module
 * ids go to CommentDispatcher with the stored stack id. Any other answer, including no result,
 * shows a short toast.
 */
package au.com.welvavan.evie.Core.activities;

import android.widget.Toast;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.tasks.JsonObjectTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which module a comment belongs to, then opens that module's comments as
 * CommentDispatcher does. It starts itself when made.
 */
class CommentIdTask extends JsonObjectTask {

    final BaseActivity activity;
    final BaseActivity callbacks;
    final int stackId;

    CommentIdTask(BaseActivity activity, BaseActivity callbacks, String commentId, int stackId) {
        super(ApiEndpoints.COMMENTS);
        this.activity = activity;
        this.callbacks = callbacks;
        this.stackId = stackId;
        // The request starts from the app's standard body built from the activity, with commentId
        // added. If adding it fails, the error is logged and the request is never sent.
        JSONObject body = AppConfig.buildRequest(activity);
        try {
            body.put("commentId", commentId);
            execute(body);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onLoaded(JSONObject result) {
        if (result != null && result.optInt("response") == 200) {
            new CommentDispatcher(activity, callbacks, result.optInt("templateId"), result.optInt("moduleId"), stackId);
        } else {
            Toast.makeText(activity, "This comment is not available", Toast.LENGTH_SHORT).show();
        }
    }
}
