/*
 * Lists NotificationItem comments in Android's built-in two-line row. The author's name and text
 * go on the top line, and the comment's age relative to now goes underneath; rows are inflated
 * once and then recycled.
 */
package au.com.welvavan.evie.Models.feed;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of notifications: who wrote what, over how long ago; a null list has no rows.
 */
public class NotificationAdapter extends BaseAdapter {

    private final ArrayList<NotificationItem> items;

    public NotificationAdapter(ArrayList<NotificationItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public NotificationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_2 supplies the text1 and text2 views that are filled below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // item.date has to be set, as Comment.parseJson does, because its time is turned into text
        // such as "5 minutes ago".
        NotificationItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.profileName + ": " + item.text);
        ((TextView) row.findViewById(android.R.id.text2)).setText(DateUtils.getRelativeTimeSpanString(item.date.getTime()));
        return row;
    }
}
