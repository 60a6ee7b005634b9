package au.com.welvavan.wayfinding.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point on a floor map that routes pass through; id and nodeId hold the same value.
 */
public class Node {

    public int id;
    public int nodeId;
    /**
     * The constructor leaves this null until a caller assigns it.
     */
    public Floor floor;
    public int x;
    public int y;
    public double scale;
    public String label;
    public String searchName;
    public String name;
    public String code;

    public Node(JSONObject data, int levelDelta) throws JSONException {
        id = data.getInt("id");
        nodeId = id;
        x = data.getInt("x");
        y = data.getInt("y");
        scale = data.optDouble("scale", 1);
        label = data.optString("label");
        // Name falls back to label and searchName to name, so a label alone both names the node
        // and finds it.
        name = data.optString("name", label);
        searchName = data.optString("searchName", name);
        code = data.optString("code");
    }
}
