/*
 * Each add method builds a small form map and hands it to postToNetwork. That method checks
 * connectivity, POSTs the form to its endpoint with the stored user's token and reports the
 * outcome to that call's listener. mContext and mApplication are shared by all calls and hold the
 * context of the latest one.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The "add" counterparts of AccountServices' lists: each call POSTs one item for the signed-in
 * user and keeps its own listener, so several can be in flight.
 */
public class UserActionServices {

    private static Context mContext;
    private static BlogTOApplication mApplication;

    public static void addPlaceFavourite(@NonNull Context context, @NonNull UserActionAPI listener, int listingId) {
        HashMap<String, String> params = new HashMap<>();
        // Place endpoints name the item "listing", while the bookmark endpoints below name it
        // "object_id".
        params.put("listing", String.valueOf(listingId));
        postToNetwork(context, "https://api.cityguide.example/v2/favourites/", params, listener);
    }

    public static void addPlaceTodo(@NonNull Context context, @NonNull UserActionAPI listener, int listingId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("listing", String.valueOf(listingId));
        postToNetwork(context, "https://api.cityguide.example/v2/todos/", params, listener);
    }

    public static void addPlaceRatings(@NonNull Context context, @NonNull UserActionAPI listener, int listingId, int rating) {
        HashMap<String, String> params = new HashMap<>();
        params.put("listing", String.valueOf(listingId));
        // Both values are sent as text: listingId 42 and rating 4 give listing=42 and rating=4.
        params.put("rating", String.valueOf(rating));
        postToNetwork(context, "https://api.cityguide.example/v2/ratings/", params, listener);
    }

    public static void addNewsBookmark(@NonNull Context context, @NonNull UserActionAPI listener, int articleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object_id", String.valueOf(articleId));
        postToNetwork(context, "https://api.cityguide.example/v2/article-bookmarks/", params, listener);
    }

    public static void addEventBookmark(@NonNull Context context, @NonNull UserActionAPI listener, int eventId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object_id", String.valueOf(eventId));
        postToNetwork(context, "https://api.cityguide.example/v2/event-bookmarks/", params, listener);
    }

    /**
     * Any 2xx reports true; the body is ignored.
     */
    private static void postToNetwork(Context context, String url, HashMap<String, String> params, final UserActionAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        // Offline, the listener gets "NoInternetConnection" at once and nothing is queued.
        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.requestErrorResponse("NoInternetConnection");
            return;
        }

        ApiClient addUserItem = new ApiClient(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                listener.requestSuccessResponse(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is told first, then ErrorResponseHandling shows the error using
                // mContext, which is the context of the most recent call into this class.
                listener.requestErrorResponse(error.toString());
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + LocalStore.getUser().getToken());
                return params;
            }
        };

        mApplication.queue.add(addUserItem);
    }

    /**
     * requestSuccessResponse always gets true, so isSuccess adds nothing beyond the call itself;
     * requestErrorResponse gets "NoInternetConnection" or the Volley error text.
     */
    public interface UserActionAPI {
        void requestSuccessResponse(boolean isSuccess);

        void requestErrorResponse(String error);
    }
}
