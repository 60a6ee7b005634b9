/*
 * Builds a dialog in code: a list fills the space above a row holding Cancel and OK. show() fills
 * the list from the items each time it runs and ticks the given positions. A click on either
 * button closes the dialog, and only OK goes on to report through the callback. setMode must come
 * before show, because show reads the mode and the start position; without it both stay 0, giving
 * a single choice opened at the top.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

/**
 * Lists the items' names with the selected positions ticked. Mode 1 lets several be ticked and OK
 * hands a new list of the ticked positions to onOptionsSelected; any other mode picks one name,
 * handed to onValueSelected.
 */
public class SelectListDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The rows in order; ticked positions index into this list, and the positions handed to the
     * callback refer to it.
     */
    private final ArrayList<ModuleRef> items;
    /**
     * Positions to tick when shown; read only in show, never updated from the list's ticks.
     */
    private final ArrayList<Integer> selected;
    private final SelectionCallback callback;
    private final ListView list;
    private final Button okButton;
    private int mode;
    private int position;

    public SelectListDialog(Context context, ArrayList<ModuleRef> items, ArrayList<Integer> selected, SelectionCallback callback) {
        super(context);
        this.items = items;
        this.selected = selected;
        this.callback = callback;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(context);
        // Height 0 with weight 1 lets the list take whatever height the button row leaves, so the
        // buttons stay visible under a long list.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.select_cancel);
        cancelButton.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons splits the row equally; this dialog is the
        // listener of each and tells them apart in onClick.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setText(R.string.select_ok);
        okButton.setOnClickListener(this);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    /** Mode 1 is a multiple choice, any other a single one; the list opens at the position. */
    public void setMode(int mode, int position) {
        this.mode = mode;
        this.position = position;
    }

    @Override
    public void show() {
        AppConfig config = AppConfig.getInstance(getContext());
        ArrayList<String> names = new ArrayList<>();
        for (ModuleRef item : items) {
            // Each row's text is the config value at 1 for its item, the same lookup
            // onValueSelected uses, so the name handed on matches the row shown.
            names.add(config.getValue(item, 1));
        }
        boolean multiple = mode == 1;
        list.setChoiceMode(multiple ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        // Ticks are set only after the adapter is in place, since the list keeps check states by
        // row position.
        for (Integer tick : selected) {
            list.setItemChecked(tick, true);
        }
        // Scrolls the list to the given position; this does not tick it.
        list.setSelection(position);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means both Cancel and OK close the dialog; Cancel then returns without
        // calling the callback.
        dismiss();
        if (v != okButton) {
            return;
        }
        ArrayList<Integer> positions = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // Walking every item position yields the ticks in ascending order, e.g. ticks at 3 and 0
        // give [0, 3].
        for (int i = 0; i < items.size(); i++) {
            if (checked != null && checked.get(i)) {
                positions.add(i);
            }
        }
        // Multiple mode reports even an empty list; single mode reports nothing when no row is
        // ticked, otherwise the name of the first ticked row, e.g. position 2 gives the value of
        // items[2].
        if (mode == 1) {
            callback.onOptionsSelected(positions);
        } else if (!positions.isEmpty()) {
            callback.onValueSelected(AppConfig.getInstance(getContext()).getValue(items.get(positions.get(0)), 1));
        }
    }
}
