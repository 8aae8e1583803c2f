/*
 * Keeps one Place in a static field, so every caller in the process shares the same value.
 * getCurrentPlace returns null until setCurrentPlace is first called.
 */
package telvalor.blogto.models;

public class CurrentPlace {

    static Place mPlace;

    public CurrentPlace () {
    }

    public static void setCurrentPlace (Place place) {
        mPlace = place;
    }

    public static Place getCurrentPlace () {
        return mPlace;
    }
}
