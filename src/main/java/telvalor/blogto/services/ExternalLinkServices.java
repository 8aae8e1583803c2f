/*
 * Resolves a site path to a native object by a GET to the references endpoint, and reports the
 * result through the caller's ExternalLinkAPI. When the device is offline, failure gets
 * "NoInternetConnection" and no request is queued. A reply carrying both an article type and an id
 * goes to success. Any other reply gets failure with the raw body, and a Volley error gets failure
 * with the error text.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.ExternalLink;
import telvalor.blogto.utilities.ConnectivityUtil;

/**
 * Looks up the native object (type and id) behind a path of the site. Every failure, including a
 * path without a native object, goes to failure(), so the caller can open the link in a web view.
 */
public class ExternalLinkServices {

    private static Context mContext;
    private static BlogTOApplication mApplication;

    public static void getBlogTOReference(@NonNull Context context, @NonNull String path, @NonNull final ExternalLinkAPI listener) {
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        if (!ConnectivityUtil.hasValidConnection(mContext)) {
            listener.failure("NoInternetConnection");
            return;
        }

        // The path goes in as an encoded query parameter, not appended to the URL path, so
        // "/toronto/x/" is sent as ?path=%2Ftoronto%2Fx%2F.
        String url = Uri.parse("https://api.cityguide.example/v2/references/").buildUpon()
                .appendQueryParameter("path", path)
                .build().toString();

        ApiClient getReference = new ApiClient(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                ExternalLink externalLink = new Gson().fromJson(res, ExternalLink.class);
                // A native screen needs both fields, so failure() gets the body itself for a reply
                // missing either one, or for an empty body that Gson turns into null.
                if (externalLink != null && externalLink.getArticleType() != null && externalLink.getId() != null) {
                    listener.success(externalLink);
                } else {
                    listener.failure(res);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.failure(error.toString());
            }
        });

        mApplication.queue.add(getReference);
    }

    public interface ExternalLinkAPI {
        void success(ExternalLink externalLink);

        void failure(String message);
    }
}
