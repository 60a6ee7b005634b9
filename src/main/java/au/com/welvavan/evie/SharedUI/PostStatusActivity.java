package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.tasks.Uploader;
import au.gov.qld.qfes.cgesdeploy.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status box of the activity feed. It comes in from the feed's post box (extra sharedY, its
 * top on screen), posts the text as "status" with the standard request fields, and once the
 * server takes it closes and has the feed reload (AppConfig.feedReloadState = 1).
 */
public class PostStatusActivity extends Activity {

    EditText input;
    View postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_status);
        input = (EditText) findViewById(R.id.post_status_text);
        input.setHint(AppConfig.getInstance(this).getString(80));
        postButton = findViewById(R.id.post_status_send);
        postButton.setOnClickListener(new PostStatusClickListener(this));

        View panel = findViewById(R.id.post_status_panel);
        // The panel starts where the feed's post box sat (sharedY), then slides to its layout
        // place while fading in over 250 ms. Without the extra it only fades in.
        panel.setTranslationY(getIntent().getIntExtra("sharedY", 0));
        panel.setAlpha(0f);
        panel.animate().translationY(0).alpha(1f).setDuration(250).start();
    }

    /** Posts the text in the box; an empty box sends nothing. */
    void post() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The request starts from the standard fields; status is added on top of them.
        JSONObject form = AppConfig.buildRequest(this);
        try {
            form.put("status", text);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            return;
        }
        // The button stays disabled until the answer arrives, so a second tap cannot post the same
        // status twice; onPosted turns it back on after a failure.
        postButton.setEnabled(false);
        Uploader.postForm(this, ApiEndpoints.FEED_POST_URL, form, new StatusPostHandler(this));
    }

    /** Closes once the server took the status; else says it was not posted and keeps the text. */
    void onPosted(byte[] body) {
        JSONObject result = null;
        try {
            // A missing body, or a body that is not JSON, counts as not posted.
            result = body == null ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        // Only a response field of 200 inside the body counts as success. The HTTP status is not
        // looked at, because the handler sends failures here too.
        if (result != null && result.optInt("response") == 200) {
            AppConfig.getInstance(this).feedReloadState = 1;
            finish();
            // This replaces the default closing animation, so it has to come right after finish().
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            postButton.setEnabled(true);
            Toast.makeText(this, R.string.feed_not_posted, Toast.LENGTH_SHORT).show();
        }
    }
}
