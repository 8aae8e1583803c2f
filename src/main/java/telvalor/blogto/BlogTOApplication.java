/*
 * Sets up process-wide services when the app starts and exposes them to the rest of the code: a
 * Volley request queue whose URLs pass through ServerOverride.rewrite, a LocalStore backed by the
 * app's SharedPreferences and Gson, a Retrofit ApiInterface, Facebook and Firebase analytics, and
 * OneSignal push handling. Application.onCreate runs before any activity, so these fields are
 * ready for screens, but the static getters return null if called before it. When an opened push
 * carries an "id", the open handler records that id on this instance and starts the news detail
 * screen for it.
 */
package telvalor.blogto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.models.News;
import telvalor.blogto.services.ApiInterface;
import telvalor.blogto.services.RetrofitBuilder;
import telvalor.blogto.services.ServerOverride;
import telvalor.blogto.services.storage.LocalStore;

import org.json.JSONObject;

public class BlogTOApplication extends MultiDexApplication {

   //for volley queue
    public RequestQueue queue;

    public LocalStore store;

    public static final String OBJECT = "object";

    private static final String NEWS_ID_KEY = "id";

    /**
     * Set, together with fromNotifications, only when an opened push carries a numeric id;
     * otherwise it stays 0.
     */
    public int newsIdNotification;

    private ApiInterface mApiService;

    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is readable only by this
     * app.
     */
    int PRIVATE_MODE = 0;

    // ID used to access the preferences
    private static final String PREF_NAME = "BlogToPrefs";

    /**
     * Static so getGlobalPreferences works without an instance; it is assigned in onCreate and is
     * null before that.
     */
    private static SharedPreferences mPreferences;

    private static FirebaseAnalytics mFirebaseAnalytics;

    public boolean fromNotifications = false;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrash.setCrashCollectionEnabled(false);
        // HurlStack calls ServerOverride.rewrite on each request URL before opening the
        // connection, so every Volley request uses the URL that method returns.
        queue = Volley.newRequestQueue(this, new HurlStack(ServerOverride::rewrite));
        mPreferences = getApplicationContext().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        store = new LocalStore(mPreferences, new Gson());
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        setupFacebook();
        setupFirebaseAnalytics();
        setupOneSignal();
    }

    private void setupFacebook(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void setupFirebaseAnalytics(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void setupOneSignal(){
        // Registers both push handlers; the in-focus option shows incoming pushes in the status
        // bar even while the app is open, and the device is unsubscribed when the user turns
        // notifications off.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new AppNotificationReceivedHandler())
                .setNotificationOpenedHandler(new AppNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    private class AppNotificationOpenedHandler implements  OneSignal.NotificationOpenedHandler{
        /**
         * Callback to implement in your app to handle when a notification is opened from the Android status bar or
         * a new one comes in while the app is running.
         *
         * @param result The result of the notification opened.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String customKey;
            if (data != null) {
                // optString with a null fallback yields null when the key is absent, and that null
                // is the only thing that skips navigation below.
                customKey = data.optString(NEWS_ID_KEY, null);
                if (customKey != null)
                    Log.i("Id", customKey);
            } else
                customKey = null;
            // Access the id we send as action in our push
            if (customKey != null) {
                fromNotifications = true;
                // Integer.valueOf throws NumberFormatException for a non-numeric id, so the
                // payload id has to be digits, e.g. "1234".
                newsIdNotification=Integer.valueOf(customKey);
                showNewsDetail(customKey);
            }
        }
    }

    private class AppNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        /**
         * Callback to implement in your app to handle when a notification is received while your
         * app is running.
         *
         * @param notification The notification.
         */
        @Override
        public void notificationReceived(OSNotification notification) {
            // Only logs the id; no state changes and no navigation happen until the push is
            // opened.
            JSONObject data = notification.payload.additionalData;
            String customKey;
            if (data != null) {
                customKey = data.optString(NEWS_ID_KEY, null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }


    private void showNewsDetail(String newsDetailId){
        // Only the id comes from the push, so the other two News fields are empty strings.
        News news = new News(Integer.parseInt(newsDetailId), "", "");
        Intent newsIntent = new Intent(getApplicationContext(), NewsDetailActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable(OBJECT, news);
        newsIntent.putExtras(dataBundle);
        // NEW_TASK is required because the activity is started from the application context rather
        // than an Activity; REORDER_TO_FRONT brings an existing NewsDetailActivity forward instead
        // of stacking another.
        newsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newsIntent);
    }

    public ApiInterface getApiService() {
        return mApiService;
    }

    /**
     * Returns null until onCreate has run setupFirebaseAnalytics.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static SharedPreferences getGlobalPreferences() {
        return mPreferences;
    }
}
