/*
 * Holds one screen's settings read from JSON. fromJson reads the id and builds a TileConfig for
 * each entry of the tiles array, in array order. It then takes the optional type and password,
 * keeping the field defaults when those keys are absent.
 */
package au.com.welvavan.evie.Models.h;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenConfig {
    public String id;
    public int type = 0;
    public String password = "";
    public ArrayList<TileConfig> tiles;

    // Every screen type currently maps to 0.
    public static int parseType(String type) {
        return 0;
    }

    public void fromJson(JSONObject data) throws JSONException {
        this.id = data.getString("id");
        // A fresh list is made on every call, so parsing again replaces the tiles rather than
        // adding to them. A JSONException from a tile stops parsing with the id already set.
        this.tiles = new ArrayList<TileConfig>();
        JSONArray tileData = data.getJSONArray("tiles");
        for (int i = 0; i < tileData.length(); i++) {
            JSONObject tile = tileData.getJSONObject(i);
            TileConfig currentTile = new TileConfig();
            currentTile.fromJson(tile);
            this.tiles.add(currentTile);
        }
        if (data.has("type")) {
            this.type = ScreenConfig.parseType(data.getString("type"));
        }
        if (data.has("password")) {
            this.password = data.getString("password");
        }
    }
}
