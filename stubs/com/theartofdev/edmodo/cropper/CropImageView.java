/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served here).
 * An ImageView that loads the image of a content Uri in the background (ContentResolver stream and
 * BitmapFactory), shows it with its crop window outlined, and crops in the background to that
 * window. The crop window is the library's initial one: centred, with 10% of the image's width and
 * height left off on every side. It cannot be moved; guidelines and auto zoom are only kept.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private static final float CROP_WINDOW_PADDING_RATIO = 0.1f;

    private Uri mImageUri;
    private Bitmap mBitmap;
    private Guidelines mGuidelines = Guidelines.OFF;
    private boolean mAutoZoomEnabled = true;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;
    private final Paint mWindowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public enum Guidelines {
        OFF
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap mBitmap;
        private final Exception mError;

        CropResult(Bitmap bitmap, Exception error) {
            mBitmap = bitmap;
            mError = error;
        }

        public boolean isSuccessful() {
            return mError == null;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mWindowPaint.setStyle(Paint.Style.STROKE);
        mWindowPaint.setColor(0xAAFFFFFF);
        mWindowPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        mAutoZoomEnabled = autoZoomEnabled;
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
    }

    /** The Uri of the image shown, or null before one has loaded. */
    public Uri getImageUri() {
        return mImageUri;
    }

    /** Loads the image in the background and shows it; an image that cannot be read leaves the view as it was. */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mImageUri = uri;
                    mBitmap = bitmap;
                    setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /** Crops the loaded image in the background and hands the result to the listener; does nothing with no image. */
    public void getCroppedImageAsync() {
        if (mBitmap == null) {
            return;
        }
        final Bitmap source = mBitmap;
        new AsyncTask<Void, Void, CropResult>() {
            @Override
            protected CropResult doInBackground(Void... params) {
                try {
                    Rect window = cropWindow(source);
                    return new CropResult(Bitmap.createBitmap(source, window.left, window.top,
                            window.width(), window.height()), null);
                } catch (Exception e) {
                    return new CropResult(null, e);
                }
            }

            @Override
            protected void onPostExecute(CropResult result) {
                if (mOnCropImageCompleteListener != null) {
                    mOnCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        }.execute();
    }

    /** The crop window in the bitmap's pixels: centred, at least one pixel each way. */
    private static Rect cropWindow(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int padX = (int) (width * CROP_WINDOW_PADDING_RATIO);
        int padY = (int) (height * CROP_WINDOW_PADDING_RATIO);
        return new Rect(padX, padY, Math.max(padX + 1, width - padX), Math.max(padY + 1, height - padY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            RectF window = new RectF(cropWindow(mBitmap));
            getImageMatrix().mapRect(window);
            window.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(window, mWindowPaint);
        }
    }
}
