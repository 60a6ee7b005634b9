package au.com.welvavan.evie.Models.feed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a feed thread, or the status that starts a status thread: its author by public
 * profile id and name, its text, and when it was written.
 */
public class Comment {

    public String profileId;
    public String profileName;
    public String text;
    /** The server's date as sent (yyyy-MM-dd HH:mm:ss GMT); the feed pages from it. */
    public String dateCreated;
    public Date date;

    public void parseJson(JSONObject json, SimpleDateFormat format) throws JSONException, ParseException {
        // getString throws when a key is missing, leaving the fields before it set.
        profileId = json.getString("profileId");
        profileName = json.getString("profileName");
        text = json.getString("comment");
        dateCreated = json.getString("created");
        // The format must match the server's pattern, or parse throws with every text field
        // already filled.
        date = format.parse(dateCreated);
    }
}
