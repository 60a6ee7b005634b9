/*
 * Describes one tile on a screen. parseType turns the JSON type name into an integer code, and
 * fromJson fills the fields. It requires type, image, id and height, and keeps the defaults for
 * margin, visibility and alpha when those keys are absent.
 */
package au.com.welvavan.evie.Models.h;

import org.json.JSONException;
import org.json.JSONObject;

public class TileConfig {
    public int type;
    public String image;
    public String id;
    public int height;
    public int marginTop = 0;
    public float alpha = 1f;
    public boolean visible = false;

    /**
     * Matching ignores case, and any name not listed falls back to 1, the same code as project.
     * For example, "QR" becomes "qr" and returns 4, while "Banner" returns 1.
     */
    public static int parseType(String type) {
        int output = 1;
        type = type.toLowerCase();
        if (type.equals("image")) {
            output = 0;
        } else if (type.equals("project")) {
            output = 1;
        } else if (type.equals("screen")) {
            output = 2;
        } else if (type.equals("code")) {
            output = 3;
        } else if (type.equals("qr")) {
            output = 4;
        } else if (type.equals("viewall")) {
            output = 5;
        } else if (type.equals("back")) {
            output = 6;
        } else if (type.equals("comingsoon")) {
            output = 7;
        }
        return output;
    }

    public void fromJson(JSONObject data) throws JSONException {
        // The four required keys throw JSONException when missing, which ends parsing before the
        // optional keys are read.
        this.type = TileConfig.parseType(data.getString("type"));
        this.image = data.getString("image");
        this.id = data.getString("id");
        this.height = data.getInt("height");

        if (data.has("marginTop")) {
            this.marginTop = data.getInt("marginTop");
        }

        if (data.has("visible")) {
            this.visible = data.getBoolean("visible");
        }

        if (data.has("alpha")) {
            this.alpha = (float) data.getDouble("alpha");
        }
    }
}
