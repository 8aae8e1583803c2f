package telvalor.blogto.utilities;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import telvalor.blogto.BlogTOApplication;

/**
 * Sends analytics events through the application's FirebaseAnalytics.
 */
public class FirebaseEventTrackerHelper {

    /**
     * Name of the event the screens log when they start.
     */
    private static final String EVENT_LAUNCH = "activity_launch";

    /**
     * Logs one launch event whose parameters are the given key and value pairs. Needs
     * BlogTOApplication.onCreate to have run.
     */
    public static void logEvent(List<Pair<String, String>> params) {
        FirebaseAnalytics firebaseAnalytics = BlogTOApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        for (Pair<String, String> param : params) {
            bundle.putString(param.first, param.second);
        }
        firebaseAnalytics.logEvent(EVENT_LAUNCH, bundle);
    }
}
