/*
 * Runs free-text search requests through Volley and returns parsed Search results to one static
 * listener. search builds the query URL, and fetchListResultsFromNetwork queues it after
 * cancelling the previous request. Both callbacks read the listener field when the response
 * arrives rather than capturing it.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.Search;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One static listener serves all searches, so a new search replaces the listener of any search
 * still in flight, and cancels that search so its stale results are never delivered.
 */
public class SearchServices {

    private static Context mContext;
    private static BlogTOApplication mApplication;
    private static SearchAPI mListenerSearchList;
    private static ApiClient mSearchRequest;

    /**
     * searchText is URL-encoded as UTF-8, so spaces become + and reserved characters are
     * percent-escaped before being appended as q. The query asks for the first 20 results by
     * relevancy. If encoding throws, the exception is printed, no request is sent and no callback
     * runs.
     */
    public static void search(Context context, SearchAPI listener, String searchText){
        mListenerSearchList = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();
        String url = null;
        try {
            url = Uri.parse("https://api.cityguide.example/search/?limit=20&offset=0&ordering=relevancy&serialize_for=web" +
                    "&q=" + URLEncoder.encode(searchText, "utf-8")).buildUpon().build().toString();
            fetchListResultsFromNetwork(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void fetchListResultsFromNetwork(String url){
        ApiClient getSearchList = new ApiClient(Request.Method.GET, url, null, bodyListResponseSuccessListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is cleared after one error, so later callbacks deliver nothing
                // until the next search sets a listener again.
                if (mListenerSearchList != null){
                    mListenerSearchList.requestErrorResponse(error.toString());
                    ErrorResponseHandling.displayNetworkError(mContext, error);
                    mListenerSearchList = null;
                }
            }
        });
        // The new request is built before the old one is cancelled and queued only afterwards.
        // mSearchRequest keeps pointing at the latest request even after it completes, and
        // cancelling an already finished request changes nothing.
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
        }
        mSearchRequest = getSearchList;
        mApplication.queue.add(getSearchList);
    }

    public static Response.Listener<String> bodyListResponseSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Gson gson = new Gson();
                try {
                    JSONObject json = new JSONObject(res);
                    JSONArray body = json.getJSONArray("results");
                    // Read at delivery time from the static field, so results go to whichever
                    // listener the latest search set, and are dropped if an error cleared it. A
                    // body without a results array throws JSONException, which is only printed.
                    if (mListenerSearchList != null) {
                        Type listType = new TypeToken<List<Search>>(){}.getType();
                        List<Search> searchList = gson.fromJson(body.toString(), listType);
                        mListenerSearchList.requestListSuccessResponse(searchList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Callback for search results and for error text from Volley.
     */
    public interface SearchAPI
    {
        void requestListSuccessResponse(List<Search> searchList);

        void requestErrorResponse(String error);
    }
}
