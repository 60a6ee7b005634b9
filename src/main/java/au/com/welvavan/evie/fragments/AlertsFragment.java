/*
 * Builds the alerts page in code: a title, a message shown while the list is empty, and the list
 * itself. It then starts AlertsLoader, which calls showAlerts with the fetched array or null. The
 * adapter starts empty, so the empty view shows config string 7 until showAlerts replaces that
 * text.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;

import org.json.JSONArray;

/**
 * The alerts page, opened from the new-alert dialog: the project's alert messages from the server,
 * in the order the server sends them.
 */
public class AlertsFragment extends Fragment {

    ArrayAdapter<String> adapter;
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getActivity());
        title.setText("Alerts");
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        emptyView = new TextView(getActivity());
        emptyView.setText(AppConfig.getInstance(getActivity()).getString(7));
        emptyView.setPadding(24, 24, 24, 24);
        root.addView(emptyView);

        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // setEmptyView makes the list show emptyView in its place while the adapter has no rows.
        list.setEmptyView(emptyView);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        new AlertsLoader(this).execute();
        return root;
    }

    /** Lists the alerts' messages; null means the fetch failed. */
    void showAlerts(JSONArray items) {
        // With null, no rows are added and only the empty view's text changes.
        if (items == null) {
            emptyView.setText("Unable to load alerts");
            return;
        }
        emptyView.setText("No alerts");
        for (int i = 0; i < items.length(); i++) {
            // Each row is the entry's "message" text; optString gives an empty string when it is
            // missing.
            adapter.add(items.optJSONObject(i).optString("message"));
        }
    }
}
