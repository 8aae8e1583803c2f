/*
 * Maps the integer typeface values 0 to 7 to Merriweather font files in the app's assets and
 * caches each Typeface once it is loaded, so every view asking for the same style shares one
 * instance. MerriweatherTextView and MerriweatherEditText read their typeface attribute, default 0
 * (regular), and pass it to obtaintTypeface. The cache is checked first, createTypeface loads on a
 * miss, and an unknown value throws IllegalArgumentException.
 */
package telvalor.blogto.utilities.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class MerriweatherFontManager {

    /**
     * Cache of loaded typefaces.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(8);

    /**
     * Keys passed in from the views' typeface attribute; 0 is also the value the views use when no
     * attribute is given.
     */
    private static final int MERRIWEATHER_REGULAR = 0;
    private static final int MERRIWEATHER_ITALIC = 1;
    private static final int MERRIWEATHER_LIGHT = 2;
    private static final int MERRIWEATHER_LIGHT_ITALIC = 3;
    private static final int MERRIWEATHER_BOLD = 4;
    private static final int MERRIWEATHER_BOLD_ITALIC = 5;
    private static final int MERRIWEATHER_BLACK = 6;
    private static final int MERRIWEATHER_BLACK_ITALIC = 7;

    /**
     * Obtains the typeface for the given value from the cache; if it is not
     * found, a new one is created and cached.
     *
     * @throws IllegalArgumentException if the font style is unknown.
     */
    public static Typeface obtaintTypeface(final Context context, final int intValue)
            throws IllegalArgumentException {
        // Example: the first call with 2 loads Merriweather-Light.ttf and stores it under key 2,
        // and a second call with 2 returns that same instance; a value such as 8 throws in
        // createTypeface before put, so nothing is cached for it.
        Typeface typeface = mTypefaces.get(intValue);
        if (typeface == null) {
            typeface = createTypeface(context, intValue);
            mTypefaces.put(intValue, typeface);
        }
        return typeface;
    }

    /**
     * Creates a new typeface.
     *
     * @throws IllegalArgumentException if the font style is unknown.
     */
    private static Typeface createTypeface(final Context context, final int intValue)
            throws IllegalArgumentException {
        final Typeface typeface;
        // Each case reads exactly one asset file; adding a style needs both a new constant and a
        // new case here, otherwise its value reaches the default and throws.
        switch (intValue) {
            case MERRIWEATHER_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-Regular.ttf");
                break;
            case MERRIWEATHER_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-Italic.ttf");
                break;
            case MERRIWEATHER_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-Light.ttf");
                break;
            case MERRIWEATHER_LIGHT_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-LightItalic.ttf");
                break;
            case MERRIWEATHER_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-Bold.ttf");
                break;
            case MERRIWEATHER_BOLD_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-BoldItalic.ttf");
                break;
            case MERRIWEATHER_BLACK:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-Black.ttf");
                break;
            case MERRIWEATHER_BLACK_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Merriweather-BlackItalic.ttf");
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown `typeface` attribute value " + intValue);
        }
        return typeface;
    }

}
