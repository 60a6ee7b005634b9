/*
 * Builds a full-width dialog anchored to the bottom of the screen, whose single vertical
 * LinearLayout gains one row per addButton call, in call order. Callers make it with create, add
 * rows, then show it. Each row's tap goes to a SheetRowClickListener holding the sheet and the
 * caller's listener.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

/**
 * A list of actions at the bottom of the screen, each a server icon and a title. Tapping a row
 * closes the sheet and runs the row's listener.
 */
public class ActionSheet extends BaseDialog {

    private final LinearLayout rows;

    private ActionSheet(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setId(R.id.action_sheet_rows);
        rows.setOrientation(LinearLayout.VERTICAL);
        setContentView(rows);
        setCanceledOnTouchOutside(true);
        // Window gravity and layout are set after setContentView so the sheet spans the screen
        // width at the bottom and is only as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ActionSheet create(Context context) {
        return new ActionSheet(context);
    }

    /** Adds a row; iconFile is an image name under ApiEndpoints.imageBaseUrl, e.g. "bi_73.png". */
    public void addButton(String title, String iconFile, View.OnClickListener listener) {
        Context context = getContext();
        // Padding is 12dp in pixels: at density 2.0 that is 24 px, and the icon below is twice
        // that, 48 px (24dp) square.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(padding * 2, padding * 2));
        // Picasso loads the icon in the background, so the row shows without it until the download
        // ends.
        Picasso.with(context).load(ApiEndpoints.imageBaseUrl + iconFile).into(icon);

        TextView label = new TextView(context);
        label.setText(title);
        label.setPadding(padding, 0, 0, 0);
        row.addView(label);

        row.setOnClickListener(new SheetRowClickListener(this, listener));
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
