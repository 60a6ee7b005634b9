package au.com.welvavan.wayfinding.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One floor of a wayfinding map; imageName and mapName name the same floor image file.
 */
public class Floor {

    public int id;
    public int level;
    public String name;
    public int scale;
    public String imageName;
    public String mapName;

    public Floor(JSONObject data, int levelDelta) throws JSONException {
        id = data.getInt("id");
        // Levels are stored relative to levelDelta; with level 3 and delta 1, level is 2.
        level = data.getInt("level") - levelDelta;
        name = data.optString("name");
        // A missing scale counts as 1.
        scale = data.optInt("scale", 1);
        imageName = data.getString("imageName");
        mapName = imageName;
    }
}
