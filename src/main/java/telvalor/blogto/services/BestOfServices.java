/*
 * Loads best-of article lists and single best-of articles. It uses the network when
 * ConnectivityUtil reports a connection and the LocalStore cache otherwise. The public methods set
 * the shared static context and API service, then either enqueue a Retrofit call or read the cache
 * and answer at once. The Retrofit callback caches the result and then notifies the listener.
 * Non-2xx responses are routed into onFailure, so a listener only ever sees a result list or an
 * error string.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.transportmodels.BestofmentionListResponse;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class BestOfServices {
    private static final String TAG = BestOfServices.class.getSimpleName();
    /**
     * Overwritten by each public call. The private fetch helpers use it, so they work only after
     * getBestOfRecentList or getBestOfArticle has set it.
     */
    private static ApiInterface mApiService;
    private static Context mContext;
    private static Gson gson = new Gson();

    /*
     ******************************** Fetch Best Of List *************************************
     */
    public interface BestOfMentionRecentAPI {
        void requestListSuccessResponse(@NonNull List<Bestofmention> bestOfMentions, @Nullable String next);

        void requestErrorResponse(@NonNull String error);
    }

    public interface BestOfMentionAlphabeticalAPI {
        void requestListSuccessResponse(@NonNull List<Bestofmention> bestOfMentions, @Nullable String next);

        void requestErrorResponse(@NonNull String error);
    }

    /*
     ***************************************** Best Of Article *****************************************
     */

    public interface BestOfArticleAPI {
        void requestArticleSuccessResponse(@NonNull Bestofmention bestOfmention);

        void requestErrorResponse(@NonNull String error);
    }

    /**
     * Callers should pass alphabeticalAPI non-null exactly when isAlphabeticalList is true.
     * Online, the mode follows alphabeticalAPI; offline, it follows the flag; only the listener
     * for the chosen mode is called. url selects a later page of the recent list and is ignored
     * for the alphabetical one.
     */
    public static void getBestOfRecentList(@NonNull Context context, @Nullable final BestOfMentionRecentAPI recentListener,
                                           @Nullable final BestOfMentionAlphabeticalAPI alphabeticalAPI,
                                           @Nullable String url, @NonNull final boolean isAlphabeticalList,
                                           @NonNull final boolean isRefreshing, @NonNull final boolean isMainList) {

        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityUtil.hasValidConnection(mContext)) {
            fetchListResultsFromNetwork(url, recentListener, alphabeticalAPI, isRefreshing, isMainList);
        } else {
            if (isAlphabeticalList) {
                if (LocalStore.bestOfAlphabeticalListExists()) {
                    // 5: cached alphabetical best-of list
                    LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_BESTOF_ALPHABETICAL,
                            new LocalStoreHelper.OnRetrievingCompleted() {
                                @Override
                                public void onRetrieve(List<?> list) {
                                    // Cached lists carry no page link, so next is passed as null.
                                    alphabeticalAPI.requestListSuccessResponse((List<Bestofmention>) list, null);
                            }}, null);
                } else {
                    alphabeticalAPI.requestErrorResponse("NoInternetConnection");
                }
            } else {
                if (LocalStore.bestOfrecentListExists()) {
                    // 4: cached recent best-of list
                    LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_BESTOF_RECENT,
                            new LocalStoreHelper.OnRetrievingCompleted() {
                                @Override
                                public void onRetrieve(List<?> list) {
                                    recentListener.requestListSuccessResponse((List<Bestofmention>) list, null);
                                }
                            }, null);
                } else {
                    recentListener.requestErrorResponse("NoInternetConnection");
                }
            }
        }
    }

    private static void fetchListResultsFromNetwork(@Nullable String url, @Nullable final BestOfMentionRecentAPI recentListener,
                                                    @Nullable final BestOfMentionAlphabeticalAPI alphabeticalAPI, final boolean isRefreshing,
                                                    final boolean isMainList)
    {
        Call<BestofmentionListResponse> getBestOfList;

        // The alphabetical list is always the single large request. For the recent list, a null
        // url means the first page, and any other value is fetched as given.
        if (alphabeticalAPI != null)
            getBestOfList = mApiService.getBestofAlphabeticalList();
        else
            getBestOfList = url == null ? mApiService.getBestofRecentList() : mApiService.getBestofRecentListPaginated(url);

        getBestOfList.enqueue(new Callback<BestofmentionListResponse>() {
            @Override
            public void onResponse(Call<BestofmentionListResponse> call, Response<BestofmentionListResponse> response) {
                // A non-2xx status is wrapped in an HttpException and handled as a failure, so the
                // listener receives its string form.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Type listType = new TypeToken<List<Bestofmention>>(){}.getType();
                List<Bestofmention> bestofmentionList = response.body().getResults();
                List<Bestofmention> bestofmentionAlphabetical = response.body().getResults();

                if (alphabeticalAPI != null) {
                    // Items are ordered only by their first-letter value. Collections.sort is
                    // stable, so items that share that value keep the order the server sent.
                    Collections.sort(bestofmentionAlphabetical, new Comparator<Bestofmention>() {
                        @Override
                        public int compare(Bestofmention o1, Bestofmention o2) {
                            return o1.getFirstLetterOfTheName().compareTo(o2.getFirstLetterOfTheName());
                        }
                    });
                }

                // Only the main list is cached, under the module that matches the mode.
                // isRefreshing is handed to storeData unchanged.
                if (isMainList) {
                    if (alphabeticalAPI == null)
                        LocalStoreHelper.storeData(gson.toJson(bestofmentionList, listType), listType,
                                bestofmentionList, isRefreshing, LocalStoreHelper.MODULE_BESTOF_RECENT, null);
                    else
                        LocalStoreHelper.storeData(gson.toJson(bestofmentionAlphabetical, listType), listType,
                                bestofmentionAlphabetical, isRefreshing, LocalStoreHelper.MODULE_BESTOF_ALPHABETICAL, null);
                }

                // The next link is passed on, so a caller can request the following recent page
                // through the url argument.
                if (alphabeticalAPI == null) {
                    recentListener.requestListSuccessResponse(bestofmentionList, response.body().getNext());
                } else {

                    alphabeticalAPI.requestListSuccessResponse(bestofmentionAlphabetical, response.body().getNext());
                }
            }

            @Override
            public void onFailure(Call<BestofmentionListResponse> call, Throwable t) {
                // Errors go to the same listener the success path would have used, chosen the same
                // way by alphabeticalAPI.
                if (alphabeticalAPI == null)
                    recentListener.requestErrorResponse(t.toString());
                else
                    alphabeticalAPI.requestErrorResponse(t.toString());
            }
        });
    }

    /*
     ******************************** Fetch Best Of Article **********************************
     */

    public static void getBestOfArticle(@NonNull Context context, @NonNull BestOfArticleAPI bestOfArticleAPI, @NonNull String articleID) {
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityUtil.hasValidConnection(mContext)) {
            fetchArticleFromNetwork(articleID, bestOfArticleAPI);
        } else {
            // The offline lookup uses the requested id as a string. fetchArticleFromNetwork stores
            // entries under the id found in the response body.
            if (LocalStore.bestOfDetailExists(String.valueOf(articleID))) {
                bestOfArticleAPI.requestArticleSuccessResponse(LocalStore.getBestOfDetail(String.valueOf(articleID)));
            } else {
                bestOfArticleAPI.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    private static void fetchArticleFromNetwork(@NonNull String articleID, @NonNull final BestOfArticleAPI bestOfArticleAPI) {
        final Call<Bestofmention> getBestOfMentionArticle = mApiService.getBestOfArticle(articleID);
        getBestOfMentionArticle.enqueue(new Callback<Bestofmention>() {
            @Override
            public void onResponse(Call<Bestofmention> call, Response<Bestofmention> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Type objectType = new TypeToken<Bestofmention>(){}.getType();
                // The body is serialized back to JSON and cached, so a later offline call to
                // getBestOfArticle can return it.
                LocalStore.setBestOfDetail(gson.toJson(response.body(), objectType), String.valueOf(response.body().getId()));
                bestOfArticleAPI.requestArticleSuccessResponse(response.body());
            }

            @Override
            public void onFailure(Call<Bestofmention> call, Throwable t) {
                bestOfArticleAPI.requestErrorResponse(t.toString());
            }
        });
    }
}
