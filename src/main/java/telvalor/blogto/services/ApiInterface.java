/*
 * Declares the Retrofit endpoints that the service classes call for events, place listings and
 * articles. Each method returns a Call that the caller enqueues. Paths are relative to the base
 * URL of the client from RetrofitBuilder.ApiClient, and fixed query strings are written into the
 * paths. The @Url methods take a whole URL for later pages.
 */
package telvalor.blogto.services;

import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.transportmodels.BestofmentionListResponse;
import telvalor.blogto.models.transportmodels.EventListResponse;
import telvalor.blogto.models.transportmodels.NewsCategoryListResponse;
import telvalor.blogto.models.transportmodels.NewsListResponse;
import telvalor.blogto.models.transportmodels.PlaceListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {
    // *********************** Get Event API ******************** //
    @GET("events/?bundle_type=medium&limit=100&offset=0")
    Call<EventListResponse> getEventList(@Query("date") String date);

    /**
     * The caller supplies the full URL, so neither the base URL nor any fixed parameters apply.
     * List listeners receive the response's next value, which can be passed here to load the
     * following page.
     */
    @GET
    Call<EventListResponse> getEventListPaginated(@Url String url);

    @GET("events/?status=ongoing&bundle_type=medium")
    Call<EventListResponse> getOngoingEventList();

    /**
     * The argument is sent as the ordering parameter, next to the fixed recommended filter and the
     * limit of 20.
     */
    @GET("events/?bundle_type=simple&limit=20&offset=0&recommended=1")
    Call<EventListResponse> getRecommendedEventListWithDate(@Query("ordering") String date);

    @GET("events/?bundle_type=medium&limit=100&offset=0&recommended=1&ordering=-start_date_time")
    Call<EventListResponse> getRecommendedEventList();

    @GET("events/?limit=20&offset=0")
    Call<EventListResponse> getUpcomingEvents();

    @GET("events/{id}/")
    Call<Event> getEventArticle(@Path("id") String id);


    /**
     * The place id is sent as listing_id. Unlike the other event lists, no limit or bundle_type is
     * fixed in the path.
     */
    @GET("events/")
    Call<EventListResponse> getEventListForPlace(@Query("listing_id") String id);

    // *********************** Get Place API ******************** //
    @GET("listings/{id}/")
    Call<Place> getListingArticle(@Path("id") String id);

    @GET
    Call<PlaceListResponse> getListings(@Url String url);

    // *********************** Get News API ******************** //
    @GET("articles/{id}")
    Call<News> getNewsArticle(@Path("id") int newsId);

    @GET("articles/?type=best-of&ordering=-date_published")
    Call<BestofmentionListResponse> getBestofRecentList();

    /**
     * The whole list is fetched in one request with a very large limit. BestOfServices then sorts
     * the results itself.
     */
    @GET("articles/all-best-of-articles/?limit=9999")
    Call<BestofmentionListResponse> getBestofAlphabeticalList();

    @GET
    Call<BestofmentionListResponse> getBestofRecentListPaginated(@Url String url);

    @GET("articles/{id}")
    Call<Bestofmention> getBestOfArticle(@Path("id") String id);

    @GET("articles/")
    Call<NewsListResponse> getNewsList();

    @GET("articles/")
    Call<NewsListResponse> getNewsListWithType(@Query("type") String type);

    @GET
    Call<NewsListResponse> getNewsListPaginated(@Url String url);

    @GET("articles/types/?limit=50")
    Call<NewsCategoryListResponse> getNewsCategoryList();
}
