package telvalor.blogto.utilities.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import telvalor.blogto.R;

/**
 * AppCompatTextView that uses the Merriweather typefaces shared through MerriweatherFontManager.
 */
public class MerriweatherTextView extends AppCompatTextView {
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can access
     *                the current theme, resources, etc.
     */
    public MerriweatherTextView(Context context) {
        super(context);
        onInitTypeface(context, null, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can access
     *                the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public MerriweatherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context  The Context the view is running in, through which it can access
     *                 the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public MerriweatherTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInitTypeface(context, attrs, 0);
    }

    /**
     * Initialize Typeface for the TextView with given attributes.
     *
     * @param context   The Context the view is running in, through which it can access
     *                  the current theme, resources, etc.
     * @param attrs     The attributes of the XML tag; may be null, in which case the
     *                  default typeface value is used.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                  reference to a style resource that supplies default values for the
     *                  view. Can be 0 to not look for defaults.
     */
    private void onInitTypeface(Context context, AttributeSet attrs, int defStyleAttr) {
        // Font loading is skipped in the layout editor preview, where isInEditMode is true.
        if (!this.isInEditMode()) {
            // Without attributes the value stays 0, which maps to Merriweather-Regular.
            int typefaceValue = 0;
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs,
                        R.styleable.MerriweatherTextView, defStyleAttr, 0);
                typefaceValue = array.getInt(R.styleable.MerriweatherTextView_typeface, 0);
                // The TypedArray is recycled so it can be reused, after the value has been read.
                array.recycle();
            }

            // Cached per value and shared by all instances. An unknown value throws
            // IllegalArgumentException while the view is being constructed.
            final Typeface customTypeFace = MerriweatherFontManager
                    .obtaintTypeface(context, typefaceValue);
            setTypeface(customTypeFace);
        }
    }
}
