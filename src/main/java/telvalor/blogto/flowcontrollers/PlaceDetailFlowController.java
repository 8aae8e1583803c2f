/*
 * Opens the place detail screen for one Place and passes along whether events should be shown. It
 * goes ahead when a connection exists or LocalStore.placeExists reports the place's id, and
 * otherwise shows a long toast. The Place and the boolean travel together in one Bundle.
 */
package telvalor.blogto.flowcontrollers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

public class PlaceDetailFlowController {



    private static final String OBJECT = "object";
    /**
     * Key for the boolean extra that carries the caller's showEvents argument unchanged.
     */
    private static final String SHOW_EVENTS = "showEvents";

    public PlaceDetailFlowController() {
    }

    public static void launchPlaceDetailActivity(@NonNull Context context, @NonNull Place object, boolean showEvents) {

        // LocalStore is checked only when offline, because of the short-circuit &&. The id is
        // converted with String.valueOf, so 12 is looked up as "12".
        if (!ConnectivityUtil.hasValidConnection(context) && !LocalStore.placeExists(String.valueOf(object.getId()))) {
            Toast.makeText(context, "No data available. Please connect to internet", Toast.LENGTH_LONG).show();
        } else {

            Intent intent = new Intent(context, PlaceDetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable(OBJECT, object);
            bundle.putBoolean(SHOW_EVENTS, showEvents);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }


}
