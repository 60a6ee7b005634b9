package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;

/**
 * The achievement overlay of push type 8: shows the title of the achievement module (template
 * 8, extra "moduleId") dimmed over the app and closes on a tap.
 */
public class CoreAchievementOverlay extends Activity implements View.OnClickListener {

    /** The template of achievement modules in the project data. */
    static final int ACHIEVEMENT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "moduleId" extra reads module 0; an empty or missing title falls back to the
        // default text.
        String title = AppConfig.getInstance(this).getValue(ACHIEVEMENT, getIntent().getIntExtra("moduleId", 0), 1);

        TextView view = new TextView(this);
        view.setText(TextUtils.isEmpty(title) ? "Achievement unlocked" : title);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        // Alpha 0xCC is 204 of 255, about 80% opaque, so the app stays faintly visible behind.
        view.setBackgroundColor(0xCC000000);
        view.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the full-screen text closes the overlay.
        finish();
    }
}
