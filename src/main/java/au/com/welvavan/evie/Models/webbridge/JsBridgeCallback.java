/*
 * Actions JsBridge hands back to its host: the listener-routed payload types, plus runCallback for
 * taps on bottom-sheet buttons.
 */
package au.com.welvavan.evie.Models.webbridge;

import org.json.JSONObject;

public interface JsBridgeCallback {
    void onLogin(JSONObject obj);
    void refresh();
    void showDetails(JSONObject obj);
    void onUpload(JSONObject obj);
    void onLoggedIn(JSONObject obj);
    void onSuccess();
    void onCancel();
    void runCallback(String callbackName, String reference);
}
