/*
 * Lists a place's user photos and uploads new ones through the application's Volley queue; each
 * method checks connectivity first and reports to the listener it was given. The list call is an
 * unauthenticated GET whose "results" array Gson turns into UserPhoto objects. The upload is a
 * form POST signed with the stored user's token. mContext and mApplication are shared static
 * state, overwritten by every call.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photos users uploaded for a place, and uploading one. Each call keeps its own listener,
 * since one upload is sent per photo.
 */
public class UserPhotoService {

    private static Context mContext;
    private static BlogTOApplication mApplication;

    public static void getPhotos(@NonNull Context context, @NonNull String listingId, @NonNull final GetPhotosAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.requestErrorResponse("NoInternetConnection");
            return;
        }

        // With limit=9999 one page holds up to 9999 photos; only that page is read, and its next
        // link is not followed.
        String url = Uri.parse("https://api.cityguide.example/v2/photos/").buildUpon()
                .appendQueryParameter("listing", listingId)
                .appendQueryParameter("limit", "9999")
                .build().toString();

        ApiClient getPhotos = new ApiClient(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject mainObject = new JSONObject(res);
                    // A TypeToken keeps the element type that erasure would drop, so Gson builds
                    // UserPhoto objects rather than maps.
                    Type listType = new TypeToken<List<UserPhoto>>() {}.getType();
                    // Only the "results" array of the page object is handed to Gson; the page's
                    // count and next fields are not read.
                    List<UserPhoto> photos = new Gson().fromJson(mainObject.getJSONArray("results").toString(), listType);
                    listener.requestListSuccessResponse(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestErrorResponse(error.toString());
                // The error display uses mContext, the context of whichever call into this class
                // ran last.
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        });

        mApplication.queue.add(getPhotos);
    }

    /**
     * params holds listing, description, title and image (Base64 JPEG), sent as a form.
     */
    public static void uploadPhoto(@NonNull Context context, @NonNull final UploadPhotoAPI listener, @NonNull HashMap<String, String> params) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.requestErrorResponse("NoInternetConnection");
            return;
        }

        ApiClient uploadPhoto = new ApiClient(Request.Method.POST, "https://api.cityguide.example/v2/photos/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // Any successful reply reports true; the reply body is not read.
                listener.requestListSuccessResponse(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        // Large bodies: a long timeout, and no retry, which would upload the photo twice.
        uploadPhoto.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes on the same application queue as the list call; only the retry policy above sets it
        // apart.
        mApplication.queue.add(uploadPhoto);
    }

    /**
     * requestErrorResponse receives "NoInternetConnection" or the Volley error text.
     */
    public interface GetPhotosAPI {
        void requestListSuccessResponse(@NonNull List<UserPhoto> data);

        void requestErrorResponse(@NonNull String message);
    }

    /**
     * requestListSuccessResponse here always gets true.
     */
    public interface UploadPhotoAPI {
        void requestListSuccessResponse(boolean success);

        void requestErrorResponse(String err);
    }
}
