package telvalor.blogto.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ornolfr.ratingview.RatingView;

/**
 * RatingView that can also be set without telling its listener, since RatingView.setRating
 * always calls it.
 */
public class CustomRatingView extends RatingView {

    private OnRatingChangedListener mListener;

    public CustomRatingView(Context context) {
        super(context);
    }

    public CustomRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        // Kept here as well, because RatingView gives no way to read its listener back.
        mListener = listener;
        super.setOnRatingChangedListener(listener);
    }

    /**
     * Sets the rating with the listener detached, then puts the listener back.
     */
    public void setRatingWithoutListener(float rating) {
        super.setOnRatingChangedListener(null);
        setRating(rating);
        super.setOnRatingChangedListener(mListener);
    }
}
