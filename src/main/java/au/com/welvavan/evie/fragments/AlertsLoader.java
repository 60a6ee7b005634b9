/*
 * Fetches through AlertsFetchTask with the fragment's activity, then passes the result, null
 * included, to the fragment's showAlerts.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.tasks.AlertsFetchTask;

import org.json.JSONArray;

/**
 * Fetches the alerts for the alerts page.
 */
class AlertsLoader extends AlertsFetchTask {

    final AlertsFragment fragment;

    AlertsLoader(AlertsFragment theFragment) {
        super(theFragment.getActivity());
        fragment = theFragment;
    }

    @Override
    public void onAlertsLoaded(JSONArray items) {
        fragment.showAlerts(items);
    }
}
