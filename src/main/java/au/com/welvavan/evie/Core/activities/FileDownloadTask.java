/*
 * Once the DownloadTask reports its outcome, opens the file through a FileProvider content URI
 * with a view intent, using the MIME type the content resolver gives. A failed download, or a
 * device with no viewer, shows a short toast instead.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.tasks.DownloadTask;

/**
 * A page's file download: the file that arrived opens in the app that views its type; one that
 * did not is reported.
 */
class FileDownloadTask extends DownloadTask {

    final CoreLayoutFragment screen;
    final String fileName;

    FileDownloadTask(CoreLayoutFragment theScreen, ANProgressLoadingView progress, String theFileName) {
        super(theScreen.getActivity(), progress);
        screen = theScreen;
        fileName = theFileName;
    }

    @Override
    public void onFinished(boolean successful) {
        // The fragment may have left its activity during the download, in which case nothing is
        // shown.
        if (!screen.isAdded()) {
            return;
        }
        Activity activity = screen.getActivity();
        if (!successful) {
            Toast.makeText(activity, "The file could not be downloaded.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The provider authority is the package name, and the file is the one DeviceUtils resolves
        // for the name that was downloaded.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), DeviceUtils.getFile(activity, fileName));
        try {
            // Read permission on the URI is granted so that the viewer can open it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, activity.getContentResolver().getType(uri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can open " + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
