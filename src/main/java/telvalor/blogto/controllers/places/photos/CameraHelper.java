/*
 * Starts the system camera and later gives a Uri for the captured picture, and separately turns
 * any readable image Uri into Base64 JPEG text. When the manufacturer matches the SAMSUNG
 * constant, the camera gets no output target and the picture is found afterwards as the newest
 * media store entry. On other devices the camera writes to a FileProvider Uri for a file in the
 * app's external pictures directory.
 */
package telvalor.blogto.controllers.places.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import telvalor.blogto.BlogTOApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helper whose fields carry state from launching the camera to reading its result.
 * dispatchTakePictureIntent sets mUri, and getCameraImageUri reads it, so dispatch must run first.
 * The Uri is also kept in the app's preferences, for a result delivered to a new process after the
 * system ended the app while the camera was open.
 */
public class CameraHelper {

    // request code for the camera activity result
    public static final int REQUEST_TAKE_PHOTO = 2000;
    private static final String SAMSUNG = "samsung";
    /**
     * Preferences key for the FileProvider Uri string, which is read back when mUri is null.
     */
    private static final String CAMERA_IMAGE_URI = "kCameraImageUri";
    /**
     * Case-sensitive substring match against SAMSUNG; it is refreshed at dispatch so that
     * getCameraImageUri takes the same branch that launched the camera.
     */
    private static String deviceManufacturer = Build.MANUFACTURER;

    private static Uri mUri;
    public static String mCurrentPhotoPath;

    public static void dispatchTakePictureIntent(Activity activity) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        deviceManufacturer = Build.MANUFACTURER;

        // This branch prepares no file and sets no EXTRA_OUTPUT, so mUri is filled in only later
        // by getCameraImageUri.
        if (deviceManufacturer.contains(SAMSUNG)) {
            activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } else {
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

                File photoFile = null;
                try {
                    photoFile = createImageFile(activity);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }

                // If creating the file failed, photoFile is null and the camera is not started.
                if (photoFile != null) {
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider", or getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile);

                    mUri = photoURI;
                    BlogTOApplication.getGlobalPreferences().edit().putString(CAMERA_IMAGE_URI, photoURI.toString()).apply();

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Only builds the File object; the camera app writes the file itself. The name is "JPEG_", a
     * timestamp to the second and "_.jpg", so it is unique only per second, and mCurrentPhotoPath
     * gets the same path with a "file:" prefix.
     */
    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName + ".jpg");

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    /**
     * Call this after the camera returns. On the SAMSUNG branch it takes the newest mini
     * thumbnail, ordered by _id descending (the thumbnail table also has that column), and builds
     * the full-size image Uri from its IMAGE_ID; an id of 57 gives the external images Uri ending
     * in "/57". Elsewhere it returns the Uri set at dispatch, restored from preferences after a
     * process restart.
     */
    public static Uri getCameraImageUri(Activity context) {

        if (deviceManufacturer.contains(SAMSUNG)) {

            Uri uriLargeImage;
            String[] projectionPhotos = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.DATA};
            String selectionPhotos = MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND;
            String orderPhotos = MediaStore.Images.Media._ID + " DESC";

            Cursor myCursor = context.managedQuery(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projectionPhotos, selectionPhotos, null, orderPhotos);
            long imageId;
            long thumbnailImageId;
            try {
                myCursor.moveToFirst();
                imageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
                thumbnailImageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
            } finally {
                myCursor.close();
            }

            String[] projectionPhoto = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            String orderPhoto = MediaStore.Images.Media._ID + " DESC";

            myCursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhoto, null, null, orderPhoto);

            try {
                myCursor.moveToFirst();
                myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            } finally {
                myCursor.close();
            }

            uriLargeImage = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));

            Uri.withAppendedPath(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    String.valueOf(thumbnailImageId));

            mUri = uriLargeImage;
        } else if (mUri == null) {
            mUri = Uri.parse(BlogTOApplication.getGlobalPreferences().getString(CAMERA_IMAGE_URI, ""));
        }
        return mUri;
    }

    /**
     * Decodes the full image, re-encodes it as JPEG at quality 80 and Base64-encodes the bytes;
     * Base64.DEFAULT breaks the output into lines. Returns null when the Uri cannot be opened.
     */
    public static String getBase64Image(Uri path, Context context) {

        String resultImage = null;
        try {
            Bitmap bm = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(path));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] byteArrayImage = baos.toByteArray();

            resultImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return resultImage;
    }
}
