/*
 * Supplies Html image drawables that are returned at once as a swappable placeholder and updated
 * when an AsyncTask completes. getDrawable builds a BitmapDrawablePlaceHolder sized from the fixed
 * width and height, puts the placeholder bitmap (or an empty one) inside it, and re-sets the
 * TextView text so the span is redrawn. In onPostExecute the inner drawable is replaced with one
 * built from the task's bitmap, and the TextView is refreshed again through post.
 */
package telvalor.blogto.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

public class PicassoImageGetter implements Html.ImageGetter {

    private final Context mContext;
    private final TextView mTextView;
    private final Resources mResources;
    private int mWidth;
    private int mHeight;
    private final int mPlaceHolderImage;
    private final int mErrorImage;

    /**
     * Width and height are the pixel bounds later given to setBounds; a placeHolderImage of 0
     * means no resource is decoded and an empty drawable is shown.
     */
    public PicassoImageGetter(Context context, TextView textView, int width, int height, int placeHolderImage, int errorImage) {
        mContext = context;
        mTextView = textView;
        mResources = context.getResources();
        mWidth = width;
        mHeight = height;
        mPlaceHolderImage = placeHolderImage;
        mErrorImage = errorImage;
    }

    @Override
    public Drawable getDrawable(String source) {
        final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();
        BitmapDrawable drawable;
        if (mPlaceHolderImage == 0) {
            drawable = new BitmapDrawable(mResources);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(mResources, mPlaceHolderImage);
            drawable = new BitmapDrawable(mResources, bm);
        }
        // Inner bounds are 70 px shorter than the outer ones, so with width 600 and height 400 the
        // bitmap draws in 600 by 330 while the span reserves 600 by 400.
        drawable.setBounds(0, 0, mWidth, mHeight - 70);
        result.setDrawable(drawable);
        result.setBounds(0, 0, mWidth, mHeight);

        // Setting the same text again makes the TextView lay out anew and pick up the
        // placeholder's bounds.
        mTextView.setText(mTextView.getText());
        mTextView.invalidate();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... meh) {
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    BitmapDrawable successDrawable = new BitmapDrawable(mResources, bitmap);
                    successDrawable.setBounds(0, 0, mWidth, mHeight - 70);
                    result.setDrawable(successDrawable);
                    result.setBounds(0, 0, mWidth, mHeight);
                    // post queues the refresh on the view's message queue, so it runs after the
                    // drawable swap above.
                    mTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTextView.setText(mTextView.getText());
                            mTextView.invalidate();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.execute((Void) null);

        return result;
    }

    /**
     * Placeholder whose inner drawable can be swapped once the image is ready
     */
    private static class BitmapDrawablePlaceHolder extends BitmapDrawable {
        /**
         * Null until setDrawable is called, and draw paints nothing while it is null, so the
         * placeholder can be shown before any bitmap exists.
         */
        protected Drawable mDrawable;

        @Override
        public void draw(final Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
        public void setDrawable(Drawable drawable) {
            mDrawable = drawable;
        }
    }
}
