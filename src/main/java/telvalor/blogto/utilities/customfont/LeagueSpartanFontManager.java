package telvalor.blogto.utilities.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads each League Spartan style from assets and keeps it in a static cache keyed by style value.
 */
public class LeagueSpartanFontManager {

    /**
     * Cache of loaded typefaces.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(1);

    /**
     * Style value 0, the only one; it maps to the one League Spartan font file in assets.
     */
    private static final int LEAGUE_SPARTAN_BOLD = 0;

    /**
     * Obtains the typeface for the given value from the cache; if it is not
     * found, a new one is created and cached.
     *
     * @throws IllegalArgumentException if the font style is unknown.
     */
    public static Typeface obtaintTypeface(final Context context, final int intValue)
            throws IllegalArgumentException {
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
        switch (intValue) {
            case LEAGUE_SPARTAN_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/LeagueSpartan-Bold.otf");
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown `typeface` attribute value " + intValue);
        }
        return typeface;
    }

}
