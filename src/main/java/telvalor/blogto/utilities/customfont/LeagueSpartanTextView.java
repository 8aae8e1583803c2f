package telvalor.blogto.utilities.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import telvalor.blogto.R;

/**
 * TextView whose typeface comes from LeagueSpartanFontManager.
 */
public class LeagueSpartanTextView extends TextView {

    public LeagueSpartanTextView(Context context) {
        super(context);
        onInitTypeface(context, null, 2);
    }

    public LeagueSpartanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 2);
    }

    public LeagueSpartanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitTypeface(context, attrs, 2);
    }

    /**
     * Initialize Typeface for the TextView with given attributes.
     *
     * @param context    The Context the view is running in, through which it can access
     *                   the current theme, resources, etc.
     * @param attrs      The attributes of the XML tag; may be null, in which case the
     *                   default typeface value is used.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                   reference to a style resource that supplies default values for the
     *                   view. Can be 0 to not look for defaults.
     */
    private void onInitTypeface(Context context, AttributeSet attrs, int defStyleAttr) {
        // isInEditMode is true in the layout editor preview, where the custom font is not loaded.
        if (!this.isInEditMode()) {
            // Without attributes, style value 0 is used.
            int typefaceValue = 0;
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs,
                        R.styleable.LeagueSpartanTextView, defStyleAttr, 0);
                typefaceValue = array.getInt(R.styleable.LeagueSpartanTextView_typeface, 0);
                // A TypedArray must be recycled after reading so it can be reused.
                array.recycle();
            }

            // LeagueSpartanFontManager chooses the font for this value.
            final Typeface customTypeFace = LeagueSpartanFontManager
                    .obtaintTypeface(context, typefaceValue);
            setTypeface(customTypeFace);
        }
    }

}
