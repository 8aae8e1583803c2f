package telvalor.blogto.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.utilities.ConnectivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call overwrites the shared static fields; each request keeps the listener of its own call,
 * so its result goes to that listener even when a second call is made before it arrives.
 */
public class FacebookCommentCountServices {

    private static final String TAG = FacebookCommentCountServices.class.getSimpleName();

    private static Context mContext;
    private static FacebookCommentCountAPI mListener;
    private static BlogTOApplication mApplication;
    private static String mShareUrl;

    /**
     * Reports failure right away when offline; otherwise the result arrives later through the
     * listener.
     */
    public static void getCount(@NonNull Context context, @NonNull String shareUrl, @NonNull FacebookCommentCountAPI listener) {

        mContext = context;
        mShareUrl = shareUrl;
        mListener = listener;
        // The application object owns the Volley request queue used in fetchCommentCount.
        mApplication = (BlogTOApplication)context.getApplicationContext();

        if (ConnectivityUtil.hasValidConnection(mContext)) {
            fetchCommentCount();
        } else {
            mListener.failure();
        }

    }

    private static void fetchCommentCount() {
        final FacebookCommentCountAPI listener = mListener;

        ApiClient getCommentsCount = new ApiClient(Request.Method.GET, getCommentsURL(), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject data = new JSONObject(response);
                    // The response must contain share.comment_count as an integer; for example, 12
                    // becomes "12". A missing key, as for a URL never shared, falls into the catch
                    // below and reports failure.
                    String count = String.valueOf(data.getJSONObject("share").getInt("comment_count"));
                    listener.success(count);

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.failure();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.failure();
            }
        });
        mApplication.queue.add(getCommentsCount);
    }

    /**
     * The share URL is appended after id= exactly as given, with no encoding.
     */
    private static String getCommentsURL(){
        String url = "http://graph.facebook.com/?id=";
        url += mShareUrl;
        return url;
    }

    public interface FacebookCommentCountAPI {
        void success(String count);
        void failure();
    }
}
