package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.ANProgressLoadingView;

/**
 * Downloads a page's file, showing its progress in the row's progress view, then opens it.
 */
class DownloadClickListener implements View.OnClickListener {

    final CoreLayoutFragment screen;
    final String fileName;
    final ANProgressLoadingView progress;

    DownloadClickListener(CoreLayoutFragment theScreen, String theFileName, ANProgressLoadingView theProgress) {
        screen = theScreen;
        fileName = theFileName;
        progress = theProgress;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts a new task. The file name is given to both the constructor and execute.
        new FileDownloadTask(screen, progress, fileName).execute(fileName);
    }
}
