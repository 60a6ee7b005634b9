/*
 * Sends a JSONObject's entries as form fields through one shared AsyncHttpClient, and the caller's
 * handler receives the response. Uri values are passed to ImageResizer.resize with 1024, 1024 and
 * 0, and the bytes are attached as a file named key.jpg. Strings are added as they are, and any
 * other value by toString. A value that fails to resize or read is left out, while the other
 * fields are still sent.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.net.Uri;

import au.com.welvavan.evie.Models.ImageResizer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {
    /**
     * One static client is shared by every call.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static void postForm(Context context, String url, JSONObject parameters, ResponseHandlerInterface handler) {
        RequestParams requestParams = new RequestParams();

        Iterator<String> keyIter = parameters.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            try {
                Object value = parameters.get(key);
                if (value instanceof Uri) {
                    try {
                        byte[] imageBytes = ImageResizer.resize(context, (Uri)value, 1024, 1024, 0);
                        requestParams.put(key, new ByteArrayInputStream(imageBytes), key.concat(".jpg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (value instanceof String) {
                    requestParams.add(key, (String)value);
                } else {
                    // Numbers and booleans become their text form; JSONObject.NULL becomes the
                    // string "null".
                    requestParams.add(key, value.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        httpClient.post(url, requestParams, handler);
    }

}
