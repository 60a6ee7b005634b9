package au.com.welvavan.evie.Models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a report's styled lines into the JSON that the server renders as a document:
 * {"fileName", "project", "lines": [{"text", "style"}]}.
 */
public class ReportBuilder {

    /**
     * Held only for build, which takes the project field from it.
     */
    private final Context context;
    /**
     * Starts as "" so a report built without setFileName still carries a fileName.
     */
    private String fileName = "";
    private final JSONArray lines = new JSONArray();

    public ReportBuilder(Context context) {
        this.context = context;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** A line of text in a style, a number that the server maps to its font and spacing. */
    public void addLine(String text, int style) throws JSONException {
        // Lines keep the order they were added in; the style goes to the server as given.
        lines.put(new JSONObject().put("text", text).put("style", style));
    }

    public JSONObject build() throws JSONException {
        return new JSONObject().put("fileName", fileName).put("project", DeviceUtils.getKeyPrefix(context)).put("lines", lines);
    }
}
