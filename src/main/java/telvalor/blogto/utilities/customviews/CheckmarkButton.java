package telvalor.blogto.utilities.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Checkmark button component with image view for button icon and text view for button text
 * Layout includes background, icon and text color customization
 */
public class CheckmarkButton extends RelativeLayout implements View.OnClickListener {

    /**
     * Interface to be implemented by listeners of the item click event
     */
    public interface OnItemClickListener {

        void onItemClick(View view);

    }

    @IntDef({TextAlignment.LEFT, TextAlignment.CENTER})
    @Retention(RetentionPolicy.SOURCE)
    private @interface ViewTypeKey {
    }

    // constants for indicating text alignment
    public class TextAlignment {
        public static final int LEFT = 0;
        public static final int CENTER = 1;
    }

    private int mAlignment;
    // reference to return from the user of this view
    private OnItemClickListener mItemClickListener;
    // button components
    private ImageView mIcon;
    private TextView mTitle;
    private LinearLayout mClickView;
    // typed array containing custom view properties
    private TypedArray mTypedArray;

    public CheckmarkButton(Context context) {
        super(context);
        init(context, null);
    }

    public CheckmarkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckmarkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Both the XML and code constructors land here; without attrs the view keeps the layout's
     * defaults and mTypedArray holds no values, so its colors read as transparent.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_button_checkmark, this);
        // The outer view is marked clickable, but clicks are reported from the inner llClick
        // container.
        setClickable(true);
        mClickView = (LinearLayout) findViewById(R.id.llClick);
        mClickView.setOnClickListener(this);
        mIcon = (ImageView) findViewById(R.id.ivIcon);
        mTitle = (TextView) findViewById(R.id.tvMeta);
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckmarkButton, 0, 0);
        if (attrs != null) {
            // Any missing color attribute falls back to transparent, so an unset text color leaves
            // the title invisible.
            setBackgroundColor(mTypedArray.getColor(R.styleable.CheckmarkButton_cb_background, Color.TRANSPARENT));
            mIcon.setImageDrawable(mTypedArray.getDrawable(R.styleable.CheckmarkButton_cb_icon));
            mIcon.setColorFilter(mTypedArray.getColor(R.styleable.CheckmarkButton_cb_iconColor, Color.TRANSPARENT));
            mTitle.setText(mTypedArray.getString(R.styleable.CheckmarkButton_cb_text));
            mTitle.setTextColor(mTypedArray.getColor(R.styleable.CheckmarkButton_cb_textColor, Color.TRANSPARENT));
            // Only CENTER centers the title; any other value, including an unset one, gives left
            // alignment.
            if (mTypedArray.getInt(R.styleable.CheckmarkButton_cb_textAlignment, TextAlignment.LEFT) == TextAlignment.CENTER) {
                mTitle.setGravity(Gravity.CENTER);
            } else {
                mTitle.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Changes background color
     *
     * @param isSelected Whether the button is selected
     */
    public void setSelectedState(boolean isSelected) {
        // Both colors come from mTypedArray, transparent when the view was created without
        // attributes.
        setBackgroundColor(isSelected ? mTypedArray.getColor(R.styleable.CheckmarkButton_cb_selectedBackground, Color.TRANSPARENT) : mTypedArray.getColor(R.styleable.CheckmarkButton_cb_background, Color.TRANSPARENT));
    }

    /**
     * Changes button text
     *
     * @param text Text to set
     */
    public void setText(String text) {
        mTitle.setText(text);
    }

    /**
     * Sets custom icon color
     *
     * @param color Color of the icon
     */
    public void setIconColorFilter(int color) {
        mIcon.setColorFilter(color);
    }

    /**
     * Sets color of the icon depending on the state of the button
     *
     * @param isSelected Whether the icon should be set as active
     */
    public void setIconColor(boolean isSelected) {
        // Same precondition as setSelectedState.
        setIconColorFilter(isSelected ? mTypedArray.getColor(R.styleable.CheckmarkButton_cb_selectedIconColor, Color.TRANSPARENT) : mTypedArray.getColor(R.styleable.CheckmarkButton_cb_iconColor, Color.TRANSPARENT));
    }

    /**
     * @param alignment Alignment of the text, accepted values CheckmarkButton.TextAlignment.CENTER and CheckmarkButton.TextAlignment.LEFT
     */
    @Override
    public void setTextAlignment(int alignment) {
        mAlignment = alignment;
    }

    @Override
    public void onClick(View v) {
        // inform caller about the click
        if (mItemClickListener != null) {
            // Passes this button rather than the inner clicked view, so listeners can compare it
            // to their own reference.
            mItemClickListener.onItemClick(this);
        }
    }

    /**
     * Adds item click listener to the view
     *
     * @param itemClickListener OnItemClickListener which needs to be implemented
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
