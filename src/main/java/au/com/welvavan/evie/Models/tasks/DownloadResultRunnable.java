/*
 * Carries one item's outcome to the main thread and reports it there to the item's queue.
 */
package au.com.welvavan.evie.Models.tasks;

class DownloadResultRunnable implements Runnable {
    final DownloadItem item;
    final boolean success;
    DownloadResultRunnable(DownloadItem item, boolean success) {
        this.item = item;
        this.success = success;
    }
    public void run() {
        item.queue.onItemFinished(item, success);
    }
}
