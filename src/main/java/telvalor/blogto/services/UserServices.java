/*
 * Talks to the user endpoints and keeps LocalStore's user in step with the server. getUser and
 * createUser send the Facebook credentials already stored in LocalStore, so a user must be stored
 * before they are called. getLatestUser and updateUser authenticate with the stored API token.
 * Every success passes the reply through storeUser before the listener sees it; GET and POST go on
 * the application's Volley queue, while updateUser's PATCH goes on a separate queue built on
 * OkHttpStack.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.User;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The server side of the signed-in user: sign in, sign up, fetch and update. Each call keeps its
 * own listener; every user the server returns is stored in LocalStore, keeping the API token.
 */
public class UserServices {

    /**
     * Shared by every call and overwritten by each, so the error display for a reply uses the
     * context of the latest call.
     */
    private static Context mContext;
    private static BlogTOApplication mApplication;
    // PATCH needs OkHttpStack; one queue serves every update.
    private static RequestQueue mPatchQueue;

    /**
     * Signs in the Facebook user stored in LocalStore. A failure is reported with the HTTP status
     * as text, e.g. "401" when the server has no such account.
     */
    public static void getUser(@NonNull Context context, @NonNull final GetUserAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.getUserAPIFailureListener("NoInternetConnection");
            return;
        }

        User user = LocalStore.getUser();
        HashMap<String, String> params = new HashMap<>();
        // The login form is built only from the stored user; nothing comes from the caller but the
        // listener.
        params.put("service", user.getService());
        params.put("facebook_identifier", user.getFacebookIdentifier());
        params.put("facebook_token", user.getFacebookToken());

        ApiClient getUser = new ApiClient(Request.Method.POST, "https://api.cityguide.example/v2/users/login/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                listener.getUserAPISuccessListener(storeUser(res));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server replied, only its status code is passed on as text; a timeout or
                // failed connection has no networkResponse and gives the Volley error text
                // instead.
                listener.getUserAPIFailureListener(error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : error.toString());
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        });

        mApplication.queue.add(getUser);
    }

    /**
     * Creates the account of the Facebook user stored in LocalStore.
     */
    public static void createUser(@NonNull Context context, @NonNull final CreateUserAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.createUserAPIFailureListener("NoInternetConnection");
            return;
        }

        User user = LocalStore.getUser();
        HashMap<String, String> params = new HashMap<>();
        // Sign-up sends the same fields as login plus full_name.
        params.put("full_name", user.getFullName());
        params.put("service", user.getService());
        params.put("facebook_identifier", user.getFacebookIdentifier());
        params.put("facebook_token", user.getFacebookToken());

        ApiClient createUser = new ApiClient(Request.Method.POST, "https://api.cityguide.example/v2/users/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                listener.createUserAPISuccessListener(storeUser(res));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are reported as in getUser: the status code when the server replied,
                // otherwise the error text.
                listener.createUserAPIFailureListener(error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : error.toString());
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        });

        mApplication.queue.add(createUser);
    }

    /**
     * Fetches the signed-in user from the server.
     */
    public static void getLatestUser(@NonNull Context context, @NonNull final UpdateUserAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.updateUserAPIFailureListener("NoInternetConnection");
            return;
        }

        // A plain GET with no form; the Authorization header below is the only thing in the
        // request that identifies the user.
        ApiClient getLatestUser = new ApiClient(Request.Method.GET, "https://api.cityguide.example/v2/users/me/", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                listener.updateUserAPISuccessListener(storeUser(res));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike getUser and createUser, failures here carry the whole error text, not
                // just the status code.
                listener.updateUserAPIFailureListener(error.toString());
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read when Volley sends the request, so a user with a token must be
                // in LocalStore by then.
                params.put("Authorization", "Token " + LocalStore.getUser().getToken());
                return params;
            }
        };

        mApplication.queue.add(getLatestUser);
    }

    /**
     * Sends the stored user's new avatar (isPhotoUpdated) or new full name to the server.
     */
    public static void updateUser(@NonNull Context context, @NonNull final UpdateUserAPI listener, boolean isPhotoUpdated) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.updateUserAPIFailureListener("NoInternetConnection");
            return;
        }

        User user = LocalStore.getUser();
        HashMap<String, String> params = new HashMap<>();
        // Only one field goes into the PATCH: the avatar string when isPhotoUpdated is true,
        // otherwise full_name; the caller must have put the new value into LocalStore first.
        if (isPhotoUpdated) {
            params.put("avatar", user.getAvatarString());
        } else {
            params.put("full_name", user.getFullName());
        }

        ApiClient updateUser = new ApiClient(Request.Method.PATCH, "https://api.cityguide.example/v2/users/me/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // The listener gets the user as stored, with the old token carried over if the
                // reply had none.
                listener.updateUserAPISuccessListener(storeUser(res));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.updateUserAPIFailureListener(error.toString());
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

        // Created lazily with the application as its context, so the first updateUser pays for
        // starting the queue's threads.
        if (mPatchQueue == null) {
            mPatchQueue = Volley.newRequestQueue(mApplication, new OkHttpStack());
        }
        mPatchQueue.add(updateUser);
    }

    /**
     * Stores the user of a server reply; a reply without a token keeps the stored one.
     */
    private static User storeUser(String res) {
        // Gson leaves any field missing from the reply null, and the parsed user then replaces the
        // stored one whole.
        User user = new Gson().fromJson(res, User.class);
        if (user.getToken() == null && LocalStore.getUser() != null) {
            // Copying the old token before setUser overwrites the stored user keeps later
            // Authorization headers working after a reply without a token.
            user.setToken(LocalStore.getUser().getToken());
        }
        LocalStore.setUser(user);
        return user;
    }

    /**
     * getUserAPIFailureListener receives "NoInternetConnection", a status code such as "401", or
     * the Volley error text.
     */
    public interface GetUserAPI {
        void getUserAPISuccessListener(User user);

        void getUserAPIFailureListener(String errorCode);
    }

    public interface CreateUserAPI {
        void createUserAPISuccessListener(User user);

        void createUserAPIFailureListener(String errorCode);
    }

    /**
     * Shared by getLatestUser and updateUser; both report the error text rather than a status
     * code.
     */
    public interface UpdateUserAPI {
        void updateUserAPISuccessListener(User user);

        void updateUserAPIFailureListener(String error);
    }
}
