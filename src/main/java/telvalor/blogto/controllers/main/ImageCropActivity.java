/*
 * Lets the user pick an image from the gallery, crop it and hand it back in one of two forms,
 * chosen by the KEY_IMAGE_FORMAT extra. onCreate may launch the picker, onActivityResult loads the
 * picked image into the crop view, and the checkmark button starts an async crop that ends in
 * onCropImageComplete. In Base64 form the crop is encoded off the main thread, saved as the local
 * user's avatar and sent to the server before the screen closes. In URI form it is written as a
 * PNG to the cache folder and its file URI is returned.
 */
package telvalor.blogto.controllers.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.User;
import telvalor.blogto.services.UserServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnCropImageCompleteListener {

    private static final String TAG = ImageCropActivity.class.getSimpleName();

    public static final String KEY_LAUNCH_GALLERY = "kLaunchGallery";
    public static final String KEY_IMAGE_FORMAT = "kImageFormat";
    /**
     * The two request-code constants also serve as the format values that callers pass in
     * KEY_IMAGE_FORMAT and that are compared against mImageFormat.
     */
    public static final int KEY_RETURN_CROPPED_BASE64_IMAGE_REQUEST_CODE = 2000;
    public static final int KEY_RETURN_CROPPED_URI_REQUEST_CODE = 2100;

    private static final int PICK_IMAGE = 1000;

    private CropImageView mCropImageView;
    private CheckmarkButton mSelectButton;
    /**
     * Stays 0 when no format is supplied. No branch in onCropImageComplete matches 0, so cropping
     * then does nothing and the screen stays open.
     */
    private int mImageFormat;
    private String mBase64Image;
    private Bitmap mCroppedBitmap;
    private Uri mCroppedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCropImageView = (CropImageView) findViewById(R.id.ivCrop);
        mSelectButton = (CheckmarkButton) findViewById(R.id.btnSelector);
        mSelectButton.setOnItemClickListener(onImageSelected);

        mCropImageView.setOnCropImageCompleteListener(this);

        cropImageSettings();

        // With no extras, the gallery is not opened and mImageFormat keeps its default of 0.
        if(getIntent().getExtras() != null) {
            boolean launchGallery = getIntent().getExtras().getBoolean(KEY_LAUNCH_GALLERY);
            if(launchGallery) {
                dispacthGalleryIntent();
            }

            // getInt returns 0 when the key is missing.
            mImageFormat = getIntent().getExtras().getInt(KEY_IMAGE_FORMAT);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected int getOptionsMenu() {
        return 0;
    }

    private void cropImageSettings() {
        mCropImageView.setAutoZoomEnabled(false);
        mCropImageView.setGuidelines(CropImageView.Guidelines.OFF);
    }

    CheckmarkButton.OnItemClickListener onImageSelected = new CheckmarkButton.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            selectImage();
        }
    };

    /**
     * Dispatches the pick from gallery intent.
     *
     */
    private void dispacthGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Gets the cropped image and listener returns the result
     *
     */
    private void selectImage() {
        // The result arrives later in onCropImageComplete, through the listener set in onCreate.
        mCropImageView.getCroppedImageAsync();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the picker is cancelled, nothing is loaded and the crop view stays empty.
        if(resultCode == RESULT_CANCELED) {// Cancelled
        }
        else {
            switch(requestCode) {
                case PICK_IMAGE:
                    // Loads the picked content URI into the crop view asynchronously.
                    mCropImageView.setImageUriAsync(data.getData());
                    break;
                default: break;
            }
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

        if(result.isSuccessful()) {
            // A failed crop, or a format that matches neither constant, leaves the screen as it
            // is.
            if(mImageFormat == KEY_RETURN_CROPPED_BASE64_IMAGE_REQUEST_CODE) {
                mCroppedBitmap = result.getBitmap();
                new ProcessCroppedImage().execute(mCroppedBitmap);
            } else if(mImageFormat == KEY_RETURN_CROPPED_URI_REQUEST_CODE) {
                Intent resultIntent = new Intent();
                // The crop is saved to a file in the cache folder, and that file's URI is returned.
                // If it can't be saved, the screen stays open.
                try {
                    File croppedFile = File.createTempFile("crop", ".png", getCacheDir());
                    FileOutputStream out = new FileOutputStream(croppedFile);
                    result.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    mCroppedImageUri = Uri.fromFile(croppedFile);
                } catch (IOException e) {
                    return;
                }
                // The URI is returned under the same key that carried the format in, so the caller
                // must read it from KEY_IMAGE_FORMAT.
                resultIntent.putExtra(KEY_IMAGE_FORMAT, mCroppedImageUri);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * Encodes the cropped bitmap on a background thread and then starts the server update on the
     * main thread.
     */
    private class ProcessCroppedImage extends AsyncTask<Bitmap, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog is handed on to updateUserPhoto, which dismisses it when the server
            // answers.
            dialog = ProgressDialog.show(ImageCropActivity.this, "",
                    "Processing. Please wait...", true);
        }

        @Override
        protected String doInBackground(Bitmap... bitmap) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT wraps its output with line breaks.
            String avatar = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // The local user is updated before the server call, so the stored avatar stays the new
            // one even if the update later fails.
            User user = LocalStore.getUser();
            user.setAvatarString(avatar);
            LocalStore.setUser(user);

            return avatar;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs only after encoding and the local save have finished, so the server update
            // starts after the stored user already holds the new avatar.
            updateUserPhoto(dialog);
        }
    }

    /**
     * Updates the user photo using server API
     *
     */
    private void updateUserPhoto(final ProgressDialog dialog) {
        UserServices.updateUser(ImageCropActivity.this, new UserServices.UpdateUserAPI() {
            @Override
            public void updateUserAPISuccessListener(User user) {
                dialog.dismiss();
                Intent resultIntent = new Intent();
                // The caller gets only the success code; this result carries no image data.
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void updateUserAPIFailureListener(String error) {
                // The screen stays open, so the user can try again.
                dialog.dismiss();
            }
        }, true);
    }
}
