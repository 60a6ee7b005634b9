/*
 * Lets the user pick a start and a destination on a wayfinding map, then opens WayfindingActivity
 * with both node ids. onCreateView wires the buttons and calls loadWayfinding. Its callback,
 * onDownloaded, resolves any pending start name, starts the floor map asset check and builds the
 * destination lists. Picks come back through DestinationClickListener or onQrResult and are stored
 * in startNode, endNode and the two labels. Event destinations are offered only when isAtVenue
 * passes; EventsLoader then fetches them and they go through loadEvents. The progress display
 * opened by showWaitDialog is closed by whichever path finishes: the asset check, MapDownloader,
 * EventsLoader or a failure.
 */
package au.com.welvavan.evie.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.wayfinding.route.WayfindingListItem;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.com.welvavan.wayfinding.route.DownloadCallback;
import au.com.welvavan.wayfinding.route.Node;
import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.LocationUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.tasks.DownloadQueue;
import au.com.welvavan.evie.SharedUI.WayfindingActivity;
import au.com.welvavan.evie.Views.DestinationListPopup;
import au.com.welvavan.evie.Views.DialogListener;
import au.com.welvavan.evie.Views.IconButton;
import au.com.welvavan.evie.Views.MessageDialog;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WayfindingSelectorFragment extends Fragment implements View.OnClickListener, DownloadCallback, DialogListener
{
	private int moduleId;
	private String wayfindingId;

	private IconButton startButton;
	private IconButton qrButton;
	private IconButton destButton;
	private IconButton destEventButton;

	TextView startText;
	TextView destText;


	/**
	 * A value of 0 means nothing has been picked. The continue arrow needs both values to be at
	 * least 1 and different from each other.
	 */
	int startNode = 0;
	int endNode = 0;



	/**
	 * Set by showDestinationPicker. DestinationClickListener dismisses it and sets it back to
	 * null.
	 */
	DestinationListPopup destPopup;
	
	/**
	 * Null when no filter is configured or when the filter matched no node, so the plain
	 * destination picker falls back to allDestinations.
	 */
	private ArrayList<WayfindingListItem> filteredDestinations;
	private ArrayList<WayfindingListItem> allDestinations;
	private ArrayList<WayfindingListItem> eventDestinations;

	private View startBox;
	private View destBox;

	/**
	 * Holds a start node name until the map has downloaded; onDownloaded then resolves it to a
	 * node.
	 */
	private String pendingStartName;


	/**
	 * The start picker always lists every destination. The destination picker lists events when
	 * events is true, otherwise the filtered list, or every destination if there is no filtered
	 * list.
	 */
	private void showDestinationPicker(boolean start, boolean events)
	{
		ArrayList<WayfindingListItem> destinations = null;

		if (start) {
			destinations = allDestinations;
		}
		else {
			if (events) {
				destinations = eventDestinations;
			}
			else {
				if (filteredDestinations != null) {
					destinations = filteredDestinations;
				}
				else {
					destinations = allDestinations;
				}
			}
		}

		destPopup = new DestinationListPopup(getActivity(), destinations, new DestinationClickListener(this, start));
	}


	/**
	 * Saves the ids in the fragment arguments so a recreated view can restore them. wayfindingId
	 * is not saved; it is read again from config using moduleId.
	 */
	private void storeArguments()
	{
		Bundle args = new Bundle();
		args.putInt("moduleId", moduleId);
		args.putInt("startNode", startNode);
		args.putInt("endNode", endNode);
		setArguments(args);
	}



	private void onLoadFailed()
	{
		hideProgress();
	}



	private void loadWayfinding()
	{
		showWaitDialog();


		try {

			// The result arrives later through onDownloaded, because this fragment is passed as
			// the DownloadCallback.
			WayfindingMap.downloadData(getActivity(), this, wayfindingId);

		} catch (Exception e) {

			Logger.error(e.getMessage());
			hideProgress();
		}
	}


	/**
	 * Each floor's map image that is not already cached is queued from the assets URL joined with
	 * wayfindingId and a slash. For example, an id of "7" gives the assets URL followed by "7/".
	 * The progress display stays up while downloads run; MapDownloader hides it when they finish,
	 * and this method hides it at once when nothing is queued.
	 */
	private void checkMapAssets()
	{
		WayfindingMap map = WayfindingMap.getInstance();

		((BaseActivity)getActivity()).setMessageText("Checking Maps...");

		DownloadQueue queue = new MapDownloader(this, getActivity());

		for (int i = 0; i < map.floorsById.size(); i++) {

			String mapName = map.floorsById.get(map.floorsById.keyAt(i)).mapName;

			if ( ! BitmapUtils.isAssetCached(mapName, getActivity())) {

				queue.enqueue(String.format(Locale.ENGLISH, "%s%s/", ApiEndpoints.wayfindingAssetsUrl, wayfindingId), mapName);
			}
		}

		if (queue.pendingCount() > 0) {

			queue.start();
		}
		else {

			hideProgress();
		}
	}



	private void showWaitDialog()
	{
		((BaseActivity)getActivity()).showProgress("Please wait", false);
	}



	/**
	 * Package-private so that EventsLoader and MapDownloader can close the dialog opened by
	 * showWaitDialog.
	 */
	final void hideProgress()
	{
		((BaseActivity)getActivity()).hideProgress();
	}



	private void openWayfindingActivity()
	{
		Intent wayfindingActivity = new Intent(getActivity(), WayfindingActivity.class);
		// Both ids are passed as plain ints; onClick checks them before this method is called.
		wayfindingActivity.putExtra("startNode", startNode);
		wayfindingActivity.putExtra("endNode", endNode);
		wayfindingActivity.putExtra("wayfindingId", wayfindingId);
		getActivity().startActivity(wayfindingActivity);
	}



	//
	// events
	//


	private void showNotAtVenueError()
	{
		MessageDialog dlg = new MessageDialog(getActivity());
		dlg.setTitle("Error");
		dlg.setMessage("You must be at the venue to view current events");	
		dlg.build();
		dlg.setPositiveButton("Ok", new DialogDismissListener(this, dlg));
		dlg.show();
	}



	private void loadCurrentEvents()
	{
		String eventsUrl = AppConfig.getInstance(getActivity()).getValue(11, 1, 6);

		// Without a configured events URL the error is shown at once, with no network request.
		if (TextUtils.isEmpty(eventsUrl)) {
			showNoEventsError();
		}
		else {

			showWaitDialog();
			(new EventsLoader(this, eventsUrl)).execute();
		}
	}



	final void showNoEventsError()
	{
		MessageDialog dlg = new MessageDialog(getActivity());
		dlg.setTitle("Error");
		dlg.setMessage("Unable to find any current events");	
		dlg.build();
		dlg.setPositiveButton("Ok", new ErrorDismissListener(this, dlg));
		dlg.show();
	}



	/**
	 * Returns true when the venue check is not configured. Otherwise it first compares the saved
	 * venue name, ignoring case, with each line of the configured venue list, and then falls back
	 * to the distance from the device to the configured coordinates. Any exception, such as
	 * coordinates that do not parse, ends in false.
	 */
	private boolean isAtVenue()
	{
		try {
			AppConfig config = AppConfig.getInstance(getActivity());

			// if the venue check isn't configured, always at venue
			if (config.hasValue(11, 1, 4)) {

				String currentVenue = config.getSavedValue(getActivity());

				if ( ! TextUtils.isEmpty(currentVenue)) {

					// check current venue against venue list
					currentVenue = currentVenue.toLowerCase();

					String venueList = config.getValue(11, 1, 3);

					if ( ! TextUtils.isEmpty(venueList)) {

						// Lines may end in LF or CRLF, so a venue list written on either platform
						// splits the same way.
						String[] venues = venueList.split("\\r?\\n");

						for (int i = 0; i<venues.length; i++) {

							if (venues[i].toLowerCase().equals(currentVenue)) {

								return true;
							}
						}
					}
				}

				// check config venue location, against current location
				// (only possible if location services are enabled, and app has determined its location)
				String venueLatStr = config.getValue(11, 1, 120);
				String venueLngStr = config.getValue(11, 1, 121);
				double venueLat = Double.parseDouble(venueLatStr);
				double venueLng = Double.parseDouble(venueLngStr);
				double[] currentLocation = new double[2];

				if (LocationUtils.isEnabled(getActivity()) && LocationUtils.getLocation(getActivity(), currentLocation)) {

					float[] results = new float[1];
					// Location.distanceBetween puts the distance in metres into results[0]. For
					// example, 120 against a configured radius of 200 counts as at the venue.
					Location.distanceBetween(currentLocation[0], currentLocation[1], venueLat, venueLng, results);

					int nearby = config.getIntValue(11, 1, 5);	

					if (results[0] < nearby) {

						return true;
					}
				}
			}
			else {

				return true;
			}
		}
		catch (Exception e) {
			// empty
		}

		return false;
	}



	private void scanQrCode()
	{
		((BaseActivity)getActivity()).showPageScanner(this);
	}



	//
	// fragment overrides
	//


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.wayfinding_selector, null);
		AppConfig config = AppConfig.getInstance(getActivity());


		startButton = (IconButton)contentView.findViewById(R.id.wfs_button_start);
		qrButton = (IconButton)contentView.findViewById(R.id.wfs_button_qr);
		destButton = (IconButton)contentView.findViewById(R.id.wfs_button_dest);
		destEventButton = (IconButton)contentView.findViewById(R.id.wfs_button_dest_event);

		startButton.setIcon(R.drawable.wayfinding_search);
		qrButton.setIcon(R.drawable.wayfinding_qrscan);
		destButton.setIcon(R.drawable.wayfinding_search);
		destEventButton.setIcon(R.drawable.wayfinding_event);

		startButton.setClickable(true);
		startButton.setOnClickListener(this);
		qrButton.setClickable(true);
		qrButton.setOnClickListener(this);
		destButton.setClickable(true);
		destButton.setOnClickListener(this);

		// INVISIBLE keeps the event button's space in the layout but hides it and leaves it
		// without a click listener.
		if (TextUtils.isEmpty(config.getValue(11, 1, 6))) {

			destEventButton.setVisibility(View.INVISIBLE);
		}
		else {

			destEventButton.setClickable(true);
			destEventButton.setOnClickListener(this);
		}

		startBox = contentView.findViewById(R.id.wfs_start_box);
		destBox = contentView.findViewById(R.id.wfs_dest_box);

		destText = (TextView)contentView.findViewById(R.id.wfs_dest_text);
		startText = (TextView)contentView.findViewById(R.id.wfs_start_text);
		

		((TextView)contentView.findViewById(R.id.wfs_start_header)).setTextColor(config.getColor(11));
		((TextView)contentView.findViewById(R.id.wfs_dest_header)).setTextColor(config.getColor(11));

		// An empty wayfindingId means this is a fresh instance, so the ids are restored from the
		// arguments. setModuleId must have been called first, because it is what stores those
		// arguments.
		if (TextUtils.isEmpty(wayfindingId)) {

			Bundle args = getArguments();
			moduleId = args.getInt("moduleId");
			startNode = args.getInt("startNode");
			endNode = args.getInt("endNode");
			wayfindingId = config.getValue(160, moduleId, 2);
		}

		TextView wayfindingName = (TextView)contentView.findViewById(R.id.wfs_name);
		wayfindingName.setBackgroundColor(config.getColor(8));
		wayfindingName.setTextColor(config.getColor(9));
		wayfindingName.setText(config.getValue(160, moduleId, 1));

		int statusBarSize = DeviceUtils.getStatusBarHeight(getActivity());

		// Pushes the title text below the status bar by adding the bar's height to the existing
		// top padding.
		if (statusBarSize > 0) {

			wayfindingName.setPadding(wayfindingName.getPaddingLeft(), statusBarSize + wayfindingName.getPaddingTop(), wayfindingName.getPaddingRight(), wayfindingName.getPaddingBottom());
		}


		ImageView arrow = (ImageView)contentView.findViewById(R.id.wfs_continue_arrow);
		arrow.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.vote_arrow, AppConfig.getInstance(getActivity()).getColor(11)));
		arrow.setClickable(true);
		arrow.setOnClickListener(this);

		// Runs each time the view is created, so every new view downloads the map again;
		// onDestroyView clears the map.
		loadWayfinding();

		return contentView;
	}


	/**
	 * Keeps only the events whose AnchorSpace names a node on the map, and stores that node's id.
	 * If none match, or any entry lacks EventName or AnchorSpace, the no-events error is shown
	 * instead of the picker.
	 */
	protected void loadEvents(JSONArray events)
	{
		try {

			eventDestinations = new ArrayList<WayfindingListItem>();

			for (int i = 0; i<events.length(); i++) {

				JSONObject event = events.getJSONObject(i);

				WayfindingListItem dest = new WayfindingListItem();
				dest.name = event.getString("EventName");
				dest.nodeId = 0;
				dest.anchorSpace = event.getString("AnchorSpace");
				dest.isEvent = true;

				// check that anchor space matches a destination
				Node anchorNode = WayfindingMap.getInstance().findNodeByName(dest.anchorSpace);

				if (anchorNode != null) {

					dest.nodeId = anchorNode.nodeId;

					eventDestinations.add(dest);
				}
			}

			if (eventDestinations.size() > 0) {

				showDestinationPicker(false, true);
			}
			else {

				showNoEventsError();
			}
		}
		catch (Exception e) {

			showNoEventsError();
		}
	}



	//
	// module methods
	//


	public void setModuleId(int moduleId) {

		this.moduleId = moduleId;
		storeArguments();
	}


	
	/**
	 * Only stored here; the name is looked up once the map download completes.
	 */
	public void setPendingStart(String start) {
		
		pendingStartName = start;
	}



	//
	// dialglistener callback
	//


	@Override
	public void onQrResult(String result)
	{
		// A valid code has three fields separated by "~": the literal "sm", this fragment's
		// wayfindingId, and a node name. For example, with a wayfindingId of "12", "sm~12~Foyer"
		// sets the start to the node named Foyer if one exists. Any mismatch shows a toast and
		// leaves the start unchanged.
		try {
			// validate result

			String[] fields = result.split("~");

			// split drops trailing empty fields, so a code ending in "~" fails this count check.
			if (fields.length != 3) {
				throw new Exception();
			}

			if ( ! fields[0].equals("sm")) {
				throw new Exception();
			}

			if ( ! fields[1].equals(wayfindingId)) {
				throw new Exception();		
			}

			if (TextUtils.isEmpty(fields[2])) {
				throw new Exception();
			}

			// ok, so get the node name
			Node n = WayfindingMap.getInstance().findNodeByName(fields[2]);

			if (n == null) {
				throw new Exception();
			}

			startNode = n.nodeId;
			startText.setText(n.name);

		}
		catch (Exception e) {

			Toast.makeText(getActivity(), "Unsupported QR code", Toast.LENGTH_SHORT).show();
		}
	}



	//
	// wayfinding model callback
	//


	@SuppressLint("DefaultLocale")
	@Override
	public void onDownloaded(boolean result)
	{
		try {

			// A failed download only closes the progress display; the destination lists stay as
			// they were.
			if ( ! result) {

				onLoadFailed();
				return;
			}

			if ( ! TextUtils.isEmpty(pendingStartName)) {

				// If no node has the pending name, the exception this causes is caught below, and
				// the load is treated as failed.
				Node node = WayfindingMap.getInstance().findNodeByName(pendingStartName);
				startText.setText(node.name);
				startNode = node.nodeId;
			}

			// This starts before the lists are built, so the progress display may still be open
			// while the lists below are filled.
			checkMapAssets();

			ArrayList<Node> nodes = WayfindingMap.getInstance().selectableNodes;


			// all destinations
			allDestinations = new ArrayList<WayfindingListItem>();

			// filtered destinations, if available
			String destFilter = AppConfig.getInstance(getActivity()).getValue(160, moduleId, 3);

			// The filter lists node codes one per line and is matched against node.code ignoring
			// case, while the list shows node names. For example, "A1\nB2" keeps the nodes with
			// codes a1 and b2.
			if ( ! TextUtils.isEmpty(destFilter)) {

				String[] nodeNames = destFilter.split("\\r?\\n");
				HashSet<String> set = new HashSet<String>();

				// create set of node names
				filteredDestinations = new ArrayList<WayfindingListItem>();
				for (int i = 0; i<nodeNames.length; i++) {
					set.add(nodeNames[i].toLowerCase());
				}

				// create destination list
				for (int i = 0; i<nodes.size(); i++) {

					Node node = nodes.get(i);

					if (set.contains(node.code.toLowerCase())) {

						WayfindingListItem dest = new WayfindingListItem();		
						dest.name = node.name;
						dest.nodeId = node.nodeId;

						filteredDestinations.add(dest);
					}
				}

				// An empty result is stored as null so that showDestinationPicker falls back to
				// every destination.
				if (filteredDestinations.size() == 0) {
					filteredDestinations = null;
				}

			}

			// Every selectable node is added, whether or not a filter is set, because the start
			// picker always uses this list.
			for (int i = 0; i<nodes.size(); i++) {

				Node node = nodes.get(i);

				WayfindingListItem dest = new WayfindingListItem();		
				dest.name = node.name;
				dest.nodeId = node.nodeId;

				allDestinations.add(dest);
			}
		}
		catch (Exception e) {

			onLoadFailed();
		}
	}




	//
	// button click listener
	//


	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.wfs_button_start:
			showDestinationPicker(true, false);
			break;

		case R.id.wfs_button_qr:
			scanQrCode();
			break;

		case R.id.wfs_button_dest: 
			showDestinationPicker(false, false);
			break;

		case R.id.wfs_button_dest_event:
			// The venue check runs on each tap, before any events request is made.
			if (isAtVenue()) {

				loadCurrentEvents();
			}
			else {

				showNotAtVenueError();
			}
			
			break;


		case R.id.wfs_continue_arrow:
			// A start node below 1 means no start was picked, so the start box shakes.
			if (startNode < 1) {

				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
				startBox.startAnimation(anim);
			}
			else if (endNode < 1 || endNode == startNode) {

				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
				destBox.startAnimation(anim);
			}
			else {

				openWayfindingActivity();
			}

			break;
		}
	}



	//
	// main overrides
	//
	

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Drops the shared map data, so the next onCreateView downloads it again and the other
		// parts of the fragment work against fresh map data.
		WayfindingMap.clearInstance();
	}
}
