package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.tasks.ImageLoadTask;

/**
 * Loads a server photo into a page header through ImageLoadTask.
 */
public class PhotoLoadTask extends ImageLoadTask {

    public PhotoLoadTask(Context context, String baseUrl, String fileName, ScalableImageView imageView, boolean circular) {
        super(context, imageView, fileName, baseUrl);
    }
}
