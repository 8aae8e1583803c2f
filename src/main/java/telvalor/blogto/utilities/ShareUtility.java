/*
 * Opens the system share chooser for a listing, using static fields that hold the latest call's
 * arguments. shareItem stores the activity, title, share link and image URL, then sends an
 * ACTION_SEND text intent whose body is the share link and whose subject is the app name.
 * DownloadImage reads the same fields to fetch the image in the background, save it as a PNG in
 * the app's pictures folder and pass the Uri to dispatchShareIntent. shareItem must run before
 * DownloadImage is built, and each call overwrites the previous values.
 */
package telvalor.blogto.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;

import telvalor.blogto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtility {

    /**
     * Written by shareItem and read by dispatchShareIntent and DownloadImage; mContext also owns
     * the progress dialog.
     */
    private static String mShareUrl;
    private static String mMessage;
    private static String mImageUrl;
    private static Activity mContext;

    /**
     * Share item to other apps
     */
    public static void shareItem(@NonNull String url, @NonNull String title, @NonNull String shareUrl,
                                 @NonNull Activity context) {
        mContext = context;
        mMessage = title;
        mShareUrl = shareUrl;
        mImageUrl = url;
        dispatchShareIntent(null);
    }

    private static void dispatchShareIntent(@Nullable Uri image){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
        // createChooser makes the user pick a target app each time, under a title set to the app
        // name.
        mContext.startActivity(Intent.createChooser(shareIntent, mContext
            .getResources().getString(R.string.app_name)));
    }

    private static class DownloadImage extends AsyncTask<Uri, Void, Uri> {
        private ProgressDialog dialog;

        /**
         * The dialog is tied to mContext, so an activity must already be stored when this is
         * constructed.
         */
        public DownloadImage(){
            dialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Preparing share information...");
            dialog.setProgressStyle(R.style.DialogTheme);
            ProgressBar spinner = new ProgressBar(mContext,
                null,
                android.R.attr.progressBarStyle);
            spinner.getIndeterminateDrawable().setColorFilter(
                mContext.getResources().getColor(R.color.colorAccent),
                android.graphics.PorterDuff.Mode.MULTIPLY);
            dialog.show();
        }

        @Override
        protected Uri doInBackground(Uri... params) {
            URL url = null;
            try {
                url = new URL(mImageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Bitmap image = null;
            try {
                image = BitmapFactory.decodeStream(url.openStream());
            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri bmpUri = null;

            try {
                // The name carries the current time in milliseconds, so each share writes a new
                // file rather than replacing the last one.
                File file =  new File(mContext.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), (
                    "share_image_" + System.currentTimeMillis() +".png"));
                FileOutputStream out = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // bmpUri stays null if creating or writing the file throws IOException.
            return bmpUri;

        }

        @Override
        protected void onPostExecute(Uri result) {
            // The dialog is dismissed only if still showing, before the chooser opens with the
            // saved Uri.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dispatchShareIntent(result);
        }
    }
}
