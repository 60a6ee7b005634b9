/*
 * Shows each WayfindingListItem as a single-line row of its name.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.welvavan.wayfinding.route.WayfindingListItem;

import java.util.List;

/**
 * Rows of the DestinationListPopup: the item's name, with the item as the row's tag.
 */
class DestinationAdapter extends ArrayAdapter<WayfindingListItem> {

    DestinationAdapter(Context context, List<WayfindingListItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform row layout is one TextView, which super reuses when convertView is given.
        // Its default text (the item's toString) is replaced by the name, and the item goes in the
        // tag so a click listener can read it from the clicked view.
        TextView row = (TextView) super.getView(position, convertView, parent);
        WayfindingListItem item = getItem(position);
        row.setText(item.name);
        row.setTag(item);
        return row;
    }
}
