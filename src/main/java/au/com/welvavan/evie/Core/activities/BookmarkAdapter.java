/*
 * Collects all bookmarked module statuses once, when the adapter is built, and exposes them as
 * flat rows whose header id is the template id, so consecutive rows of one template share a
 * header. Headers and rows both use one TextView helper with dp-scaled padding, and each row sends
 * its clicks to a ModuleClickListener.
 */
package au.com.welvavan.evie.Core.activities;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ModuleClickListener;
import au.com.welvavan.evie.Models.layout.ModuleLabels;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.adapters.SectionAdapter;

import java.util.ArrayList;

/**
 * The user's bookmarked modules, a section for each kind under its kind label; a tap on a row
 * opens its module.
 */
class BookmarkAdapter extends SectionAdapter {

    final CoreLayoutFragment screen;
    final ArrayList<ModuleStatus> bookmarks = new ArrayList<>();

    BookmarkAdapter(CoreLayoutFragment theScreen) {
        super(theScreen.getActivity());
        screen = theScreen;
        // The list is filled template by template in the order of the bookmarked template ids,
        // which keeps rows of one template next to each other.
        for (int templateId : ModuleStatusManager.getBookmarkedTemplateIds(getContext())) {
            bookmarks.addAll(ModuleStatusManager.getBookmarkedForTemplate(getContext(), templateId));
        }
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        return bookmarks.get(position).templateId;
    }

    @Override
    public View createHeaderView(int position, View recycle) {
        TextView header = textView(recycle);
        header.setText(ModuleLabels.moduleLabel(getContext(), bookmarks.get(position).templateId));
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextColor(AppConfig.getInstance(getContext()).getColor(11));
        return header;
    }

    @Override
    protected View createItemView(int position, View recycle) {
        ModuleStatus bookmark = bookmarks.get(position);
        TextView item = textView(recycle);
        // Field 1 of the module's values is the row's text.
        item.setText(AppConfig.getInstance(getContext()).getValue(bookmark.templateId, bookmark.moduleId, 1));
        // The module id is stored as the tag, while the template id goes to the listener's
        // constructor.
        item.setTag(bookmark.moduleId);
        item.setOnClickListener(new ModuleClickListener(screen, bookmark.templateId));
        return item;
    }

    private TextView textView(View recycle) {
        TextView view = recycle != null ? (TextView) recycle : new TextView(getContext());
        // Sixteen dp of side padding, with half of it above and below.
        int padding = DeviceUtils.dpToPx(16, getContext());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }
}
