/*
 * Stores, reads and clears the places filter kept in LocalStore, and turns it into the rows shown
 * on the filter screen. Each setter and clear method reads the stored filter, changes some fields
 * and writes it back, so fields it does not touch are kept. defaultFilterTypes builds two or three
 * rows, and PlacesFilterActivity maps row positions to filter kinds in that same order. Location
 * is treated as "nothing chosen" when nearby is off, neighbourhood position is 0, subway position
 * is -1 and address is null, which is exactly what defaultLocationParams produces.
 */
package telvalor.blogto.controllers.places.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import telvalor.blogto.R;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.GetCurrentLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutableTriple;

public class FilterHelper {

    /*
    * - Default Values
    * If no default filters have been stored yet, store the defaults as both the
    * default and the current filters; otherwise the locally stored values are kept.*/
    public static void setDefaultFilterParams(SharedPreferences prefs, Context context) {
        // The key is checked on the preferences passed in, so defaults are written only once if
        // these are the preferences LocalStore writes the default filters to.
        if (!prefs.contains("kDefaultFilters")) {
            // defaultParams is called twice, so the default and current filters each receive their
            // own object.
            LocalStore.setDefaultFilters(defaultParams(context));
            LocalStore.setFilters(defaultParams(context));
        }
    }

    public static PlacesFilter defaultParams(Context context) {
        PlacesFilter mFilter = new PlacesFilter();
        mFilter.setCategory(null);
        mFilter.setSubCategory(null);
        // Position 0 with a null category is the "all categories" state that categoryFilterApplied
        // reports as not applied.
        mFilter.setCategorySelectedPosition(0);
        mFilter.setSubCategorySelectedPosition(0);
        mFilter.setShowBestOf(false);
        mFilter.setHasSubCategory(false);
        mFilter.setShowLatestReview(true);
        mFilter.setPlaceLocation(defaultLocationParams(context));
        return mFilter;
    }

    public static PlaceLocation defaultLocationParams(Context context) {
        PlaceLocation mLocationParams = new PlaceLocation();
        mLocationParams.setNeighbourhoodSelectedPosition(0);
        // -1 means no subway stop, while neighbourhood uses 0 for none; getDisplayLocation and
        // locationFilterApplied test exactly these values.
        mLocationParams.setSubwayStopSelectedPosition(-1);
        mLocationParams.setAddress(null);
        mLocationParams.setNearbySelected(false);
        return mLocationParams;
    }

    public static void setCurrentLocation(Context context, Location location) {
        PlacesFilter filters = LocalStore.getFilters();
        PlaceLocation locationFilter = filters.getPlaceLocation();
        // Coordinates are stored as decimal strings, e.g. latitude 43.65 becomes "43.65"; location
        // must not be null.
        locationFilter.setLatParam(String.valueOf(location.getLatitude()));
        locationFilter.setLongParam(String.valueOf(location.getLongitude()));
        filters.setPlaceLocation(locationFilter);
        LocalStore.setFilters(filters);
    }

    public static void setTorontoLocation(Context context) {
        PlacesFilter filters = LocalStore.getFilters();
        PlaceLocation locationFilter = filters.getPlaceLocation();
        // Same read-modify-write as setCurrentLocation, but with the fixed coordinates from
        // GetCurrentLocation.
        locationFilter.setLatParam(GetCurrentLocation.TORONTO_LATITUDE);
        locationFilter.setLongParam(GetCurrentLocation.TORONTO_LONGITUDE);
        filters.setPlaceLocation(locationFilter);
        LocalStore.setFilters(filters);
    }

    /**
     * What we return here determines the number of rows that are displayed.
     * Triple - Left is Filter Type, Middle is Description, Right is Filter Applied?
     **/
    public static List<MutableTriple<String, String, Boolean>> defaultFilterTypes(Context context) {
        PlacesFilter params = LocalStore.getFilters();
        List<MutableTriple<String, String, Boolean>> list = new ArrayList<>();
        list.add(new MutableTriple<>(context.getResources().getString(R.string.filter_category_title),
                params.getCategory() == null ?
                        context.getResources().getString(R.string.filter_all_categories) : params.getCategory().getName(),
                categoryFilterApplied(context)));
        // Adds a middle row only when the category has sub-categories, giving 2 or 3 rows; this
        // puts location at position 1 or 2, which the activity's position checks rely on.
        if (LocalStore.getFilters().isHasSubCategory())
            list.add(new MutableTriple<>(context.getResources().getString(R.string.filter_sub_category_title),
                    params.getSubCategory() == null ?
                            context.getResources().getString(R.string.filter_all) : params.getSubCategory().getName(),
                    subCategoryFilterApplied(context)));

        list.add(new MutableTriple<>(context.getResources().getString(R.string.filter_location_title),
                getDisplayLocation(context), locationFilterApplied(context)));
        return list;
    }

    public static String getDisplayLocation(Context context) {
        PlaceLocation locationParams = LocalStore.getFilters().getPlaceLocation();
        String display;
        // Checks run in priority order, so nearby wins over a chosen neighbourhood; with all
        // default values, e.g. position 0, -1 and a null address, the "all" text is shown.
        if (locationParams.isNearbySelected()) {
            display = context.getResources().getString(R.string.filter_nearby);
        } else if (locationParams.getNeighbourhoodSelectedPosition() != 0) {
            display = locationParams.getNeighbourhood().getName();
        } else if (locationParams.getSubwayStopSelectedPosition() != -1) {
            display = locationParams.getSubway().getName();
        } else if (locationParams.getAddress() != null) {
            display = locationParams.getAddress();
        } else {
            display = context.getResources().getString(R.string.filter_all);
        }
        return display;
    }

    public static boolean categoryFilterApplied(Context context) {
        return LocalStore.getFilters().getCategory() != null;
    }

    public static boolean subCategoryFilterApplied(Context context) {
        return LocalStore.getFilters().getSubCategory() != null;
    }

    /**
     * True when nearby is off and a neighbourhood, subway stop or address is chosen, so not for
     * the location from defaultLocationParams.
     */
    public static boolean locationFilterApplied(Context context) {
        PlaceLocation locationParams = LocalStore.getFilters().getPlaceLocation();
        return !locationParams.isNearbySelected() && (locationParams.getNeighbourhoodSelectedPosition() != 0
                || locationParams.getSubwayStopSelectedPosition() != -1 || locationParams.getAddress() != null);
    }

    public static void clearCategoryFilterApplied(Context context) {
        PlacesFilter params = LocalStore.getFilters();
        // The sub-category belongs to the category, so it is cleared too; hasSubCategory false
        // removes the sub-category row from defaultFilterTypes.
        params.setCategory(null);
        params.setSubCategory(null);
        params.setHasSubCategory(false);
        params.setCategorySelectedPosition(0);
        params.setSubCategorySelectedPosition(0);
        LocalStore.setFilters(params);
    }

    public static void clearSubCategoryFilterApplied(Context context) {
        PlacesFilter params = LocalStore.getFilters();
        params.setSubCategory(null);
        // With hasSubCategory false the sub-category row disappears and location moves up to
        // position 1.
        params.setHasSubCategory(false);
        params.setSubCategorySelectedPosition(0);
        LocalStore.setFilters(params);
    }

    public static void clearLocationFilterApplied(Context context) {
        PlacesFilter params = LocalStore.getFilters();
        // The whole location is replaced, so latitude and longitude set earlier are not carried
        // over, because defaultLocationParams never sets them.
        params.setPlaceLocation(defaultLocationParams(context));
        LocalStore.setFilters(params);
    }
}
