/*
 * Loads four short default result lists, each capped at four items: places near the stored
 * location, places by latest review, trending articles and the newest best-of articles. Each entry
 * point stores its listener in its own static field and builds a fixed URL.
 * fetchListResultsFromNetwork then queues a Volley request on the application's queue. The success
 * listener parses the response's results array with Gson into the model type matching whichever
 * listener is non-null.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.services.storage.LocalStore;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares one set of static listeners across four requests. Each request takes the listener its
 * call set and clears the fields, so its response goes to that listener alone.
 */
public class SearchDefaultResultsServices {

    private static Context mContext;
    private static BlogTOApplication mApplication;
    private static PlaceLocation mLocationParams;
    /**
     * Each of these holds a listener only between an entry point setting it and
     * fetchListResultsFromNetwork clearing it.
     */
    private static PlacesAPI mListenerPlacesList;
    private static NewsAPI mListenerNewsList;
    private static BestOfAPI mListenerBestOfList;
    private static PlacesFilter mUrlParams;

    /**
     * Sorts by distance from the coordinates in the stored filters' PlaceLocation, not from the
     * device, so getFilters must return filters that carry a place location.
     */
    public static void getNearbyPlacesList(Context context, PlacesAPI listener){
        mListenerPlacesList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();
        mUrlParams = LocalStore.getFilters();
        mLocationParams = mUrlParams.getPlaceLocation();

        Uri builtUri = Uri.parse("https://api.cityguide.example/v2/listings/?limit=4&offset=0&bundle_type=medium").buildUpon()
                .appendQueryParameter("longitude", mLocationParams.getLongParam())
                .appendQueryParameter("latitude", mLocationParams.getLatParam())
                .appendQueryParameter("ordering", "distance")
                .build();
        String url = builtUri.toString();
        fetchListResultsFromNetwork(url);
    }

    public static void getRecentlyReviewedPlacesList(Context context, PlacesAPI listener){
        mListenerPlacesList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();
        // The URL is fixed, so parsing and rebuilding it leaves it unchanged.
        Uri builtUri = Uri.parse("https://api.cityguide.example/v2/listings/?limit=4&bundle_type=large&ordering=smart_review").buildUpon().build();

        String url = builtUri.toString();
        fetchListResultsFromNetwork(url);
    }

    public static void getTrendingNewsList(Context context, NewsAPI listener){
        mListenerNewsList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        // Offset 0 with limit 4 requests the first four items of the trending article list.
        Uri builtUri = Uri.parse("https://api.cityguide.example/v2/articles/?limit=4&offset=0&bundle_type=large&trending=1").buildUpon().build();
        String url = builtUri.toString();
        fetchListResultsFromNetwork(url);
    }

    public static void getLatestInBestOfList(Context context, BestOfAPI listener){
        mListenerBestOfList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        Uri builtUri = Uri.parse("https://api.cityguide.example/v2/articles/?type=best-of&ordering=-date_published&limit=4").buildUpon().build();
        String url = builtUri.toString();
        fetchListResultsFromNetwork(url);
    }

    /**
     * Every entry point sets mApplication before calling this, since it supplies the queue.
     * mContext, read only when an error arrives, is whichever context the latest call set.
     */
    public static void fetchListResultsFromNetwork(String url){
        // The listener the calling entry point set; the fields are cleared for the next call.
        final PlacesAPI placesListener = mListenerPlacesList;
        final NewsAPI newsListener = mListenerNewsList;
        final BestOfAPI bestOfListener = mListenerBestOfList;
        mListenerPlacesList = null;
        mListenerNewsList = null;
        mListenerBestOfList = null;
        // The three captured locals go to both the success and the error listener, so each
        // completes against this call's listener only.
        ApiClient  getResultsList = new ApiClient(Request.Method.GET, url, null, bodyListResponseSuccessListener(placesListener, newsListener, bestOfListener), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, this request's listener receives the error, with one
                // displayNetworkError.
                if (placesListener != null){
                    placesListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }
                if (newsListener != null){
                    newsListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }
                if (bestOfListener != null){
                    bestOfListener.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                }
            }
        });
        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry.
        // With 50000 ms, 5 retries and multiplier 1, the six attempts wait 50, 100, 200, 400, 800
        // and 1600 seconds before a final failure reaches onErrorResponse.
        getResultsList.setRetryPolicy(new DefaultRetryPolicy(50000,5,1));
        mApplication.queue.add(getResultsList);
    }

    /**
     * Delivers the response to the one listener given, parsed as that listener's kind.
     */
    public static Response.Listener<String> bodyListResponseSuccessListener(final PlacesAPI placesListener, final NewsAPI newsListener, final BestOfAPI bestOfListener){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Gson gson = new Gson();
                try {
                    // A body that is not JSON or has no results array throws JSONException, which
                    // is only printed, so no listener hears of that request at all.
                    JSONObject json = new JSONObject(res);
                    JSONArray body = json.getJSONArray("results");
                    // Each branch parses the same results array into its own model type.
                    if (placesListener != null) {
                        Type listType = new TypeToken<List<Place>>(){}.getType();
                        List<Place> placesList = gson.fromJson(body.toString(), listType);
                        placesListener.requestListSuccessResponse(placesList);

                    }
                    if (newsListener != null) {
                        Type listType = new TypeToken<List<News>>(){}.getType();
                        List<News> newsList = gson.fromJson(body.toString(), listType);
                        newsListener.requestListSuccessResponse(newsList);
                    }
                    if (bestOfListener != null) {
                        Type listType = new TypeToken<List<Bestofmention>>(){}.getType();
                        List<Bestofmention> bestOfList = gson.fromJson(body.toString(), listType);
                        bestOfListener.requestListSuccessResponse(bestOfList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Unlike the PlacesAPI in PlacesListingServices, this callback has no next argument; these
     * lists come from fixed single-page URLs.
     */
    public interface PlacesAPI
    {
        void requestListSuccessResponse(List<Place> placesList);

        void requestErrorResponse(String error);
    }

    public interface NewsAPI
    {
        void requestListSuccessResponse(List<News> newsList);

        void requestErrorResponse(String error);
    }

    public interface BestOfAPI
    {
        void requestListSuccessResponse(List<Bestofmention> bestOfList);

        void requestErrorResponse(String error);
    }
}
