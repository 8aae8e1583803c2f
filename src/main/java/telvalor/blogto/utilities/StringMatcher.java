package telvalor.blogto.utilities;

/**
 * Matching used by the alphabetical index to find the rows of a section.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case, so a name starting with "a" belongs to
     * the section "A".
     */
    public static boolean match(String value, String keyword) {
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
