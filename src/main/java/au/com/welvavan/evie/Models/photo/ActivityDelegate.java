/*
 * Lets a host activity get a photo from the camera or from a picked gallery image, optionally
 * cropped to a square, and passes the result to a DelegateCallback. showChooser offers both
 * options, and the chosen path creates an empty JPEG (photoFile) in the app's files directory. It
 * then launches an external activity with a request code that records the source and the crop
 * choice. The host must forward its onActivityResult and onRequestPermissionsResult calls here, so
 * the matching branch can fill, move or crop photoFile. photoFile and fileBaseName are mutable
 * state shared across these steps, so a second capture started before the first result arrives
 * replaces photoFile.
 */
package au.com.welvavan.evie.Models.photo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import au.com.welvavan.evie.Views.MessageDialog;
import au.gov.qld.qfes.cgesdeploy.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Random;

public class ActivityDelegate {

    /**
     * Crop output size in pixels passed to the cropper; 350 by 350 unless changed by setOutputSize
     * and restored by resetOutputSize.
     */
    private int outputX;
    private int outputY;
    private boolean cropEnabled;
    /**
     * When true, camera results are moved from the files directory to the cache directory before
     * use; gallery results never are.
     */
    private boolean copyToCacheEnabled;
    /**
     * Name of the photo file without the .jpg extension, used for both the files-directory copy
     * and the cache-directory copy.
     */
    private String fileBaseName;
    private boolean randomFileName;
    private DelegateCallback callback;
    private MessageDialog dialog;
    private String title;
    private String message;

    /**
     * Target file for the current capture; createTempFile creates it and copyToCache points it at
     * the cache copy.
     */
    private File photoFile;

    /**
     * Package-private so PermissionListener can request the camera permission against the same
     * activity.
     */
    Activity activity;

    public ActivityDelegate(Activity activity, DelegateCallback callback) {
        this.cropEnabled = false;
        this.fileBaseName = "tempfile";
        this.outputX = 350;
        this.outputY = 350;
        this.randomFileName = false;
        this.copyToCacheEnabled = true;
        this.title = "Upload Image";
        this.message = "Would you like to select an existing image from your gallery or take a new photo?";
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream (-1); it neither flushes nor
     * closes either stream, so callers close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Gives the cropper photoFile's path with a 1:1 aspect and the current output size; request
     * code 5 routes its result back to the crop branch of onActivityResult.
     */
    private void startCrop() {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", photoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        activity.startActivityForResult(intent, 5);
    }

    public void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no installed app handles image capture, the method returns silently and no result
        // ever arrives.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                // photoFile must exist before its content URI is given to the camera app; if
                // creating it fails, nothing is launched.
                createTempFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // A FileProvider content URI lets another app write to this private file; the
            // authority string must match the provider declared for this app.
            Uri outUri = FileProvider.getUriForFile(activity, "au.gov.qld.qfes.cgesdeploy", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            // Request code 1 leads to cropping afterwards, 2 to returning the photo directly.
            activity.startActivityForResult(takePictureIntent, (cropEnabled ? 1 : 2));
        }
    }

    public void setOutputSize(int width, int height) {
        outputX = width;
        outputY = height;
    }

    /**
     * Request codes 1 to 4 come from launchCamera and launchGallery and 5 from startCrop; any
     * other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // Take Photo (while editing)
                // The move to the cache happens before startCrop, so the cropper receives the
                // cache path.
                if (copyToCacheEnabled) { copyToCache(); }
                startCrop();
                break;
            case 2: // Take Photo (without editing)
                if (copyToCacheEnabled) { copyToCache(); }

                try {
                    callback.onUriReady(Uri.fromFile(photoFile));
                } catch (Exception e) {
                    Log.e("PHOTO", "Error while processing Image Uri", e);
                }

                break;
            case 3: { // Pick Photo (while editing)
                try {
                    // The picked content is copied into photoFile so the cropper can work on a
                    // local path; a null data intent throws here, and the catch below logs it, so
                    // no crop starts.
                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());

                    FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCrop();
                } catch (Exception e) {
                    Log.e("PHOTO", "Error while creating temp file", e);
                }
                break;
            }
            case 4: // Pick Photo (without editing)
                try {
                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());

                    FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();

                    // Gallery results stay in the files directory even when copyToCacheEnabled is
                    // set.
                    callback.onUriReady(Uri.fromFile(photoFile));

                } catch (Exception e) {
                    Log.e("PHOTO", "Error while creating temp file", e);
                }
                break;
            case 5:
                // Only a crop that returns an image-path extra delivers a result; the bitmap is
                // decoded from photoFile, the same path the cropper was given, and onBitmapReady
                // fires before onUriReady.
                String path = data != null ? data.getStringExtra("image-path") : null;
                if (path != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
                    callback.onBitmapReady(bitmap);
                    callback.onUriReady(Uri.fromFile(photoFile));
                }
                break;
        }
    }

    /**
     * Code 23 matches both camera permission requests; a grant goes straight on to launchCamera,
     * while a denial is only logged.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 23: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PERMISSIONS", "Camera permission granted");
                    launchCamera();
                } else {
                    Log.i("PERMISSIONS", "Camera permission denied");
                }
                break;
            }
        }
    }

    public void setCallback(DelegateCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * The empty target is created first because the result branches copy the picked stream into
     * photoFile; request code 3 then crops and 4 returns directly.
     */
    public void launchGallery() {
        try {
            createTempFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, (cropEnabled ? 3 : 4));
    }

    public void setRandomFileName(boolean randomFileName) {
        this.randomFileName = randomFileName;
    }

    /**
     * Each button's listener calls back into onCameraOption or onGalleryOption, which dismiss this
     * dialog before continuing.
     */
    public void showChooser() {

        dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Take Photo",  new TakePhotoListener(this));
        dialog.setNegativeButton("Open Gallery", new GalleryListener(this));
        dialog.show();
    }

    public void setCopyToCacheEnabled(boolean copyToCacheEnabled) {
        this.copyToCacheEnabled = copyToCacheEnabled;
    }

    public void onGalleryOption() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        launchGallery();
    }

    public void onCameraOption() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Without the camera permission, this either shows an explanation whose yes button asks
        // again through PermissionListener or asks directly; the answer arrives in
        // onRequestPermissionsResult with code 23.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_camera)
                        .setPositiveButton(R.string.permission_yes, new PermissionListener(this))
                        .setNegativeButton(R.string.permission_no, null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.CAMERA }, 23);
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Each call appends a random number from 0 to 999999 to the current fileBaseName, so tempfile
     * becomes, for example, tempfile482913, and a second call lengthens that name again.
     */
    public void generateRandomName() {
        Random rand = new Random();
        int index = 0;
        File tempPhotoFile = null;
        do {
            fileBaseName = fileBaseName + String.valueOf(rand.nextInt(1000000));
            index++;
        } while (tempPhotoFile != null && tempPhotoFile.exists() && index < 1000);
    }

    /**
     * Uses fileBaseName plus .jpg in the files directory, with a new random suffix first when
     * randomFileName is set.
     */
    public void createTempFile() throws IOException {
        if (randomFileName) {
            generateRandomName();
        }

        File storageDir = activity.getFilesDir();
        photoFile = new File(storageDir, fileBaseName + ".jpg");

        // Deleting and then opening with openFileOutput leaves an empty private file at the same
        // location, which discards any earlier photo of that name.
        photoFile.delete();
        activity.openFileOutput(fileBaseName + ".jpg", Context.MODE_PRIVATE).close();

        photoFile = new File(storageDir, fileBaseName + ".jpg");
    }

    /**
     * Copies photoFile into the cache directory under the same name, deletes the original and
     * points photoFile at the copy; if opening or copying throws, photoFile keeps pointing at the
     * original.
     */
    public void copyToCache() {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            File cacheFile = new File(activity.getCacheDir(), fileBaseName + ".jpg");
            inChannel = new FileInputStream(photoFile).getChannel();
            outChannel = new FileOutputStream(cacheFile).getChannel();
            // transferTo copies the full file length, starting at offset 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();

            photoFile.delete();
            photoFile = new File(activity.getCacheDir(), fileBaseName + ".jpg");

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    public void resetOutputSize() {
        outputX = 350;
        outputY = 350;
    }

}
