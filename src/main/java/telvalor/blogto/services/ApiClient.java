/*
 * Volley request that decodes the response body as a string, using the charset named in the
 * response headers, and hands it to a listener. It sends getParams as the body and a JSON
 * Content-type header, unless a subclass overrides getHeaders as AccountServices does.
 */
package telvalor.blogto.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient extends Request<String> {

    private Response.Listener<String> responseListener;
    private HashMap<String, String> mParams;
    /**
     * Copy of the last parsed response's headers, filled in on Volley's network thread inside
     * parseNetworkResponse.
     */
    Map<String, String> getHeaderData;

    public ApiClient(int method, String url, HashMap<String, String> params, Response.Listener<String> responselistener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        this.responseListener = responselistener;

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;

        try {
            // parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            //For using response Header
            getHeaderData = new HashMap<>(response.headers);
            // Empty hook that a subclass can override to read the headers before delivery.
            deliverResponseHeader(getHeaderData);

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        // parseCacheHeaders lets Volley cache the string according to the response's cache
        // headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        //pass whatever user wants to pass down as a String
        responseListener.onResponse(response);
    }
    protected void deliverResponseHeader(Map<String, String> headerData) { }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Any subclass that overrides getHeaders loses this entry.
        params.put("Content-type", "application/json");

        return params;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Returns the map as given; when it is null, Volley sends no body.
        return mParams;
    }
}
