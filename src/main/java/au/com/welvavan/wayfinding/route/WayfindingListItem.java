package au.com.welvavan.wayfinding.route;

/**
 * A start or destination choice in the wayfinding pickers: a node, or an event anchored to one.
 */
public class WayfindingListItem {

    public String name;
    /**
     * For an event, the node it is anchored to.
     */
    public int nodeId;
    public String anchorSpace;
    public boolean isEvent;
}
