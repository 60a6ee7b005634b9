package au.com.welvavan.evie.Models;

import org.json.JSONObject;

/**
 * Sends one hit report for ErrorHandler.report; the answer is ignored.
 */
class HitReportRunnable implements Runnable {

    private final JSONObject body;
    private final String url;

    HitReportRunnable(JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    @Override
    public void run() {
        // This runs on the thread that ErrorHandler.report starts, and the result of postJson is
        // dropped.
        DeviceUtils.postJson(body, url);
    }
}
