/*
 * Opens the event detail screen for one Event, passed as a Parcelable extra under the "object"
 * key. The screen starts when a valid connection exists or when LocalStore.eventExists reports the
 * event's id. With neither, a long toast asks the user to connect and nothing is started.
 */
package telvalor.blogto.flowcontrollers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import telvalor.blogto.controllers.events.detail.EventDetailActivity;
import telvalor.blogto.models.Event;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

public class EventDetailFlowController {

    /**
     * Extra key for the parcelled event; the reading side needs the same string.
     */
    public static final String OBJECT = "object";

    public EventDetailFlowController() {
    }

    public static void launchEventDetailActivity(@NonNull Context context, @NonNull Event object) {

        // The store is checked only when offline, since && stops at the first false; the numeric
        // id is passed as a String, so 7 becomes "7".
        if (!ConnectivityUtil.hasValidConnection(context)
                && !LocalStore.eventExists(String.valueOf(object.getId()))) {
            Toast.makeText(context, "No data available. Please connect to internet", Toast.LENGTH_LONG).show();
        } else {

            Intent intent = new Intent(context, EventDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(OBJECT, object);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
