/*
 * Builds its only view in code instead of from a layout: a black, full-screen ImageView that fits
 * the picture inside the screen and keeps its proportions. Picasso fills it in the background once
 * the URL has loaded. A missing or empty imageUrl leaves just the black screen.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the extra imageUrl on the whole screen; a tap closes it.
 */
public class FullImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new CloseClickListener(this));
        setContentView(imageView);

        String url = getIntent().getStringExtra("imageUrl");
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(imageView);
        }
    }
}
