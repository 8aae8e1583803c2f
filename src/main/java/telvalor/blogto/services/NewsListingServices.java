/*
 * Fetches a single news article, pages of the news list and the list of news categories through a
 * Retrofit API interface, and reports each result through one of three listener interfaces. The
 * public entry points store the context and listener in static fields, and each network request
 * copies the listener set at the moment it is made. Without a connection, getNews and getNewsLists
 * fall back to local storage and report the no-connection error if nothing is stored. Only
 * main-list pages are written back to storage. getMoreNewsArticles and getNewsCategoryList use the
 * API client built by an earlier getNews or getNewsLists call.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.News;
import telvalor.blogto.models.NewsCategory;
import telvalor.blogto.models.transportmodels.NewsCategoryListResponse;
import telvalor.blogto.models.transportmodels.NewsListResponse;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * All listeners and the API client are static; each request keeps the listener set when it was
 * made, and its callbacks answer that one.
 */
public class NewsListingServices {

    /**
     * Shared Gson instance that serialises main-list pages before they are stored.
     */
    private static Gson gson = new Gson();

    private static Context mContext;
    private static NewsListAPI mListenerList;
    private static NewsAPI mListenerNews;
    private static NewsFilterListAPI mListenerFilter;
    /**
     * Rebuilt on every getNews and getNewsLists call. getMoreNewsArticles and getNewsCategoryList
     * call methods on it without building it, so one of the first two must have run first, or a
     * NullPointerException is thrown.
     */
    private static ApiInterface mApiService;

    public static void getNews(@NonNull Context context, @NonNull NewsAPI listener, @NonNull int newsId) {

        mListenerNews = listener;
        mContext = context;
        // The application goes into PlacesFilterListService's static field, which that class uses
        // to reach the Volley request queue.
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        //Retrofit API client
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityUtil.hasValidConnection(mContext)) {
            fetchNewsResultsFromNetwork(newsId);
        }

        else {

            // Offline, a stored copy is looked up by the id as a string, so id 42 looks up "42",
            // and it is delivered synchronously. With no stored copy the listener gets
            // NO_INTERNET_CONNECTION.
            if(LocalStore.newsExists(String.valueOf(newsId))) mListenerNews.requestNewsSuccessResponse(LocalStore.getNews(String.valueOf(newsId)));
            else mListenerNews.requestErrorResponse(NetworkResponse.NO_INTERNET_CONNECTION);
        }
    }

    /**
     * The callback answers the listener set when the request was made, not a later caller's, and
     * checks that it is non-null.
     */
    private static void fetchNewsResultsFromNetwork(@NonNull int articleId){

        final NewsAPI listener = mListenerNews;
        Call<News> getDetailArticle = mApiService.getNewsArticle(articleId);

        getDetailArticle.enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {

                // A response outside the 2xx range is wrapped in an HttpException and routed
                // through onFailure. The listener then gets an error string instead of a null
                // body.
                if(!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                if(listener!=null) listener.requestNewsSuccessResponse(response.body());
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {

                // The error string is the Throwable's toString(). This covers transport failures
                // and the HttpException built above.
                if(listener!=null) listener.requestErrorResponse(t.toString());
            }
        });
    }

    public static void getNewsLists(@NonNull Context context, @NonNull final NewsListAPI listener, @Nullable String nextUrl, boolean isRefreshing, boolean isMainList) {

        mListenerList = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        //Retrofit API client
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityUtil.hasValidConnection(mContext)) {

            String typeId = null;
            // A category filter saved in LocalStore narrows the first page to that category's id.
            // With no saved filter, typeId stays null and the unfiltered list is requested.
            if(LocalStore.getNewsCategoryFilters()!=null) typeId = LocalStore.getNewsCategoryFilters().getId();

            fetchListResultsFromNetwork(isRefreshing, isMainList, nextUrl, typeId);

        }

        else {

            // Offline, the stored main list is read back asynchronously through LocalStoreHelper.
            // The callback answers the final listener parameter. The next-page URL is passed as
            // null, so no further page can be requested from stored data.
            if(LocalStore.newsListExists()) LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_NEWS, new LocalStoreHelper.OnRetrievingCompleted() {
                @Override
                public void onRetrieve(List<?> retrieveResults) {
                    // This is an unchecked cast. Storage for MODULE_NEWS must hold News items, or
                    // a ClassCastException appears when an element is used as News.
                    listener.requestListSuccessResponse((List<News>)retrieveResults, null);
                }
            }, null);
            else mListenerList.requestErrorResponse(NetworkResponse.NO_INTERNET_CONNECTION);
        }
    }

    /**
     * Loads a page for an explicit category id with no connectivity check and no rebuild of the
     * API client. The int becomes a string, so 7 is sent as "7".
     */
    public static void getMoreNewsArticles(@NonNull Context context, @NonNull NewsListAPI listener, int typeId, @Nullable String nextUrl, boolean isRefreshing, boolean isMainList){


        mListenerList = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        fetchListResultsFromNetwork(isRefreshing, isMainList, nextUrl, String.valueOf(typeId));

    }

    /**
     * Picks the request by priority. A next-page URL wins over the category id, and with neither
     * the unfiltered list is requested.
     */
    private static void fetchListResultsFromNetwork(final boolean isRefreshing, final boolean isMainList, @Nullable String nextUrl, @Nullable String typeId){

        Call<NewsListResponse> getList = null;

        if(nextUrl!=null) {

            getList = mApiService.getNewsListPaginated(nextUrl);
        }

        else {

            if(typeId == null) getList = mApiService.getNewsList();
            else getList = mApiService.getNewsListWithType(typeId);
        }

        final NewsListAPI listener = mListenerList;
        getList.enqueue(new Callback<NewsListResponse>() {
            @Override
            public void onResponse(Call<NewsListResponse> call, Response<NewsListResponse> response) {

                if(!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                if(listener!=null) {

                    if(isMainList) {
                        Type listType = new TypeToken<List<News>>(){}.getType();
                        List<News> newsList = response.body().getResults();
                        // Only main-list responses are cached. The JSON, its element type, the
                        // parsed list and isRefreshing are all handed to storeData.
                        LocalStoreHelper.storeData(gson.toJson(newsList, listType), listType, newsList, isRefreshing, LocalStoreHelper.MODULE_NEWS, null);
                    }

                    // Delivers the page together with the response's next-page URL, which
                    // getNewsLists and getMoreNewsArticles accept as nextUrl to load the following
                    // page.
                    listener.requestListSuccessResponse(response.body().getResults(), response.body().getNext());
                }
            }

            @Override
            public void onFailure(Call<NewsListResponse> call, Throwable t) {

                if(listener!=null) listener.requestErrorResponse(t.toString());
            }
        });
    }

    /**
     * Requests the category list with no connectivity check, using mApiService as an earlier call
     * left it. The callback answers the listener parameter directly; mListenerFilter is stored but
     * not read here.
     */
    public static void getNewsCategoryList(@NonNull Context context, @NonNull final NewsFilterListAPI listener) {

        mListenerFilter = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        Call<NewsCategoryListResponse> getCategoryList = mApiService.getNewsCategoryList();

        getCategoryList.enqueue(new Callback<NewsCategoryListResponse>() {
            @Override
            public void onResponse(Call<NewsCategoryListResponse> call, Response<NewsCategoryListResponse> response) {

                if(!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                if(listener!= null) listener.requestListSuccessResponse(response.body().getResults());
            }

            @Override
            public void onFailure(Call<NewsCategoryListResponse> call, Throwable t) {

                if(listener!= null) listener.requestErrorResponse(t.toString());
            }
        });

    }

    /**
     * For list callbacks, next is the following page's URL from the server, or null when the list
     * came from storage.
     */
    public interface NewsListAPI {
        void requestListSuccessResponse(List<News> requestListResults, String next);
        void requestErrorResponse(String error);
    }

    public interface NewsFilterListAPI {
        void requestListSuccessResponse(List<NewsCategory> requestFilterListResults);
        void requestErrorResponse(String error);
    }

    public interface NewsAPI {
        void requestNewsSuccessResponse(News article);
        void requestErrorResponse(String error);
    }
}
