/*
 * Stand-in for com.github.ornolfr.ratingview.RatingView (ornolfr rating-view, not served here).
 * A row of stars drawn as plain squares, filled in proportion to the rating. Editable unless
 * is_indicator is set: a touch sets the rating from its x position and calls the listener; a click
 * with no touch point (performClick, accessibility) raises the rating by one star, from the last
 * star back to the first.
 *
 * XML attributes are read by name in the namespace XMLNS below, so no resources are needed:
 *   xmlns:rv="http://schemas.ornolfr.github.com/ratingview"
 *   rv:rating="3.5"  rv:max_count="5"  rv:is_indicator="true"
 */
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingView extends View {

    public static final String XMLNS = "http://schemas.ornolfr.github.com/ratingview";

    private static final int DEFAULT_MAX_COUNT = 5;
    private static final int STAR_SIZE_DP = 24;
    private static final int STAR_MARGIN_DP = 4;
    private static final int COLOR_STAR = 0xFFE53935;

    private float mRating;
    private int mMaxCount = DEFAULT_MAX_COUNT;
    private boolean mIsIndicator;
    private final int mStarSize;
    private final int mStarMargin;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingChangedListener mOnRatingChangedListener;

    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mStarSize = Math.round(STAR_SIZE_DP * density);
        mStarMargin = Math.round(STAR_MARGIN_DP * density);
        if (attrs != null) {
            mMaxCount = Math.max(1, attrs.getAttributeIntValue(XMLNS, "max_count", DEFAULT_MAX_COUNT));
            mIsIndicator = attrs.getAttributeBooleanValue(XMLNS, "is_indicator", false);
            // Read as text: aapt stores "3" as an integer, which getAttributeFloatValue refuses.
            String rating = attrs.getAttributeValue(XMLNS, "rating");
            mRating = clamp(rating == null ? 0f : Float.parseFloat(rating));
        }
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(COLOR_STAR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(Math.max(1f, 2 * density));
        mStrokePaint.setColor(COLOR_STAR);
    }

    public float getRating() {
        return mRating;
    }

    /** Sets the rating (kept within 0..max_count), redraws, and tells the listener if one is set. */
    public void setRating(float rating) {
        float oldRating = mRating;
        mRating = clamp(rating);
        invalidate();
        if (mOnRatingChangedListener != null) {
            mOnRatingChangedListener.onRatingChange(oldRating, mRating);
        }
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        mOnRatingChangedListener = listener;
    }

    private float clamp(float rating) {
        return Math.max(0f, Math.min(mMaxCount, rating));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + mMaxCount * mStarSize + (mMaxCount - 1) * mStarMargin;
        int height = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStrokePaint.getStrokeWidth() / 2;
        int top = getPaddingTop();
        for (int i = 0; i < mMaxCount; i++) {
            int left = getPaddingLeft() + i * (mStarSize + mStarMargin);
            canvas.drawRect(left + half, top + half, left + mStarSize - half, top + mStarSize - half, mStrokePaint);
            float fill = Math.max(0f, Math.min(1f, mRating - i));
            if (fill > 0f) {
                canvas.drawRect(left, top, left + fill * mStarSize, top + mStarSize, mFillPaint);
            }
        }
    }

    /** An editable bar takes the touch: lifting the finger sets the rating to the star under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsIndicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setRating(starAt(event.getX()));
            super.performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (!mIsIndicator && isEnabled()) {
            setRating(Math.min(mMaxCount, (int) mRating) % mMaxCount + 1);
        }
        return super.performClick();
    }

    /** The star (1..max_count) at x, counting from the left padding. */
    private int starAt(float x) {
        int star = (int) ((x - getPaddingLeft()) / (mStarSize + mStarMargin)) + 1;
        return Math.max(1, Math.min(mMaxCount, star));
    }
}
