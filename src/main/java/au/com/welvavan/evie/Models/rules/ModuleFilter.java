/*
 * Evaluates small line-based rule scripts that decide whether content is shown, and expands {key}
 * placeholders in text. shouldShow walks the script line by line, skips lines inside failed #if
 * blocks, and asks evaluateCondition to classify each remaining line. Conditions compare values
 * resolved by resolveValue, and either side may be a JSON array that is compared element by
 * element. An optional ResultListener receives onGoToPage for gotopage lines and onComplete
 * exactly once before shouldShow returns.
 */
package au.com.welvavan.evie.Models.rules;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Core.ResultListener;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.AppConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuleFilter {
    /**
     * Literal keys are returned unchanged. platform, in any case, gives android. A case-sensitive
     * profile. prefix is looked up in the session or the profile: substring(8) drops the
     * eight-character prefix, so profile.loggedIn yields true or false.
     */
    public static String resolveValue(Context context, String key) {
        String result = key;
        if(key.equalsIgnoreCase("platform")) {
            result = "android";
        } else {
            if(key.startsWith("profile.")) {
                String value = key.substring(8);
                if(value.equals("loggedIn")) {
                    result = AppConfig.getInstance(context).isLoggedIn() ? "true" : "false";
                } else if(value.equals("profileId")) {
                    result = SessionStore.getProfileId(context);
                } else {
                    result = AppConfig.getInstance(context).getProfileValue(value);
                }
            }
        }
        return result;
    }

    /**
     * Returns false only when a hide() line is reached outside a skipped block; show(), return and
     * gotopage lines end evaluation with true, and reaching the end also gives true. Example with
     * the lines #if platform == ios, hide(), #endif: the first line yields NOTEQUALIF, so
     * ignoreLevel becomes 1; hide() is skipped; #endif brings the level back to 0 and is then
     * evaluated as ENDIF, which does nothing, so the result is true.
     */
    public static boolean shouldShow(Context context, String comment, ResultListener listener) {
        if (TextUtils.isEmpty(comment)) {
            if(listener != null) { listener.onComplete(); }
            return true;
        }

        String[] comments = comment.split("\\r?\\n");
        // Depth of nested #if blocks currently being skipped
        int ignoreLevel = 0;

        for (String c : comments) {

            // Nesting is counted before the skip test, so a closing #endif reopens evaluation on
            // that same line.
            if (ignoreLevel > 0) {
                if (c.toLowerCase().contains("#if")) {
                    ignoreLevel++;
                } else if (c.toLowerCase().contains("#endif")) {
                    ignoreLevel--;
                }
            }

            if (TextUtils.isEmpty(c))
            {
                continue;
            }

            if (ignoreLevel > 0)
            {
                continue;
            }
            RuleResult v = evaluateCondition(context, c, listener);
            switch (v) {
                // Falls through to the break after opening a skipped block; a matched #if and an
                // ENDIF result both leave evaluation running.
                case NOTEQUALIF:
                    ignoreLevel++;
                case EQUALIF:
                    // Do nothing
                    break;
                case HIDE:
                    if(listener != null) { listener.onComplete(); }
                    return false;
                case SHOW:
                case RETURN:
                case GOTOPAGE:
                    if(listener != null) { listener.onComplete(); }
                    return true;
            }
        }
        if(listener != null) { listener.onComplete(); }
        return true;
    }

    /**
     * Compares every element of one array against every element of the other and returns true on
     * the first pair that is equal ignoring case; elements that getString rejects are logged and
     * skipped, and empty arrays give false.
     */
    public static boolean anyEqual(JSONArray array1, JSONArray array2) {
        boolean result = false;
        for(int i = 0; i < array1.length(); i++) {
            for(int j = 0; j < array2.length(); j++) {
                try {
                    if(array1.getString(i).equalsIgnoreCase(array2.getString(j))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Splits the line on || and treats the parts as alternatives: the first comparison part that
     * holds gives EQUALIF, and NOTEQUALIF comes back only when none hold. A part with neither ==
     * nor != ends evaluation at once as an action: #endif, hide(), show() or gotopage, otherwise
     * RETURN if it contains return and ENDIF if not. Example: in #if platform == ios || platform
     * == android, the second part resolves both sides to android and returns EQUALIF.
     */
    public static RuleResult evaluateCondition(Context context, String str, ResultListener listener) {
        byte equal = 0;

        str = str.replace("\r", "");

        String[] components = str.split("\\|\\|");

        for(int i = 0; i < components.length; i++) {
            str = components[i];
            // == is tested first, so a part containing both operators is treated as an equality.
            if(str.contains("==")) {
                equal = 1;
            } else if(str.contains("!=")) {
                equal = 0;
            } else {
                if(str.toLowerCase().startsWith("#endif")) {
                    return RuleResult.ENDIF;
                } else if(str.toLowerCase().contains("hide()")) {
                    return RuleResult.HIDE;
                } else if(str.toLowerCase().contains("show()")) {
                    return RuleResult.SHOW;
                } else if (str.toLowerCase().startsWith("gotopage")) {
                    // gotoPage(2, 5) becomes 2,5 and calls onGoToPage(2, 5); without exactly two
                    // integer parameters, the listener is not called but GOTOPAGE is still
                    // returned.
                    String[] params = str.toLowerCase().replace("gotopage", "").replace("(", "").replace(")", "").replace(" ", "").split(",");
                    if (listener != null && params.length == 2) {
                        try {
                            listener.onGoToPage(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return RuleResult.GOTOPAGE;
                }
                return str.toLowerCase().contains("return") ? RuleResult.RETURN : RuleResult.ENDIF;
            }

            boolean ret = str.toLowerCase().contains("return");

            int idx = 0;
            if (equal > 0) { idx = str.indexOf("=="); } else { idx = str.indexOf("!="); }

            String keyStr = null;
            String valueStr = null;
            // #if is stripped from the left side so the same code handles the opening part and any
            // later || parts.
            keyStr = str.substring(0, idx).replace("#if", "").trim();
            valueStr = str.substring(idx + 2).trim();

            String key = resolveValue(context, keyStr);

            String value = resolveValue(context, valueStr);

            // A value that parses as a JSON array, such as a profile value holding ["a","b"], is
            // compared element by element; anything else becomes a one-element array.
            JSONArray keyArray = null;
            try {
                keyArray = new JSONArray(key);
            } catch (JSONException e) {
                keyArray = new JSONArray();
                keyArray.put(key);
            }

            JSONArray valueArray = null;
            try {
                valueArray = new JSONArray(value);
            } catch (JSONException e) {
                valueArray = new JSONArray();
                valueArray.put(value);
            }

            if(equal > 0) {
                // A comparison containing return yields RETURN before its values are compared.
                if(ret) { return RuleResult.RETURN; }
                if(anyEqual(keyArray, valueArray)) {
                    return RuleResult.EQUALIF;
                }
            } else {
                if(ret) { return RuleResult.RETURN; }
                if(anyNotEqual(keyArray, valueArray)) {
                    return RuleResult.EQUALIF;
                }
            }
        }

        return RuleResult.NOTEQUALIF;
    }


    /**
     * {d} is replaced by the profile id first; every other {key} is resolved with resolveValue and
     * URL-encoded as UTF-8, so id={profile.profileId}&os={platform} ends with os=android. Text
     * without { is returned untouched.
     */
    public static String expandPlaceholders(Context context, String text) {
        if(text.contains("{")) {
            text = text.replace("{d}", SessionStore.getProfileId(context));
            String current = "";
            List<String> array = new ArrayList<>();
            boolean isVariable = false;
            for(int i = 0; i < text.length(); i++) {
                if(isVariable) {
                    if(text.charAt(i) == '}') {
                        current = current + '}';
                        array.add(current);
                        current = "";
                        isVariable = false;
                    } else {
                        current = current + text.charAt(i);
                    }
                }
                // A { always starts a new token, even inside an open one, so {a{b} yields only
                // {b}; an unclosed { at the end adds nothing.
                if(text.charAt(i) == '{') {
                    current = "{";
                    isVariable = true;
                }
            }
            for(int j = 0; j < array.size(); j++) {
                String key = array.get(j);
                // Strips the braces: {platform}, ten characters, becomes platform.
                key = key.substring(1).substring(0, key.length() - 2);
                // If resolving or encoding throws, that token stays in the text unchanged.
                try {
                    text = text.replace(array.get(j), URLEncoder.encode(resolveValue(context, key), "UTF-8"));
                } catch (Exception e) {

                }
            }
        }
        return text;
    }

    /**
     * True when any pair of elements differs ignoring case, so ["a","b"] != a holds because b
     * differs from a; empty arrays give false.
     */
    public static boolean anyNotEqual(JSONArray array1, JSONArray array2) {
        boolean result = false;
        for(int i = 0; i < array1.length(); i++) {
            for(int j = 0; j < array2.length(); j++) {
                try {
                    if(!array1.getString(i).equalsIgnoreCase(array2.getString(j))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
