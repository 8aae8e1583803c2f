/*
 * Starts the map screen with a list of Parcelable items and two string extras: the module the list
 * came from and a marker-count value. Unlike the detail launchers, there is no stored-data
 * fallback. Without a valid connection, only a toast is shown.
 */
package telvalor.blogto.flowcontrollers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.widget.Toast;

import telvalor.blogto.controllers.maps.MapActivity;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.ArrayList;

public class MapFlowController {

    /**
     * Bundle key for the item list.
     */
    public static String DATA_TYPE = "list";

    /**
     * Key for the module-type extra; the MODULE_TYPE_ values below are the strings defined for it.
     */
    public static String MODULE_TYPE = "moduleType";
    public static String MODULE_TYPE_BESTOF = "bestof";
    public static String MODULE_TYPE_FAVOURITE_PLACES = "accountFavouritePlaces";
    public static String MODULE_TYPE_TODO_PLACES = "accountToDoPlaces";
    public static String MODULE_TYPE_PLACES = "places";

    /**
     * Key for the marker-count extra; MARKER_COUNT_MULTIPLE is the one value defined for it.
     */
    public static String MARKER_COUNT = "markerCount";
    public static String MARKER_COUNT_MULTIPLE = "multiple";

    /**
     * The list goes through putParcelableArrayList, so it has to be an ArrayList of Parcelable
     * items; the wildcard lets a list of any single model type be passed. moduleType and
     * markerCount are stored as given and are not checked against the constants.
     */
    public static void launchMapActivity(@NonNull Context context, @NonNull ArrayList<? extends Parcelable> list
            , @NonNull String moduleType, @NonNull String markerCount) {

        if (ConnectivityUtil.hasValidConnection(context)) {
            Intent intent = new Intent(context, MapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(DATA_TYPE, list);
            bundle.putString(MODULE_TYPE, moduleType);
            bundle.putString(MARKER_COUNT, markerCount);

            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No data available. Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

}
