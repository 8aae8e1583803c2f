/*
 * Executes each Volley request through OkHttp. It copies the URL (after ServerOverride.rewrite)
 * and the headers, maps the Volley method code to an OkHttp method with the request's body, runs
 * the call synchronously on Volley's network thread and turns the reply into Volley's
 * HttpResponse. Every call derives its client from one shared OkHttpClient, so connections are
 * pooled while timeouts follow each request.
 */
package telvalor.blogto.services;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley stack on OkHttp, which can send PATCH (HttpURLConnection refuses it on the JVM).
 */
public class OkHttpStack extends BaseHttpStack {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // The request's own timeout, e.g. the 60000 ms of a photo upload, is applied to connect,
        // read and write alike; newBuilder keeps CLIENT's connection pool and dispatcher.
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(ServerOverride.rewrite(request.getUrl()));
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // header() replaces any earlier value, so a name present in both maps ends up with the
        // additionalHeaders value.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        switch (request.getMethod()) {
            // With no body the builder stays on its default GET; with a body the request is sent
            // as a POST.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE may go without a body, so required is false here and a null body gives a
                // plain DELETE.
                builder.delete(body(request, false));
                break;
            case Request.Method.POST:
                builder.post(body(request, true));
                break;
            case Request.Method.PUT:
                builder.put(body(request, true));
                break;
            case Request.Method.PATCH:
                builder.patch(body(request, true));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        Response response = client.newCall(builder.build()).execute();
        // Headers are copied one by one by index, so a repeated name such as two Set-Cookie lines
        // stays as two entries.
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        // The body is read fully before close() releases the connection; a missing body becomes an
        // empty array.
        byte[] data = responseBody == null ? new byte[0] : responseBody.bytes();
        response.close();
        return new HttpResponse(response.code(), headers, data);
    }

    /**
     * The request's body with its content type; methods that need a body get an empty one when
     * the request has none.
     */
    private static RequestBody body(Request<?> request, boolean required) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            // OkHttp rejects POST, PUT and PATCH without a body, hence the empty one; only DELETE
            // passes false and gets null back.
            return required ? RequestBody.create(null, new byte[0]) : null;
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
