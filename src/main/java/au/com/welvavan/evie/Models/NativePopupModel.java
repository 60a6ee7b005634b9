package au.com.welvavan.evie.Models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup defined by the server (push type 102 "payload", web bridge "nativepopup" "data"),
 * shown by ModuleDialog. Its JSON:
 * <pre>
 * {
 *   "title":   "Welcome",          required
 *   "message": "Find your way",    required
 *   "image":   "popup.png",        optional: a server image under ApiEndpoints.imageBaseUrl
 *   "buttons": [                   optional: none means one "Close" button
 *     {"label": "Go", "templateId": 160, "moduleId": 1},   opens that module's page
 *     {"label": "Site", "url": "https://..."},             opens the URL
 *     {"label": "Close"}                                   only closes
 *   ]
 * }
 * </pre>
 * Every button needs a "label"; a "templateId" above 0 wins over a "url".
 */
public class NativePopupModel {

    public String title;
    public String message;
    public String image;
    public final List<PopupButton> buttons = new ArrayList<>();

    /** One button of the popup: its label and its optional target. */
    public static class PopupButton {
        public String label;
        public int templateId;
        public int moduleId;
        public String url;

        public PopupButton(String label) {
            this.label = label;
        }
    }

    public NativePopupModel() {
    }

    /**
     * Reads the popup; false when the object, its title or message, or a button's label is
     * missing.
     */
    public boolean parse(JSONObject json) {
        // The list is cleared first so a second parse never keeps buttons from the first, even
        // when it fails.
        buttons.clear();
        // The title must be non-empty, but the message only has to be present, so an empty message
        // passes.
        if (json == null || json.optString("title").isEmpty() || !json.has("message")) {
            return false;
        }
        title = json.optString("title");
        message = json.optString("message");
        // The image stays null when absent, rather than "", so callers can test for it.
        image = json.optString("image", null);
        JSONArray list = json.optJSONArray("buttons");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null || item.optString("label").isEmpty()) {
                // One bad button fails the whole popup, though the title, message and buttons read
                // so far stay set.
                return false;
            }
            PopupButton button = new PopupButton(item.optString("label"));
            // Missing ids read as 0, which counts as no module target.
            button.templateId = item.optInt("templateId");
            button.moduleId = item.optInt("moduleId");
            button.url = item.optString("url", null);
            buttons.add(button);
        }
        // An empty "buttons" array also ends up with a single Close button.
        if (buttons.isEmpty()) {
            buttons.add(new PopupButton("Close"));
        }
        return true;
    }
}
