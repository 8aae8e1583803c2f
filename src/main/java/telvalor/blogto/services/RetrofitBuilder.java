/*
 * Builds a single Retrofit on first use and returns the same instance on every later call. Its
 * OkHttp client passes every request through ServerOverride.rewrite, and its callbacks are posted
 * to the main thread.
 */
package telvalor.blogto.services;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit every Retrofit service creates its ApiInterface from. The relative paths
 * of ApiInterface resolve against BASE_URL; the callbacks run on the main thread.
 */
public class RetrofitBuilder {

    public static final String BASE_URL = "https://api.cityguide.example/v2/";

    public static class ApiClient {

        private static Retrofit retrofit = null;

        public static Retrofit getClient() {
            // Created lazily on the first getClient call and kept in the static field for the life
            // of the process.
            if (retrofit == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                okhttp3.Request request = chain.request();
                                return chain.proceed(request.newBuilder()
                                        .url(ServerOverride.rewrite(request.url().toString()))
                                        .build());
                            }
                        })
                        .build();

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .callbackExecutor(new Executor() {
                            @Override
                            public void execute(Runnable runnable) {
                                // Retrofit runs the call on OkHttp's threads; posting each
                                // callback to the main Looper lets it touch views directly.
                                mainHandler.post(runnable);
                            }
                        })
                        .build();
            }
            return retrofit;
        }
    }
}
