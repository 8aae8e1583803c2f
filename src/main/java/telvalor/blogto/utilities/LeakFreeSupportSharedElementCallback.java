package telvalor.blogto.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.v4.app.SharedElementCallback;
import android.view.View;

/**
 * Shared element callback that holds no reference to a screen: it keeps no fields, and the
 * snapshot of each shared element is a new Bitmap drawn from the view, never the view's own
 * drawable or bitmap, so nothing of the old screen is kept alive by the transition.
 */
public class LeakFreeSupportSharedElementCallback extends SharedElementCallback {

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix,
                                                     RectF screenBounds) {
        int width = Math.round(screenBounds.width());
        int height = Math.round(screenBounds.height());
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(viewToGlobalMatrix);
        matrix.postTranslate(-screenBounds.left, -screenBounds.top);
        canvas.concat(matrix);
        sharedElement.draw(canvas);
        // The default onCreateSnapshotView shows a Bitmap snapshot in a new ImageView.
        return bitmap;
    }
}
