/*
 * Receives the result of a map download; ok is false on failure.
 */
package au.com.welvavan.wayfinding.route;

public interface DownloadCallback {
    public void onDownloaded(boolean ok);
}
