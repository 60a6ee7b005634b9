package au.com.welvavan.evie.SharedUI;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Hands the server's answer to a posted status, or null when there is none, to
 * PostStatusActivity.
 */
class StatusPostHandler extends AsyncHttpResponseHandler {

    final PostStatusActivity owner;

    StatusPostHandler(PostStatusActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        owner.onPosted(body);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        // Failures go to the same method. onPosted reads any error body and, without a response
        // field of 200, shows the not-posted message and keeps the text.
        owner.onPosted(body);
    }
}
