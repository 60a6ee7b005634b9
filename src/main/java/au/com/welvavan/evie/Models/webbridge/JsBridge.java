/*
 * Turns messages sent from web content into app actions. A callback URL goes through
 * handleCallbackUrl to dispatch, which parses a JSON object and branches on its type string. Some
 * types go to the JsBridgeCallback listener. Others need a BaseActivity context to open content,
 * maps, dialogs or navigation. Anything unmatched falls to showPopup. Bottom sheets built from a
 * payload send their taps back through the listener's runCallback.
 */
package au.com.welvavan.evie.Models.webbridge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import au.com.welvavan.evie.Core.ContentArguments;
import au.com.welvavan.evie.Core.ContentNavigator;
import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.NativePopupModel;
import au.com.welvavan.evie.Views.ActionSheet;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.com.welvavan.evie.fragments.MessagingFragment;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    Context context;
    /**
     * Passed unchanged to content, embedded web and native navigation, and as index + 1 when
     * opening profiles and external web pages.
     */
    int index;
    /**
     * Receives every type the bridge does not handle itself; ButtonClickListener also reads this
     * field directly to run sheet callbacks.
     */
    JsBridgeCallback listener;
    /**
     * Used only by navigateback, which passes it to goBack when toroot is not set.
     */
    Fragment fragment;

    public JsBridge(Context context, int index, Fragment fragment, JsBridgeCallback listener) {
        this.context = context;
        this.index = index;
        this.listener = listener;
        this.fragment = fragment;
    }

    /**
     * The payload needs reference and buttons; each button needs title, an integer icon and
     * callback, so icon 73 becomes bi_73.png. All buttons share one reference. A missing key
     * throws before show(), so a partly built sheet is never displayed.
     */
    public void showBottomSheet(JSONObject payload) throws JSONException {
        final ActionSheet actionSheet = ActionSheet.create(context);
        final String reference = payload.getString("reference");
        final JSONArray buttons = payload.getJSONArray("buttons");
        for (int i = 0; i < buttons.length(); i++) {
            final JSONObject button = buttons.getJSONObject(i);
            String callback = button.getString("callback");
            actionSheet.addButton(
                    button.getString("title"),
                    "bi_" + button.getInt("icon") + ".png",
                    new ButtonClickListener(this, callback, reference));
        }
        actionSheet.show();
    }

    /**
     * Given the URL of a web callback triggered from within a view on behalf of the user,
     * work out what we're supposed to do, then do it.
     * @param url The URL of the callback
     * @return Whether the URL was a callback we know about, and we handled it somehow.
     */
    public boolean handleCallbackUrl(String url) {

        // If this is any sort of callback we know about, try to handle it.  If we didn't
        // actually know what we had, return false.
        if (url.startsWith("callback:")) {
            // remove the callback prefix
            url = url.substring("callback:".length());
            dispatch(url, true);
        } else {
            return false;
        }

        // True whenever the prefix matches, even if dispatch could not parse or act on the
        // payload.
        return true;
    }

    public void dispatch(String payload, boolean tryHarder) {

        // Parse the payload as a JSON object and act on its type.
        try {
            JSONObject obj = new JSONObject(payload);
            // Types are compared case-sensitively, which is why several branches accept both the
            // all-lowercase and the camelCase spelling.
            String type = obj.getString("type");

            // Run different bits of code depending on the specific type.
            if (type.equals("login")) {

                listener.onLogin(obj);

            } else if (type.equals("refresh")) {

                listener.refresh();

            } else if (type.equals("details")) {

                listener.showDetails(obj);

            } else if (type.equals("upload")) {

                listener.onUpload(obj);

            } else if (type.equals("loggedin") || type.equals("loggedIn")) {

                listener.onLoggedIn(obj);

            } else if (type.equals("success")) {

                listener.onSuccess();

            } else if (type.equals("cancelled") || type.equals("cancel")) {

                listener.onCancel();

            } else if (context instanceof BaseActivity) {

                // Every type from here down drives BaseActivity methods; with any other context,
                // all of them skip to showPopup instead.
                final BaseActivity evieContext = (BaseActivity) context;
                if (type.equals("content")) {

                    // arguments is JSON text held as a string inside the payload. An absent, empty
                    // or unparseable value leaves contentArguments null instead of failing the
                    // dispatch.
                    String arguments = "";
                    if(obj.has("arguments")) {
                        arguments = obj.getString("arguments");
                    }
                    ContentArguments contentArguments = null;
                    try {
                        if(!TextUtils.isEmpty(arguments))
                            contentArguments = new Gson().fromJson(arguments, ContentArguments.class);
                    }
                    catch(Exception ignored) {}

                    // Open the requested module content.
                    ContentNavigator.navigate(evieContext, evieContext, obj.getInt("templateId"), obj.getInt("moduleId"), contentArguments, index, 0);

                } else if (type.equals("embeddedweb") || type.equals("embeddedWeb")) {

                    // For these optional fields, a missing key becomes an empty string and the
                    // action still runs with it.
                    String title = obj.has("title") ? obj.getString("title") : "";
                    String url = obj.has("url") ? obj.getString("url") : "";
                    ContactActions.openEmbeddedWeb(evieContext, title, url, index);

                } else if (type.equals("profilegeneric")) {

                    String profileId = obj.has("profileId") ? obj.getString("profileId") : "";
                    // forceNative is read as a string: only exactly "1" forces the native profile,
                    // and an absent key defaults to "0".
                    String forceNative = obj.has("forceNative") ? obj.getString("forceNative") : "0";
                    evieContext.openPublicProfile(evieContext, profileId, index + 1, forceNative.equals("1"));

                } else if (type.equals("externalweb") || type.equals("externalWeb")) {

                    String url = obj.has("url") ? obj.getString("url") : "";
                    ContactActions.openExternalWeb(evieContext, index + 1, 2, url, "");

                } else if (type.equals("showmap")) {

                    String lat = obj.has("latitude") ? obj.getString("latitude") : "";
                    String lon = obj.has("longitude") ? obj.getString("longitude") : "";
                    ContactActions.showMap(evieContext, lat, lon);

                } else if (type.equals("callnumber")) {

                    String number = obj.has("phonenumber") ? obj.getString("phonenumber") : "";
                    ContactActions.dial(evieContext, number);

                } else if (type.equals("email")) {

                    String email = obj.has("email") ? obj.getString("email") : "";
                    ContactActions.sendEmail(evieContext, email);

                } else if (type.equals("messagethread")) {

                    MessagingFragment messagingFragment = new MessagingFragment();
                    try {
                        // publicprofileid is required. Without it, the inner catch returns before
                        // the page opens, so the outer decode-and-retry never runs for this case.
                        String publicProfileId = obj.getString("publicprofileid");
                        messagingFragment.setRecipientId(publicProfileId);
                    } catch (org.json.JSONException e1) {
                        return;
                    }

                    evieContext.openPage(messagingFragment, 1001, true);

                } else if (type.equals("showdirections")) {

                    String fromLatitude = obj.has("fromlatitude") ? obj.getString("fromlatitude") : "";
                    String fromLongitude = obj.has("fromlongitude") ? obj.getString("fromlongitude") : "";
                    String toLatitude = obj.has("tolatitude") ? obj.getString("tolatitude") : "";
                    String toLongitude = obj.has("tolongitude") ? obj.getString("tolongitude") : "";

                    // A plain map of the destination appears only when both origin values are
                    // empty; if just one origin value is present, directions are still requested.
                    if (TextUtils.isEmpty(fromLatitude) && TextUtils.isEmpty(fromLongitude)) {
                        ContactActions.showMap(evieContext, toLatitude, toLongitude);
                    } else {
                        ContactActions.showDirections(evieContext, fromLatitude, fromLongitude, toLatitude, toLongitude);
                    }

                } else if (type.equals("viewimage")) {

                    String imageUrl = obj.has("url") ? obj.getString("url") : "";
                    evieContext.openFullImage(imageUrl);

                } else if (type.equals("nativepopup")) {

                    NativePopupModel model = new NativePopupModel();
                    // The dialog opens only if NativePopupModel accepts the data object. A missing
                    // data key throws to the outer catch instead.
                    if (model.parse(obj.getJSONObject("data"))) {

                        String arguments = "";
                        if(obj.has("arguments")) {
                            arguments = obj.getString("arguments");
                        }
                        ContentArguments contentArguments = null;
                        try {
                            if(!TextUtils.isEmpty(arguments))
                                contentArguments = new Gson().fromJson(arguments, ContentArguments.class);
                        }
                        catch(Exception ignored) {}

                        ModuleDialog dialog = new ModuleDialog(evieContext, evieContext, model);
                        dialog.setArguments(contentArguments);
                        dialog.show();
                    }
                } else if (type.equals("navigateback")) {

                    // Pops to root only when toroot is the string "1"; any other value, or none,
                    // goes back one step from fragment.
                    boolean toroot = obj.has("toroot") && obj.getString("toroot").equals("1");
                    if (toroot) {
                        evieContext.popToRoot();
                    } else {
                        evieContext.goBack(fragment);
                    }

                } else if (type.equals("bottomSheet")) {
                    showBottomSheet(obj);
                } else {
                    // Unknown types go to showPopup, which ignores every type except displaypopup.
                    showPopup(obj);
                }
            } else {
                showPopup(obj);
            }
        } catch (JSONException e) {

            // Any JSONException in this method ends up here, including a missing required field
            // such as templateId in otherwise valid JSON. Such payloads are also decoded and
            // retried once, and after a second failure they are dropped without notice.
            if (tryHarder) {
                // The payload may be URL-encoded; decode it once and try again.
                try {
                    dispatch(URLDecoder.decode(payload, "UTF-8"), false);
                } catch (UnsupportedEncodingException e2) {
                }

            }

        }
    }

    /**
     * Only displaypopup with a url opens anything. Any exception, including a missing url, is
     * swallowed.
     */
    public void showPopup(JSONObject obj) {
        try {
            final String type = obj.getString("type");
            if (type.equals("displaypopup")) {
                String popupUrl = obj.getString("url");
                // Any URL starting with http, including https, is used as is. Otherwise one
                // leading slash is dropped and the rest is joined to baseUrl, so "/news/1" becomes
                // baseUrl + "news/1".
                if (!popupUrl.startsWith("http")) {
                    if (popupUrl.startsWith("/")) {
                        popupUrl = popupUrl.substring(1);
                    }
                    popupUrl = ApiEndpoints.baseUrl + popupUrl;
                }

                // The new popup is not stored; closeOnNav is passed as false.
                new UrlPopup(this, context, popupUrl, false);
            }
        } catch (Exception e) {
        }
    }
}
