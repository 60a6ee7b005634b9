package au.com.welvavan.evie.Core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.CoreLayoutFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

/**
 * Appends rows to a vertical list: action and item rows (R.layout.list_row, with its list_image),
 * titles, texts, buttons and views. Between beginSection and endSection rows go into a section,
 * whose title stays hidden until setSectionVisible shows it.
 */
public class ItemListBuilder {

    final Context context;
    final LinearLayout list;
    /**
     * Non-null only between beginSection and endSection; addView routes rows into it.
     */
    private LinearLayout section;
    /**
     * Kept after endSection, so setSectionVisible still reaches the last section's title until
     * clear.
     */
    private TextView sectionTitle;
    /** True while nothing has been added. */
    public boolean empty = true;

    public ItemListBuilder(Context context, LinearLayout list) {
        this.context = context;
        this.list = list;
    }

    /** Starts a section; one still open is closed first. */
    public void beginSection() {
        // Beginning again simply replaces the open section; the earlier one keeps its rows in the
        // list.
        section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        sectionTitle = createText("", 14, true);
        sectionTitle.setTextColor(AppConfig.getInstance(context).getColor(11));
        sectionTitle.setVisibility(View.GONE);
        section.addView(sectionTitle);
        // The section is attached at once, so it holds its place in the list even if it stays
        // empty. It bypasses addView, so empty is unchanged.
        list.addView(section);
    }

    public void endSection() {
        section = null;
    }

    /** Shows or hides the title of the last section begun. */
    public void setSectionVisible(String title, boolean visible) {
        // Does nothing before any beginSection or after clear.
        if (sectionTitle != null) {
            sectionTitle.setText(title);
            sectionTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void clear() {
        // Resets every field, so the builder can be refilled from scratch.
        list.removeAllViews();
        section = null;
        sectionTitle = null;
        empty = true;
    }

    /** Adds the view as a row of the open section, or of the list. */
    public void addView(View view) {
        (section != null ? section : list).addView(view);
        // Any row counts, spacing and separators included.
        empty = false;
    }

    /** Removes a row, wherever it was added. */
    public void removeView(View view) {
        // Does nothing for a view that is not attached.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** An action row tagged with its code; none for an empty label. */
    public void addAction(LayoutInflater inflater, String label, int code, String iconFile, View.OnClickListener listener) {
        addActionRow(inflater, label, code, iconFile, listener);
    }

    /** An action row tagged with its text (a number, address or link); none for an empty label. */
    public void addAction(LayoutInflater inflater, String label, String tag, String iconFile, View.OnClickListener listener) {
        addActionRow(inflater, label, tag, iconFile, listener);
    }

    /** A row of a linked module, tagged with its module id; the extra module is not shown. */
    public void addIconItem(LayoutInflater inflater, String text, String iconFile, int tag, View.OnClickListener listener, ModuleRef extra) {
        addActionRow(inflater, text, tag, iconFile, listener);
    }

    private void addActionRow(LayoutInflater inflater, String label, Object tag, String iconFile, View.OnClickListener listener) {
        // Null or empty labels add no row and start no icon load.
        if (TextUtils.isEmpty(label)) {
            return;
        }
        View row = createRow(inflater, label, null, listener, tag);
        row.setContentDescription(label);
        // Picasso fills the icon once it has loaded; the row is added before then.
        Picasso.with(context).load(ApiEndpoints.imageBaseUrl + iconFile).into((ImageView) row.findViewById(R.id.list_image));
        addView(row);
    }

    /** A row with an image, a title and a subtitle, tagged with tag; null for an empty title. */
    public View addItem(LayoutInflater inflater, String title, String subtitle, View.OnClickListener listener, int tag) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        View row = createRow(inflater, title, subtitle, listener, tag);
        addView(row);
        return row;
    }

    private View createRow(LayoutInflater inflater, String title, String subtitle, View.OnClickListener listener, Object tag) {
        // The list is passed as parent only for layout params; attachToRoot false lets addView
        // place the row in a section instead.
        View row = inflater.inflate(R.layout.list_row, list, false);
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        TextView subtitleView = (TextView) row.findViewById(R.id.list_subtitle);
        subtitleView.setText(subtitle);
        // Null or empty subtitles collapse their line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        // The tag is an Integer code or module id, or a String, depending on the caller; listeners
        // read it back from the clicked row.
        row.setTag(tag);
        row.setOnClickListener(listener);
        return row;
    }

    /** A title line, in bold or not, with space above it or not. */
    public void addTitle(String text, boolean bold, boolean spaced) {
        TextView title = createText(text, 17, bold);
        if (spaced) {
            // Only the top padding becomes 20dp; sides and bottom keep createText's values.
            title.setPadding(title.getPaddingLeft(), DeviceUtils.dpToPx(20, context), title.getPaddingRight(), title.getPaddingBottom());
        }
        addView(title);
    }

    public void addText(String text) {
        addView(createText(text, 15, false));
    }

    /** A heading line, on the brand colour when shaded. */
    public void addHeading(String text, boolean shaded) {
        TextView heading = createText(text, 20, true);
        if (shaded) {
            heading.setBackgroundColor(AppConfig.getInstance(context).getColor(8));
            heading.setTextColor(AppConfig.getInstance(context).getColor(9));
        }
        addView(heading);
    }

    /** The page's title line over its rows. */
    public void addScreenHeader(CoreLayoutFragment screen, String text) {
        addHeading(text, false);
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }

    public void addSpacing(int dp) {
        View space = new View(context);
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(dp, context)));
        addView(space);
    }

    public void addSeparator() {
        View line = new View(context);
        // At least one pixel, so the line does not vanish when 1dp rounds to zero.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, DeviceUtils.dpToPx(1, context))));
        line.setBackgroundColor(0xFFD2D2D2);
        addView(line);
    }

    /**
     * A module's name; with trackStatus a box ticked while the module is visited, and a tap
     * saves the new state.
     */
    public void addModuleItem(ModuleRef item, boolean bold, boolean trackStatus) {
        String name = AppConfig.getInstance(context).getValue(item.getTemplateId(), item.getModuleId(), 1);
        if (!trackStatus) {
            addView(createText(name, 15, bold));
            return;
        }
        CheckBox box = new CheckBox(context);
        box.setText(name);
        // The listener is set after the initial state, so loading the stored state does not save
        // it again.
        box.setChecked(ModuleStatusManager.getStatus(context, item).visited);
        box.setOnCheckedChangeListener(new VisitedCheckListener(context, item));
        addView(box);
    }

    private TextView createText(String text, int size, boolean bold) {
        TextView view = new TextView(context);
        // 16dp at the sides, 6dp above and below; addTitle may replace the top.
        int padding = DeviceUtils.dpToPx(16, context);
        view.setPadding(padding, DeviceUtils.dpToPx(6, context), padding, DeviceUtils.dpToPx(6, context));
        view.setText(text);
        view.setTextSize(size);
        // A fixed dark grey; shaded headings replace it with config colour 9.
        view.setTextColor(0xFF2D2D2D);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
