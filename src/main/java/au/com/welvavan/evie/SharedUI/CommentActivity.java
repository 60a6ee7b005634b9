/*
 * Shows a module's comment thread from the server and lets the user post to it. onCreate builds
 * the request and starts CommentListTask, whose answer reaches showComments; send starts
 * CommentPostTask, whose answer reaches onPosted. Both of these add rows through addComment.
 * showComments also moves the module's stored latestComment forward, and openAuthor ends the
 * activity, returning the tapped author.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of a module (extras templateId, moduleId, stackId), or one comment (extras
 * commentId, stackId), from the server, with a box to post a comment to the module. Tapping an
 * author returns RESULT_OK with the author's profileId and the stackId.
 */
public class CommentActivity extends Activity {

    /**
     * These start from the extras and are replaced by the server's ids in showComments, so a post
     * made after loading one comment by id goes to that comment's module.
     */
    int templateId;
    int moduleId;
    int stackId;

    LinearLayout list;
    TextView emptyText;
    EditText input;
    View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        list = (LinearLayout) findViewById(R.id.comment_list);
        emptyText = (TextView) findViewById(R.id.comment_empty);
        input = (EditText) findViewById(R.id.comment_input);
        sendButton = findViewById(R.id.comment_send);
        sendButton.setOnClickListener(new CommentSendListener(this));

        Intent intent = getIntent();
        templateId = intent.getIntExtra("templateId", 0);
        moduleId = intent.getIntExtra("moduleId", 0);
        stackId = intent.getIntExtra("stackId", 0);
        // When a commentId extra is present, the request asks for that one comment and sends no
        // template or module id.
        String commentId = intent.getStringExtra("commentId");

        JSONObject body = AppConfig.buildRequest(this);
        try {
            if (commentId != null) {
                body.put("commentId", commentId);
            } else {
                body.put("templateId", templateId);
                body.put("moduleId", moduleId);
            }
        } catch (JSONException e) {
            // A field that fails to be added is only logged; the request is still sent.
            Logger.error(e.getMessage());
        }
        new CommentListTask(this, ApiEndpoints.COMMENTS).execute(body);
    }

    /** Shows the server's comments; the answer also names the module (for a comment by id). */
    void showComments(JSONObject result) {
        // A missing answer, or any response code other than 200, shows the unavailable text and
        // leaves both the list and the stored status unchanged.
        if (result == null || result.optInt("response") != 200) {
            emptyText.setText(R.string.comments_unavailable);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // The current value is the fallback, so the ids from the extras stay when the answer
        // carries none.
        templateId = result.optInt("templateId", templateId);
        moduleId = result.optInt("moduleId", moduleId);
        JSONArray comments = result.optJSONArray("comments");
        String newest = "";
        // The guard also covers an answer without a comments array, in which case no rows are
        // added.
        for (int i = 0; comments != null && i < comments.length(); i++) {
            addComment(comments.optJSONObject(i));
            String created = comments.optJSONObject(i).optString("created");
            // Timestamps are compared as strings, which orders them correctly as long as every one
            // shares the same fixed-width, year-first format.
            newest = created.compareTo(newest) > 0 ? created : newest;
        }
        // The status check compares the newest comment seen with the server's latestCommentTime.
        ModuleStatus status = ModuleStatusManager.getStatus(this, new ModuleRef(moduleId, templateId));
        // The value is saved only when the newest timestamp seen is later than the stored one, so
        // it never moves back; with no comments, newest stays "" and nothing is saved.
        if (newest.compareTo(TextUtils.isEmpty(status.latestComment) ? "" : status.latestComment) > 0) {
            status.latestComment = newest;
            status.save(this);
        }
        // The text switches from the unavailable message to the no-comments message, and shows
        // only when no rows were added.
        emptyText.setText(R.string.comments_empty);
        emptyText.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void addComment(JSONObject comment) {
        // Passing the list as parent without attaching gives the row the list's layout params;
        // addView attaches it afterwards.
        View row = LayoutInflater.from(this).inflate(R.layout.comment_row, list, false);
        TextView author = (TextView) row.findViewById(R.id.comment_author);
        author.setText(comment.optString("profileName"));
        // Each author name gets its own listener holding that comment's profileId.
        author.setOnClickListener(new AuthorClickListener(this, comment.optString("profileId")));
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.optString("comment"));
        ((TextView) row.findViewById(R.id.comment_created)).setText(comment.optString("created"));
        list.addView(row);
        // Hides the empty text as soon as any row exists, including a comment that was just
        // posted.
        emptyText.setVisibility(View.GONE);
    }

    /** Posts the text in the box to the module; an empty box sends nothing. */
    void send() {
        // Trimming makes input of only whitespace count as empty.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject body = AppConfig.buildRequest(this);
        try {
            body.put("templateId", templateId);
            body.put("moduleId", moduleId);
            body.put("comment", text);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            // When the body cannot be built, nothing is sent and the button stays enabled.
            return;
        }
        // The button stays disabled until onPosted runs, so one press sends only one post.
        sendButton.setEnabled(false);
        new CommentPostTask(this, ApiEndpoints.COMMENT_POST).execute(body);
    }

    /** Adds the posted comment to the list and clears the box, or says why it was not posted. */
    void onPosted(JSONObject result) {
        // Re-enabled on every answer, whether or not the post succeeded.
        sendButton.setEnabled(true);
        // Success needs both response 200 and a comment object; on failure the box keeps its text
        // so it can be sent again.
        if (result != null && result.optInt("response") == 200 && result.optJSONObject("comment") != null) {
            addComment(result.optJSONObject("comment"));
            input.setText("");
        } else {
            // A 401 gets the login message; a null answer or any other failure gets the generic
            // not-posted message.
            int message = result != null && result.optInt("response") == 401
                    ? R.string.comments_login : R.string.comments_not_posted;
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Returns the author's profile to the opener. */
    void openAuthor(String profileId) {
        Intent data = new Intent();
        data.putExtra("profileId", profileId);
        // stackId goes back as received, or 0 when the extra was absent.
        data.putExtra("stackId", stackId);
        // The result is set before finish so that it reaches the opener.
        setResult(RESULT_OK, data);
        finish();
    }
}
