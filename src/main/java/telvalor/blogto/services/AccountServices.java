/*
 * Fetches, deletes and updates the user's saved items (favourites, to-dos, ratings, saved
 * articles, saved events and uploaded photos) over a REST API, using Volley requests built from
 * ApiClient that carry a token header read from LocalStore. Each get method clears the listener
 * fields, sets its own, records the context and application, and then does one of two things. With
 * a connection it sends a GET through fetchListResultsFromNetwork; without one it reads the cached
 * list through LocalStoreHelper. A successful GET page is parsed by
 * bodyListResponseSuccessListener, written to local storage and handed to the one list listener
 * that was set. Deletes go through deleteFromNetwork on the application's queue, while the to-do
 * done flag is sent as a PATCH on a separate queue built on first use.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.controllers.account.SavedArticleSortingActivity;
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.models.UserRated;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every entry point stores its listener, context and application in static fields. Each request's
 * handlers keep the listener fields as they were when the request was made, so a response goes to
 * the call that started its request.
 */
public class AccountServices {

    private static final String TAG = AccountServices.class.getSimpleName();
    /**
     * Application whose queue field carries every list and delete request; each get, remove and
     * markAsDone method assigns it before sending, because fetchListResultsFromNetwork and
     * deleteFromNetwork dereference it directly.
     */
    private static BlogTOApplication mApplication;
    /**
     * After any get method runs, at most one of these list listener fields is non-null, and the
     * success handler's if/else chain relies on that to choose which item type to parse.
     */
    private static FavouriteListAPI mFavouriteListenerList;
    private static RatedListAPI mRatedListenerList;
    private static ToDoListAPI mTodoListenerList;
    private static NewsListAPI mNewsListenerList;
    private static UserEventsListAPI mSavedEventsListenerList;
    private static UploadedPhotosListAPI mUploadedPhotosListListener;
    private static DeleteUserItemAPI mDeleteUserItemAPI;
    private static UpdateUserItemAPI mUpdateUserItemAPI;
    /**
     * Built by the first markAsDone and reused for every later update; list and delete requests
     * never go through it.
     */
    private static RequestQueue mUpdateQueue;
    /**
     * Latest context passed to any entry point. Error handlers read it when the error arrives, so
     * they use the context set most recently, not necessarily the one from their own call.
     */
    private static Context mContext;

    
    /**
     * A non-null nextUrl replaces the first-page URL, so the caller can request the following page
     * using the next value from the previous response. isRefreshing only reaches
     * LocalStoreHelper.storeData on the online path; the offline branch ignores it.
     */
    public static void getFavouritePlaceLists(@NonNull Context context, @NonNull FavouriteListAPI listener, @Nullable String nextUrl, @NonNull boolean isRefreshing) {
        // Clearing must come before the assignment below; otherwise this listener would be wiped,
        // and the request would snapshot no listener at all.
        removeAllListeners();
        mFavouriteListenerList = listener;
        mContext = context;
        // The cast throws ClassCastException if the application object is not a BlogTOApplication.
        mApplication = (BlogTOApplication) context.getApplicationContext();
        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            // The default first page asks for up to 9999 items; a supplied nextUrl is sent
            // unchanged.
            fetchListResultsFromNetwork(nextUrl == null ? "https://api.cityguide.example/v2/favourites/?limit=9999" : nextUrl, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.favouriteListExist()) {

                // The cached list is delivered with a null next URL, so a caller that pages on
                // nextUrl stops after this single delivery.
                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_FAVOURITE, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        listener.requestListSuccessResponse((List<UserFavourite>) list, null);
                    }
                }, null);


            } else {
                // With no network and no cached list, the caller gets the literal text
                // NoInternetConnection instead of a VolleyError description.
                mFavouriteListenerList.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    /**
     * Same flow as getFavouritePlaceLists, applied to to-dos: clear the fields, set this listener,
     * then either fetch from the network or deliver the cached MODULE_TODO list.
     */
    public static void getToDoLists(@NonNull Context context, @NonNull ToDoListAPI listener, @Nullable String nextUrl, @NonNull boolean isRefreshing) {
        removeAllListeners();
        mTodoListenerList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();
        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            fetchListResultsFromNetwork(nextUrl == null ? "https://api.cityguide.example/v2/todos/?limit=9999" : nextUrl, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.todoListExist()) {

                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_TODO, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        listener.requestListSuccessResponse((List<UserToDo>) list, null);
                    }
                }, null);
            } else {
                mTodoListenerList.requestErrorResponse("NoInternetConnection");
            }

        }
    }

    /**
     * Same flow as getFavouritePlaceLists for rated places, with the cached list read from
     * MODULE_RATED_PLACE.
     */
    public static void getRatedPlaceLists(@NonNull Context context, @NonNull RatedListAPI listener, @Nullable String nextUrl, @NonNull boolean isRefreshing) {
        removeAllListeners();
        mRatedListenerList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            fetchListResultsFromNetwork(nextUrl == null ? "https://api.cityguide.example/v2/ratings/?limit=9999" : nextUrl, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.ratedPlaceListExist()) {

                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_RATED_PLACE, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        listener.requestListSuccessResponse((List<UserRated>) list, null);
                    }
                }, null);

            } else {
                mRatedListenerList.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    /**
     * Same flow as getFavouritePlaceLists for saved events, with the cached list read from
     * MODULE_SAVED_EVENT.
     */
    public static void getSavedEventsList(@NonNull Context context, @NonNull UserEventsListAPI listener, @Nullable String nextUrl, @NonNull boolean isRefreshing) {
        removeAllListeners();
        mSavedEventsListenerList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            fetchListResultsFromNetwork(nextUrl == null ? "https://api.cityguide.example/v2/event-bookmarks/?limit=9999" : nextUrl, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.savedEventListExist()) {
                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_SAVED_EVENT, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        listener.requestListSuccessResponse((List<UserEvent>) list, null);
                    }
                }, null);


            } else {
                mSavedEventsListenerList.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    /**
     * Same flow for uploaded photos, except that this listener also receives an item count.
     */
    public static void getUploadedPhotos(@NonNull Context context, @NonNull UploadedPhotosListAPI listener, @Nullable String nextUrl, @NonNull boolean isRefreshing) {
        removeAllListeners();
        mUploadedPhotosListListener = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            fetchListResultsFromNetwork(nextUrl == null ? "https://api.cityguide.example/v2/photos/me/?limit=9999" : nextUrl, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.uploadedPhotoListExist()) {

                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_UPLOADED_PHOTO, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        // Offline, the count argument is the cached list's size; online it is the
                        // response's count field, which can be larger than one page. For example,
                        // 3 cached photos give count 3.
                        listener.requestListSuccessResponse((List<UserPhoto>) list, null, list.size());
                    }
                }, null);
            } else {
                mUploadedPhotosListListener.requestErrorResponse("NoInternetConnection");
            }
        }
    }


    /**
     * sortBy picks the first-page URL only when online; offline it is ignored and the cached list
     * comes back in stored order.
     */
    public static void getSavedArticleLists(@NonNull Context context, @NonNull NewsListAPI listener, @Nullable String nextUrl, @NonNull String sortBy, @NonNull boolean isRefreshing) {
        removeAllListeners();
        mNewsListenerList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (ConnectivityUtil.hasValidConnection(mContext)) {//network fetching

            String url = "https://api.cityguide.example/v2/article-bookmarks/?limit=9999";
            // sortBy.equals throws NullPointerException when sortBy is null. Any value other than
            // the two sort constants keeps the default URL with limit=9999.
            if (sortBy.equals(SavedArticleSortingActivity.SORT_ALPHABETICALLY)) {
                // This URL has no limit parameter and no slash before the query, so the page size
                // is whatever the server returns without a limit.
                url = Uri.parse("https://api.cityguide.example/v2/article-bookmarks?ordering=article_name").buildUpon().build().toString();
            } else if (sortBy.equals(SavedArticleSortingActivity.SORT_MORE_RECENT)) {
                url = Uri.parse("https://api.cityguide.example/v2/article-bookmarks/?ordering=-article_date").buildUpon().build().toString();
            }

            // A next URL overrides the sort choice. For example, SORT_ALPHABETICALLY with a
            // non-null nextUrl sends nextUrl unchanged, so the ordering is whatever that URL
            // carries.
            if (nextUrl != null) {
                url = nextUrl;
            }

            fetchListResultsFromNetwork(url, isRefreshing);

        } else {//offline data fetching

            if (LocalStore.savedArticleListExist()) {

                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_SAVED_ARTICLE, new LocalStoreHelper.OnRetrievingCompleted() {
                    @Override
                    public void onRetrieve(List<?> list) {
                        listener.requestListSuccessResponse((List<NewsUserItem>) list, null);
                    }
                }, null);


            } else {
                mNewsListenerList.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    /**
     * Shared by all list methods; the success listener and error listener each pick the target
     * from whichever listener field was set when the request was made.
     */
    public static void fetchListResultsFromNetwork(String url, boolean isRefreshing) {
        // The listeners of this request; a later call changes the fields, not these.
        final FavouriteListAPI favouriteListener = mFavouriteListenerList;
        final RatedListAPI ratedListener = mRatedListenerList;
        final ToDoListAPI todoListener = mTodoListenerList;
        final NewsListAPI newsListener = mNewsListenerList;
        final UploadedPhotosListAPI photosListener = mUploadedPhotosListListener;
        final UserEventsListAPI eventsListener = mSavedEventsListenerList;

        // bodyListResponseSuccessListener is called here, while the fields still hold this
        // request's listeners, so the success and error handlers capture the same snapshot.
        ApiClient getUserItemList = new ApiClient(Request.Method.GET, url, null, bodyListResponseSuccessListener(isRefreshing), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every non-null listener gets the error text and a displayed network error; when
                // the request comes from a get method, only one of these six branches runs.
                if (favouriteListener != null) {
                    favouriteListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }

                if (ratedListener != null) {
                    ratedListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }

                if (todoListener != null) {
                    todoListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }

                if (newsListener != null) {
                    newsListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }

                if (photosListener != null) {
                    photosListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }

                if (eventsListener != null) {
                    eventsListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }
            }
        }) {

            // This override replaces ApiClient's Content-type header, so the GET sends only
            // Authorization. The token is read when Volley asks for headers while sending, not
            // when this object is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + LocalStore.getUser().getToken());
                return params;
            }
        };

        // Queuing sends the request asynchronously; this method returns before either handler
        // runs.
        mApplication.queue.add(getUserItemList);
    }

    /**
     * The body must hold "results", "next" and "count". If any is missing or the text is not JSON,
     * JSONException is caught and printed, and no listener is called. Only the first listener in
     * the chain below that was set when this was made gets the page.
     */
    public static Response.Listener<String> bodyListResponseSuccessListener(final boolean isRefreshing) {
        final FavouriteListAPI favouriteListener = mFavouriteListenerList;
        final ToDoListAPI todoListener = mTodoListenerList;
        final RatedListAPI ratedListener = mRatedListenerList;
        final NewsListAPI newsListener = mNewsListenerList;
        final UploadedPhotosListAPI photosListener = mUploadedPhotosListListener;
        final UserEventsListAPI eventsListener = mSavedEventsListenerList;

        // The response is parsed on each delivery, with a fresh Gson instance every time.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                //0. Declare
                Gson gson = new Gson();
                String nextUrl;
                // count is read for every list type, but only the photo listener receives it.
                int count;

                try {//1. try to convert string to json object
                    // Example: {"results":[{...}],"next":null,"count":1} gives a one-element body,
                    // a null nextUrl and a count of 1.
                    JSONObject mainObject = new JSONObject(res);

                    //2.1 get body "results" array from the mainObject JSONObject
                    JSONArray body = mainObject.getJSONArray("results");

                    //2.2 get the next URL; the last page's JSON null gives none
                    nextUrl = mainObject.isNull("next") ? null : mainObject.getString("next");

                    //2.3 get the count number
                    count = mainObject.getInt("count");

                    //-----------User favourite list-----------
                    if (favouriteListener != null) {
                        // The TypeToken keeps the generic element type at runtime, so Gson builds
                        // UserFavourite objects rather than maps. The JSONArray is turned back
                        // into text for Gson.
                        Type listType = new TypeToken<List<UserFavourite>>() {}.getType();
                        List<UserFavourite> userFavourites = gson.fromJson(body.toString(),
                                listType);
                        //store favourites at one time if only for offline usage
                        LocalStoreHelper.storeData(body.toString(), listType, userFavourites, isRefreshing, LocalStoreHelper.MODULE_FAVOURITE, null);

                        // Here the page is stored before the listener is told, as in every branch
                        // except the to-do one.
                        favouriteListener.requestListSuccessResponse(userFavourites, nextUrl);


                    }
                    //-----------User todo list-----------
                    else if (todoListener != null) {

                        Type listType = new TypeToken<List<UserToDo>>() {}.getType();
                        List<UserToDo> userTodo = gson.fromJson(body.toString(),
                                listType);
                        // The to-do branch calls its listener before storeData, the reverse of the
                        // other branches, so storing has not yet happened when the listener runs.
                        todoListener.requestListSuccessResponse(userTodo, nextUrl);
                        LocalStoreHelper.storeData(body.toString(), listType, userTodo, isRefreshing, LocalStoreHelper.MODULE_TODO, null);

                    } else if (ratedListener != null) {

                        Type listType = new TypeToken<List<UserRated>>() {}.getType();
                        List<UserRated> userRated = gson.fromJson(body.toString(),
                                listType);
                        //store rated at one time if only for offline usage
                        LocalStoreHelper.storeData(body.toString(), listType, userRated, isRefreshing, LocalStoreHelper.MODULE_RATED_PLACE, null);
                        ratedListener.requestListSuccessResponse(userRated, nextUrl);

                    } else if (newsListener != null) {

                        Type listType = new TypeToken<List<NewsUserItem>>() {}.getType();
                        List<NewsUserItem> savedArticle = gson.fromJson(body.toString(),
                                listType);
                        //store saved articles at one time if only for offline usage
                        LocalStoreHelper.storeData(body.toString(), listType, savedArticle, isRefreshing, LocalStoreHelper.MODULE_SAVED_ARTICLE, null);
                        newsListener.requestListSuccessResponse(savedArticle, nextUrl);

                    } else if (photosListener != null) {

                        Type listType = new TypeToken<List<UserPhoto>>() {}.getType();
                        List<UserPhoto> photos = gson.fromJson(body.toString(),
                                listType);
                        //store photo at one time if only for offline usage
                        LocalStoreHelper.storeData(body.toString(), listType, photos, isRefreshing, LocalStoreHelper.MODULE_UPLOADED_PHOTO, null);
                        // Only this branch passes count on, taken from the top-level count field.
                        photosListener.requestListSuccessResponse(photos, nextUrl, count);

                    } else if (eventsListener != null) {

                        Type listType = new TypeToken<List<UserEvent>>() {}.getType();
                        List<UserEvent> events = gson.fromJson(body.toString(),
                                listType);
                        //store events at one time if only for offline usage
                        LocalStoreHelper.storeData(body.toString(), listType, events, isRefreshing, LocalStoreHelper.MODULE_SAVED_EVENT, null);
                        eventsListener.requestListSuccessResponse(events, nextUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The id goes into the path; for example, id 42 gives favourites/42/.
     */
    public static void removeFavourite(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        removeAllListeners();
        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/favourites/" + id + "/")
                .buildUpon()
                .build().toString();

        deleteFromNetwork(url);

    }

    public static void removeRating(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        removeAllListeners();
        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        // Same as removeFavourite for ratings, but the URL string is passed on without building it
        // through Uri.
        deleteFromNetwork("https://api.cityguide.example/v2/ratings/" + id + "/");

    }

    public static void removeTodo(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        removeAllListeners();
        // Clearing comes first, so the list fields are null after this call and the delete
        // listener is the only one set.
        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/todos/" + id + "/")
                .buildUpon()
                .build().toString();

        deleteFromNetwork(url);

    }

    public static void removeSavedArticles(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        removeAllListeners();
        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/article-bookmarks/" + id + "/")
                .buildUpon()
                .build().toString();

        deleteFromNetwork(url);

    }

    public static void removeSavedEvents(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/event-bookmarks/" + id + "/")
                .buildUpon()
                .build().toString();

        deleteFromNetwork(url);

    }

    public static void removeUploadedPhotos(@NonNull Context context, @NonNull DeleteUserItemAPI listener, @NonNull int id) {

        removeAllListeners();
        mDeleteUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/photos/" + id + "/")
                .buildUpon()
                .build().toString();
        deleteFromNetwork(url);

    }

    /**
     * mDeleteUserItemAPI must be set before this runs, because both the success and error handlers
     * call the listener it holds then without a null check.
     */
    public static void deleteFromNetwork(String url) {
        final DeleteUserItemAPI listener = mDeleteUserItemAPI;
        // With params null, the DELETE carries no form fields; the error handler snapshots the
        // listener captured above.
        ApiClient deleteUserItem = new ApiClient(Request.Method.DELETE, url, null, deleteUserItemResponseSuccessListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                listener.requestErrorResponse(error.toString());
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        }) {

            // Like the list request, this override drops the JSON Content-type header and sends
            // only the token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + LocalStore.getUser().getToken());
                return params;
            }
        };

        // Deletes share the application's queue with list requests, not mUpdateQueue.
        mApplication.queue.add(deleteUserItem);
    }

    /**
     * Built from inside deleteFromNetwork, so it captures the same delete listener. The response
     * body is ignored, and any response Volley delivers as a success reports true.
     */
    public static Response.Listener<String> deleteUserItemResponseSuccessListener() {
        final DeleteUserItemAPI listener = mDeleteUserItemAPI;
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                listener.requestListSuccessResponse(true);//return true to indicate success deleting
            }
        };
    }


    /**
     * doneStatus is sent as given in the form field is_done; the to-do list sends "1" or "0".
     */
    public static void markAsDone(Context context, UpdateUserItemAPI listener, int id, String doneStatus) {
        mUpdateUserItemAPI = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        String url = Uri.parse("https://api.cityguide.example/v2/todos/" + id + "/")
                .buildUpon()
                .build().toString();

        updateToNetwork(url, doneStatus);
    }

    private static void updateToNetwork(String url, String doneStatus) {
        //create request map
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf on a null doneStatus sends the text null as the is_done value.
        params.put("is_done", String.valueOf(doneStatus));

        // Unlike the delete handlers, both PATCH handlers check for null, so with a null listener
        // the result is dropped and no error is displayed.
        final UpdateUserItemAPI listener = mUpdateUserItemAPI;
        ApiClient updateUserItem = new ApiClient(Request.Method.PATCH, url, params, updateUserItemResponseSuccessListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }
            }
        }) {

            // Overriding headers removes ApiClient's JSON Content-type, leaving the body type to
            // Volley's getBodyContentType, which by default is form-urlencoded for the is_done
            // field.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Token " + LocalStore.getUser().getToken());
                return params;
            }
        };

        // This request goes through a queue built on OkHttpStack rather than
        // mApplication.queue; the first update builds it, so mContext must already be set.
        if (mUpdateQueue == null) {
            mUpdateQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
        }
        mUpdateQueue.add(updateUserItem);
    }

    public static Response.Listener<String> updateUserItemResponseSuccessListener() {
        final UpdateUserItemAPI listener = mUpdateUserItemAPI;
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // The response body is ignored; any success Volley delivers is reported as true.
                if (listener != null) {
                    listener.requestListSuccessResponse(true);//return true to indicate success updating
                }
            }
        };
    }

    /**
     * Clears every listener field, including the delete and update ones, so the request made next
     * keeps only the listener its call sets; requests already made keep their own.
     */
    private static void removeAllListeners() {
        mFavouriteListenerList = null;
        mRatedListenerList = null;
        mTodoListenerList = null;
        mNewsListenerList = null;
        mSavedEventsListenerList = null;
        mUploadedPhotosListListener = null;
        mDeleteUserItemAPI = null;
        mUpdateUserItemAPI = null;
    }

    /*<--Use to listen to API response for GET list */
    public interface FavouriteListAPI {
        /**
         * nextUrl is null on the last page and for cached results; otherwise it can be passed back
         * into the get method as nextUrl.
         */
        void requestListSuccessResponse(List<UserFavourite> userFavourite, String nextUrl);

        /**
         * error is a VolleyError's toString online, or NoInternetConnection when offline with
         * nothing cached.
         */
        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for GET list */
    public interface ToDoListAPI {
        void requestListSuccessResponse(List<UserToDo> userTodo, String nextUrl);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for GET list */
    public interface RatedListAPI {
        void requestListSuccessResponse(List<UserRated> userRated, String nextUrl);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for GET list */
    public interface NewsListAPI {
        void requestListSuccessResponse(List<NewsUserItem> newsUserItem, String nextUrl);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for GET list */
    public interface UserEventsListAPI {
        void requestListSuccessResponse(List<UserEvent> savedEvents, String nextUrl);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for GET list */
    public interface UploadedPhotosListAPI {
        /**
         * count is the response's count field online, or the cached list's size offline.
         */
        void requestListSuccessResponse(List<UserPhoto> uploadedPhotos, String nextUrl, int count);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for DELETE request */
    public interface DeleteUserItemAPI {
        /**
         * Only ever called with true; failures come through requestErrorResponse.
         */
        void requestListSuccessResponse(boolean isSuccess);

        void requestErrorResponse(String error);
    }

    /*<--Use to listen to API response for PATCH request */
    public interface UpdateUserItemAPI {
        /**
         * Only ever called with true after a successful PATCH; failures come through
         * requestErrorResponse.
         */
        void requestListSuccessResponse(boolean isSuccess);

        void requestErrorResponse(String error);
    }


}
