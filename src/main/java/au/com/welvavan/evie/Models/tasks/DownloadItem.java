/*
 * One file to fetch for a DownloadQueue. start runs a DownloadRunnable on a new thread, and
 * notifyResult posts the outcome to the main looper, so the queue's onItemFinished runs on the
 * main thread. fileName is both the path appended to baseUrl and the local file name.
 */
package au.com.welvavan.evie.Models.tasks;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

public class DownloadItem {
    public boolean done = false;
    public boolean useGzip = false;
    public DownloadQueue queue;
    public String fileName;
    public String baseUrl;

    public DownloadItem(DownloadQueue queue, String source, String baseUrl) {
        this.queue = queue;
        this.fileName = source;
        this.baseUrl = baseUrl;
    }

    final void notifyResult(final boolean success) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DownloadResultRunnable(this, success));
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void start() {
        new Thread(new DownloadRunnable(this)).start();
    }
}
