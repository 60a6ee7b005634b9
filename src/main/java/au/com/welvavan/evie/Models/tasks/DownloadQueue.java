/*
 * Runs a batch of DownloadItems with at most `concurrency` downloads in flight, reporting progress
 * and completion to the subclass. Items are enqueued first; then start fixes the total and fills
 * the active slots. Each finished item leaves the active list and either starts the next pending
 * item or, when both lists are empty, ends the batch. Pending items sit on a Stack, so they start
 * in the reverse order of enqueuing. Failures are logged but still count as completed.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.SystemClock;

import au.com.welvavan.evie.Models.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public abstract class DownloadQueue {

    private Context context;
    private Stack<DownloadItem> pendingQueue;
    private ArrayList<DownloadItem> activeQueue;
    private int total;
    private int completed = 0;
    private long startTime;

    public int concurrency = 4;

    public abstract void onProgress(int completed, int total);
    public abstract void onAllDownloaded();

    public DownloadQueue(Context context) {
        this.context = context;
        pendingQueue = new Stack<DownloadItem>();
        activeQueue = new ArrayList<DownloadItem>();
    }

    public void onItemFinished(DownloadItem item, boolean success) {

        // Failed items count here too, so progress always reaches the total.
        completed++;

        activeQueue.remove(item);
        onProgress(completed, total);

        if (!success) {
            Logger.info("Error downloading %s", item.fileName);
        }
        // For example, with 10 items and a concurrency of 4, each finish starts one more item, and
        // onAllDownloaded fires after the tenth finish.
        if (pendingQueue.size() == 0 && activeQueue.size() == 0) {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            Logger.info(String.format(Locale.ENGLISH, "Downloaded in %.2f Seconds", elapsed / 1000.0f));
            onAllDownloaded();
        } else {
            startNext();
        }
    }

    public void enqueue(String baseUrl, String fileName) {
        DownloadItem item = new DownloadItem(this, fileName, baseUrl);
        pendingQueue.add(item);
    }

    public int pendingCount() {
        return pendingQueue.size();
    }

    public void enqueueGzip(String baseUrl, String fileName) {
        DownloadItem item = new DownloadItem(this, fileName, baseUrl);
        item.useGzip = true;
        pendingQueue.add(item);
    }

    public Context getContext() {
        return context;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        // If nothing was enqueued, onProgress(0, 0) is sent and no item ever finishes, so
        // onAllDownloaded is not called.
        total = pendingQueue.size();
        onProgress(completed, total);
        startNext();
    }

    public void startNext() {
        // A concurrency of 0 or less starts nothing.
        while (activeQueue.size() < concurrency) {
            if (pendingQueue.size() > 0) {
                DownloadItem item = pendingQueue.pop();
                // Results are posted to the main looper, so when this runs on the main thread, the
                // item is already in activeQueue before its onItemFinished can run.
                item.start();
                activeQueue.add(item);
            }
            else {
                return;
            }
        }
    }

}
