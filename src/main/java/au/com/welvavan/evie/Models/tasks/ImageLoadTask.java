/*
 * Downloads one image into the app's cache directory in the background, decodes the saved file,
 * and on the UI thread puts the bitmap into the given ImageView, cropped circular when requested.
 * A failed download leaves the view unchanged.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.ApiEndpoints;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private File cacheDir;
    private String fileName;
    private String baseUrl;
    private ImageView imageView;
    private boolean roundCorners;

    /**
     * Uses the given base URL; roundCorners stays false, so the image is shown uncropped.
     */
    public ImageLoadTask(Context context, ImageView imageView, String fileName, String baseUrl) {
        this.imageView = imageView;
        this.fileName = fileName;
        this.baseUrl = baseUrl;
        cacheDir = DeviceUtils.getCacheDirectory(context);
    }

    /**
     * Downloads an image from the default image base URL into the cache directory.
     */
    public ImageLoadTask(Context context, ImageView imageView, String url, boolean circular) {
        this.imageView = imageView;
        this.fileName = url;
        this.roundCorners = circular;
        this.baseUrl = ApiEndpoints.imageBaseUrl;
        cacheDir = DeviceUtils.getCacheDirectory(context);
    }

    /**
     * fileName is both the cache file name and the URL suffix, e.g. a base ending in "/img/" plus
     * "a.png" fetches ".../img/a.png" and writes cacheDir/a.png. Any existing file of that name is
     * overwritten and is not read first.
     */
    protected Bitmap downloadBitmap(Void... inp) {

        Bitmap img = null;
        File outputFile;
        OutputStream output;
        InputStream input;
        URLConnection connection;

        try {

            outputFile = new File(cacheDir, fileName);

            // Open a connection to the URL
            connection = new URL(baseUrl + fileName).openConnection();
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(outputFile);

            try {
                int read = 0;
                while ((read = input.read()) != -1) {
                    output.write(read);
                }
                input.close();
                output.flush();
                output.close();
            } catch (IOException e) {
                // The part read is not kept, so no broken image is decoded or cached.
                output.close();
                outputFile.delete();
                input.close();
                Log.i("WELVAVAN", e.getMessage());
            }

            // Use the contents of the file
            img = BitmapFactory.decodeFile(outputFile.getPath());

        } catch (Exception e) {
            // Connection and file errors end up here, and the result stays null.
            Log.i("WELVAVAN", "getBitmap: " + e.getMessage());
        }
        return img;
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap or view leaves the view untouched.
        if (bitmap == null || imageView == null) {
        } else {
            if (roundCorners) {
                BitmapUtils.setCircularBitmap(imageView, bitmap);
            } else {
                BitmapUtils.setBitmap(imageView, bitmap);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... inp) {
        return downloadBitmap(inp);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

}
