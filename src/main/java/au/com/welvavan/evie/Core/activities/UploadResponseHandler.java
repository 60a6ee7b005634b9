package au.com.welvavan.evie.Core.activities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

/**
 * Hands the server's answer to a web page's upload, or "" when there is none, to the page's
 * callback function.
 */
class UploadResponseHandler extends AsyncHttpResponseHandler {

    final WebContentScreen screen;
    final String callback;

    UploadResponseHandler(WebContentScreen theScreen, String theCallback) {
        screen = theScreen;
        callback = theCallback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        screen.runCallback(callback, new String(body, StandardCharsets.UTF_8));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        // A failure still calls the page's function, with the error body as UTF-8 text or "" when
        // none came; the status code is not passed on.
        screen.runCallback(callback, body == null ? "" : new String(body, StandardCharsets.UTF_8));
    }
}
