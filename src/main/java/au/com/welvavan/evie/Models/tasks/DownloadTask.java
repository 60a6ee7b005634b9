/*
 * Downloads one file, named by the first execute argument, from ApiEndpoints.filesUrl into the
 * storage dir while driving an ANProgressLoadingView. onPreExecute starts the view, progress
 * percentages update it on the UI thread, and onPostExecute stops it before reporting the result
 * to the subclass. Data goes to a temp_ file, which is renamed to the final name only when at
 * least the advertised number of bytes arrived. A short file is deleted, and any exception yields
 * false.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    Context context;
    ANProgressLoadingView progressView;

    public DownloadTask(Context context, ANProgressLoadingView progressView) {
        super();
        this.context = context;
        this.progressView = progressView;
    }
    protected Boolean downloadFile(String... params) {
        try {
            final File dir = DeviceUtils.getStorageDir(context);
            String file = params[0];
            File tempFile = new File(dir, "temp_" + file);

            Logger.debug(tempFile.getAbsolutePath());

            AppConfig.getInstance(context);
            URL url = new URL(ApiEndpoints.filesUrl + file);
            // The length comes from this connection; the body is read through url.openStream,
            // which opens another connection.
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(tempFile);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (fileLength > 0) {
                    // For example, 250 of 1000 bytes publishes 25. The long arithmetic keeps total
                    // * 100 from overflowing, and an unknown length (-1) publishes nothing.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // For example, 900 of 1000 bytes deletes the temp file and returns false. With an
            // unknown length of -1, any download passes.
            if (total >= fileLength) {
                return tempFile.renameTo(new File(dir, file));
            }
            tempFile.delete();
        } catch (Exception e){
            Log.i("APPLOG", e.getMessage());
        }
        return false;
    }

    protected void onDownloadResult(Boolean flag) {
        progressView.setRunning(false);
        onFinished(flag);
    }

    public abstract void onFinished(boolean successful);

    protected void updateProgress(Integer... values) {
        // values[0] is the percentage published during the download, from 0 to 100.
        progressView.setCurrent(values[0]);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressView.setRunning(true);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
