package au.com.welvavan.evie.Core.activities;

import android.net.Uri;
import android.os.Bundle;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.tasks.ImageUploader;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * A web page in the page stack: the server page at the path that its module's value PAGE_PATH
 * holds, the web profile of the public profile id in the arguments' "itemId" (content 125), or a
 * page of its own URL under a title. Server pages get the app's URL parameters, so that they know
 * who is logged in. A page's upload request picks a photo and posts it to the request's "url";
 * the page's function named by "callback" then gets the server's answer.
 */
public class WebContentScreen extends WebViewScreen {

    /** The module value that holds the server path of a web page, e.g. "web/pages/briefing". */
    public static final int PAGE_PATH = 140;

    /** The page's own URL (with its title); null for a module's page or a profile. */
    public String url;
    public String title;
    /** The page's last upload request. */
    JSONObject upload;

    @Override
    public void loadPage() {
        String page = url;
        // Only pages without their own URL get the app's URL parameters; an own URL loads exactly
        // as given.
        if (page == null) {
            Bundle arguments = getArguments();
            String itemId = arguments == null ? null : arguments.getString("itemId");
            // An itemId wins over the module's path. E.g. the path "web/pages/briefing" loads
            // baseUrl + "web/pages/briefing?deviceId=…&projectId=…".
            page = (itemId != null ? ApiEndpoints.PROFILE_PATH + itemId : ApiEndpoints.baseUrl
                    + AppConfig.getInstance(getActivity()).getValue(template.id, moduleId, PAGE_PATH))
                    + "?" + AppConfig.getUrlParameters(getActivity());
        }
        webView.loadUrl(page);
    }

    @Override
    protected void addSubheaderSection() {
        if (title == null) {
            super.addSubheaderSection();
        } else {
            addSubheader(title);
        }
    }

    @Override
    public void onUpload(JSONObject request) {
        // Kept for sendPhoto, which runs after the chooser returns; a newer request before then
        // replaces it.
        upload = request;
        getNavigationHost().getDelegate(new UploadPhotoCallback(this)).showChooser();
    }

    /** Posts the photo, with the app's request fields, to the upload request's server path. */
    void sendPhoto(Uri photo) {
        RequestParams params = new RequestParams();
        JSONObject fields = AppConfig.buildRequest(getActivity());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, fields.optString(key));
        }
        // The "url" path is relative to the server root; a request without "url" or "callback"
        // uses "" for it.
        ImageUploader.uploadImage(getActivity(), ApiEndpoints.baseUrl + upload.optString("url"), photo, params,
                0, 1024, 1024, new UploadResponseHandler(this, upload.optString("callback")));
    }
}
