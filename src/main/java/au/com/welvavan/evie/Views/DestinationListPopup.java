package au.com.welvavan.evie.Views;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.welvavan.wayfinding.route.WayfindingListItem;

import java.util.ArrayList;

/**
 * The wayfinding start and destination picker: a list of item names that shows itself when made.
 * Each row carries its WayfindingListItem as its tag, for the click listener.
 */
public class DestinationListPopup extends BaseDialog {

    /**
     * A null list (the map has not loaded yet) shows an empty picker.
     */
    public DestinationListPopup(Context context, ArrayList<WayfindingListItem> items, AdapterView.OnItemClickListener listener) {
        super(context);
        ListView list = new ListView(context);
        // A null list becomes an empty one, so the picker still opens, with no rows.
        list.setAdapter(new DestinationAdapter(context, items == null ? new ArrayList<WayfindingListItem>() : items));
        list.setOnItemClickListener(listener);
        setContentView(list);
        setCanceledOnTouchOutside(true);
        // The constructor shows the dialog itself; callers must not call show() again, and
        // anything set later applies while it is already showing.
        show();
    }
}
