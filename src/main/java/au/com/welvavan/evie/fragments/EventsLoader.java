/*
 * Loads a JSON array from the given URL and then hides the fragment's progress display. A null
 * array is reported as having no events; any other array goes to loadEvents.
 */
package au.com.welvavan.evie.fragments;

import org.json.JSONArray;

import au.com.welvavan.evie.Models.tasks.JsonArrayTask;

class EventsLoader extends JsonArrayTask
{
	final WayfindingSelectorFragment fragment;

	EventsLoader(WayfindingSelectorFragment fragment, String url)
	{
		super(url);
		this.fragment = fragment;
	}

	@Override
	public void onLoaded(JSONArray array)
	{
		fragment.hideProgress();

		if (array == null) {

			fragment.showNoEventsError();
		}
		else {

			fragment.loadEvents(array);
		}
	}
}
