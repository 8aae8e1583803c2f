/*
 * Opens the best-of detail screen for one Bestofmention by putting it in a Bundle as a Parcelable
 * under the "object" key and starting BestOfDetailActivity. The screen starts when
 * ConnectivityUtil reports a valid connection, or when LocalStore reports an entry for the
 * mention's id. Otherwise a long toast asks the user to connect, and no activity starts.
 */
package telvalor.blogto.flowcontrollers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

public class BestofDetailFlowController {

    private static final String TAG = BestofDetailFlowController.class.getSimpleName();

    /**
     * Extra key for the parcelled mention; code that reads it back has to use this same string.
     */
    public static final String OBJECT = "object";

    public BestofDetailFlowController() {
    }

    /**
     * The id is turned into text with String.valueOf before the store lookup, so an id of 42 is
     * checked as "42". Because && short-circuits, the store is checked only when there is no valid
     * connection.
     */
    public static void launchBestofDetailActivity(@NonNull Context context, @NonNull Bestofmention object) {

        if (!ConnectivityUtil.hasValidConnection(context)
                && !LocalStore.bestOfDetailExists(String.valueOf(object.getId()))) {
            Toast.makeText(context, "No data available. Please connect to internet", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, BestOfDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(OBJECT, object);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
