/*
 * Downloads one item on a background thread into a temp_ file in the storage dir, then renames it
 * to the final name, so a half-written file never carries that name. A final file that already
 * exists counts as success without any fetch. A non-200 status, any exception or a failed rename
 * reports failure, and each path reports its outcome through notifyResult.
 */
package au.com.welvavan.evie.Models.tasks;

import au.com.welvavan.evie.Models.DeviceUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class DownloadRunnable implements java.lang.Runnable {
    final DownloadItem item;

    DownloadRunnable(DownloadItem item) {
        this.item = item;
    }

    public void run() {
        try {
            final File dir = DeviceUtils.getStorageDir(item.queue.getContext());

            // Don't download an existing file
            File outputFile = new File(dir, item.fileName);
            if (outputFile.exists()) {
                item.notifyResult(true);
                return;
            }

            // Deletes a temp file left by an earlier failed attempt before writing again.
            File tempFile = new File(dir, "temp_" + item.fileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            URL url;
            // The .gz suffix is added only to the URL; the local file keeps fileName.
            if (item.useGzip) {
                url = new URL(item.baseUrl + item.fileName + ".gz");
            }
            else {
                url = new URL(item.baseUrl + item.fileName);
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // The body is closed before returning so the response does not stay open.
            if (response.code() != 200) {
                response.body().close();
                item.notifyResult(false);
                return;
            }

            InputStream inputStream = response.body().byteStream();

            BufferedInputStream input = new BufferedInputStream(inputStream);
            OutputStream output = new FileOutputStream(tempFile);

            byte data[] = new byte[1024];

            long total = 0, count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, (int) count);
            }

            output.flush();
            output.close();
            input.close();

            // If the rename fails, control falls through to the failure report; the temp file left
            // behind is deleted on the next attempt.
            if (tempFile.renameTo(new File(dir, item.fileName))) {
                item.notifyResult(true);
                return;
            }
        } catch (Exception e) { }
        item.notifyResult(false);
    }
}
