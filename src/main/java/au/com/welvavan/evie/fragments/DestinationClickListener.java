/*
 * Handles a tap on a row of the destination popup. The row's tag supplies the chosen item, whose
 * name and node id are written to the owning fragment's start or destination fields, depending on
 * isStart. The popup is then dismissed and the field that holds it is cleared.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import au.com.welvavan.wayfinding.route.WayfindingListItem;
import au.com.welvavan.wayfinding.route.WayfindingMap;
import au.com.welvavan.wayfinding.route.Node;

class DestinationClickListener implements AdapterView.OnItemClickListener
{
	final WayfindingSelectorFragment owner;
	final boolean isStart;

	DestinationClickListener(WayfindingSelectorFragment owner, boolean isStart)
	{
		this.owner = owner;
		this.isStart = isStart;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row view's tag must hold a WayfindingListItem; the position and id arguments are not
		// read.
		WayfindingListItem item = (WayfindingListItem)view.getTag();

		// event dest needs to be validated
		if (item.isEvent) {

			// Event items are resolved by anchor space name against the current map on each tap,
			// and the found node id overwrites the stored one.
			Node n = WayfindingMap.getInstance().findNodeByName(item.anchorSpace);

			if (n == null) {

				Toast.makeText(owner.getActivity(), "Unable to find destination", Toast.LENGTH_SHORT).show();
				owner.destPopup.dismiss();
				owner.destPopup = null;
				return;
			}

			item.nodeId = n.nodeId;
		}

		if (isStart) {

			owner.startText.setText(item.name);
			owner.startNode = item.nodeId;
		}
		else {

			owner.destText.setText(item.name);
			owner.endNode = item.nodeId;
		}

		owner.destPopup.dismiss();
		owner.destPopup = null;
	}
}
