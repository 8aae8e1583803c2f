/*
 * Starts the news detail screen for one News item, passed as a Parcelable extra under "object".
 * Unlike the event, place and best-of launchers, it never consults LocalStore. With no valid
 * connection, it shows a long toast and returns before any intent is built.
 */
package telvalor.blogto.flowcontrollers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.models.News;
import telvalor.blogto.utilities.ConnectivityUtil;

public class NewsDetailFlowController {

    public static final String OBJECT = "object";

    public NewsDetailFlowController() {
    }

    public static void launchNewsDetailActivity(@NonNull Context context, @NonNull News object) {

        if (!ConnectivityUtil.hasValidConnection(context)) {
                Toast.makeText(context, "No data available. Please connect to internet", Toast.LENGTH_LONG).show();
                // The early return keeps the activity from starting while offline.
                return;
        }

        Intent intent = new Intent(context, NewsDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(OBJECT, object);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }


}
