/*
 * Fetches place listings and single places from the listings API with Retrofit. Each public entry
 * point stores its listener, context and a fresh API service in static fields, then picks or
 * builds a listing URL. It hands off to fetchListResultsFromNetwork or
 * fetchPlaceResultsFromNetwork, which copy the current listener into a local before enqueuing.
 * Main-list results are also written to local storage. getPlace and getPlacesLists read local
 * storage back when there is no connection, and the other entry points always go to the network.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.models.transportmodels.PlaceListResponse;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.ConnectivityUtil;
import telvalor.blogto.utilities.GetCurrentLocation;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Listener, context and API service are held in static fields, so only the most recent caller's
 * listener is held. Each public entry point overwrites them; each request keeps the listener set
 * when it was made, and its callbacks answer that one.
 */
public class PlacesListingServices {

    private static BlogTOApplication mApplication;
    private static PlacesAPI mListenerList;
    private static PlaceAPI mListenerPlace;
    private static ApiInterface mApiService;
    /**
     * Filters loaded from LocalStore by getPlacesLists. placesListURL reads them, so it must run
     * only after getPlacesLists has set this field, or it dereferences null.
     */
    private static PlacesFilter mUrlParams;
    private static Context mContext;
    /**
     * One shared Gson, used only to serialize main-list results before they go to local storage.
     */
    private static Gson gson = new Gson();
    private static PlaceLocation mLocationParams;

    /**
     * Delivers one place by id: over the network when connected, otherwise from the LocalStore
     * copy, otherwise as the error string "NoInternetConnection". The two offline branches answer
     * on the caller's thread before returning, while the network branch answers later from
     * Retrofit's callback.
     */
    public static void getPlace(@NonNull final Context context, @NonNull final PlaceAPI listener, @NonNull final int placeId) {

        mListenerPlace = listener;
        mContext = context;
        mApplication = (BlogTOApplication) context.getApplicationContext();
        // Rebuilt on every call and kept static because fetchPlaceResultsFromNetwork reads the
        // service from this field rather than taking it as an argument.
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        // Connectivity is checked first, so a stored place is served only when offline. With a
        // connection, a failed request goes to requestErrorResponse and the stored copy is not
        // consulted.
        if (ConnectivityUtil.hasValidConnection(mContext))
            fetchPlaceResultsFromNetwork(String.valueOf(placeId));
        else if (LocalStore.placeExists(String.valueOf(placeId)))
            mListenerPlace.requestPlaceSuccessResponse(LocalStore.getPlace(String.valueOf(placeId)));
        else
            mListenerPlace.requestErrorResponse("NoInternetConnection");
    }

    /**
     * Loads a page of places for the main or a filtered list. A non-null url is fetched as given,
     * and null builds the first page from the stored filters through placesListURL. isRefreshing
     * and isMainList only matter on the network path, where they decide whether and how results
     * are stored.
     */
    public static void getPlacesLists(@NonNull final Context context, @NonNull final PlacesAPI listener, @Nullable String url, @NonNull final boolean isRefreshing, @NonNull final boolean isMainList) {

        mListenerList = listener;
        mContext = context;
        // Must be set before placesListURL runs below, since that method builds its whole query
        // from this field.
        mUrlParams = LocalStore.getFilters();
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String tempUrl;

        if (url != null)
            tempUrl = url;
        else
            tempUrl = placesListURL();


        // Offline with a stored list, the stored places are read back through a callback and
        // delivered with null for next. Offline with no stored list, the listener gets
        // "NoInternetConnection".
        if (ConnectivityUtil.hasValidConnection(mContext))
            fetchListResultsFromNetwork(tempUrl, isRefreshing, isMainList);
        else if (LocalStore.placeListExists())
            LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_PLACE, new LocalStoreHelper.OnRetrievingCompleted() {
                @Override
                public void onRetrieve(List<?> list) {
                    // Uses the listener parameter rather than the static field, so a later call
                    // that overwrites mListenerList cannot redirect this stored result. The
                    // unchecked cast matches what fetchListResultsFromNetwork stores under
                    // MODULE_PLACE, a List of Place.
                    listener.requestListSuccessResponse((List<Place>) list, null);
                }
            }, null);
        else
            mListenerList.requestErrorResponse("NoInternetConnection");
    }

    /**
     * Builds the first-page URL from mUrlParams, starting from limit=10 and bundle_type=large.
     * appendQueryParameter always adds a new pair and never replaces one, so each block below that
     * matches appends its own latitude, longitude and ordering pairs after the earlier ones.
     * Device coordinates come from GetCurrentLocation with mContext, so mContext must be set as
     * well.
     */
    public static String placesListURL() {
        mLocationParams = mUrlParams.getPlaceLocation();
        Uri.Builder builtUri = Uri.parse("https://api.cityguide.example/v2/listings/?limit=10&bundle_type=large").buildUpon();

        // Category filter: adds type, and unless latest-review ordering is on, sorts by distance
        // from the device's current location. For example, a category with latest reviews off adds
        // type, latitude, longitude and ordering=distance, while with latest reviews on only type
        // is added here.
        if (mUrlParams.getCategory() != null) {
            builtUri.appendQueryParameter("type", mUrlParams.getCategory().getId());
            if (mUrlParams.isShowLatestReview() == false) {
                builtUri.appendQueryParameter("latitude", (String) GetCurrentLocation.location(mContext).get(GetCurrentLocation.LATITUDE));
                builtUri.appendQueryParameter("longitude", (String) GetCurrentLocation.location(mContext).get(GetCurrentLocation.LONGITUDE));
                builtUri.appendQueryParameter("ordering", "distance");
            }
        }

        // Same rule as the category block, keyed on the sub-category and sent as sub_type.
        if (mUrlParams.getSubCategory() != null) {
            builtUri.appendQueryParameter("sub_type", mUrlParams.getSubCategory().getId());
            if (mUrlParams.isShowLatestReview() == false) {
                builtUri.appendQueryParameter("latitude", (String) GetCurrentLocation.location(mContext).get(GetCurrentLocation.LATITUDE));
                builtUri.appendQueryParameter("longitude", (String) GetCurrentLocation.location(mContext).get(GetCurrentLocation.LONGITUDE));
                builtUri.appendQueryParameter("ordering", "distance");
            }
        }

        // A chosen neighbourhood sorts by distance from the coordinates held in the stored
        // PlaceLocation, not from the device.
        if (mUrlParams.getPlaceLocation().getNeighbourhood() != null) {
            builtUri.appendQueryParameter("default_neighborhood", mUrlParams.getPlaceLocation().getNeighbourhood().getId());
            builtUri.appendQueryParameter("longitude", mUrlParams.getPlaceLocation().getLongParam());
            builtUri.appendQueryParameter("latitude", mUrlParams.getPlaceLocation().getLatParam());
            builtUri.appendQueryParameter("ordering", "distance");

        }

        // A chosen subway station sorts by distance from that station's own coordinates.
        if (mUrlParams.getPlaceLocation().getSubway() != null) {
            builtUri.appendQueryParameter("longitude", mUrlParams.getPlaceLocation().getSubway().getCoordinates().getLongitude());
            builtUri.appendQueryParameter("latitude", mUrlParams.getPlaceLocation().getSubway().getCoordinates().getLatitude());
            builtUri.appendQueryParameter("ordering", "distance");

        }

        // Nearby and address selections both sort by the PlaceLocation's stored coordinates; the
        // two blocks differ only in what triggers them.
        if (mUrlParams.getPlaceLocation().isNearbySelected()) {
            builtUri.appendQueryParameter("longitude", mUrlParams.getPlaceLocation().getLongParam());
            builtUri.appendQueryParameter("latitude", mUrlParams.getPlaceLocation().getLatParam());
            builtUri.appendQueryParameter("ordering", "distance");
        }

        if (mUrlParams.getPlaceLocation().getAddress() != null) {
            builtUri.appendQueryParameter("longitude", mUrlParams.getPlaceLocation().getLongParam());
            builtUri.appendQueryParameter("latitude", mUrlParams.getPlaceLocation().getLatParam());
            builtUri.appendQueryParameter("ordering", "distance");

        }

        // Best-of adds appears_in_best_of_lists=1 and no ordering of its own.
        if (mUrlParams.isShowBestOf()) {
            builtUri.appendQueryParameter("appears_in_best_of_lists", "1");

        }

        // Latest-review adds ordering=smart_review last. It also suppresses the device-location
        // pairs in the category and sub-category blocks, but not the pairs added by the location
        // blocks above.
        if (mUrlParams.isShowLatestReview()) {
            builtUri.appendQueryParameter("ordering", "smart_review");

        }

        return builtUri.build().toString();

    }

    /**
     * Lists places around a given place, sorted by distance from its coordinates, 10 per page. It
     * makes no connectivity check, has no offline fallback, and always passes isRefreshing as
     * false.
     */
    public static void getNearbyPlacesList(@NonNull final Context context, @NonNull final PlacesAPI listener, @NonNull final Place place ,@Nullable String url, @NonNull boolean isMainList) {

        mListenerList = listener;
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String tempUrl;

        if (url != null) {
            tempUrl = url;

        }
        else {
            Uri builtUri = Uri.parse("https://api.cityguide.example/v2/listings/?limit=10&bundle_type=large").buildUpon()
                    .appendQueryParameter("longitude", place.getCoordinates().getLongitude())
                    .appendQueryParameter("latitude", place.getCoordinates().getLatitude())
                    .appendQueryParameter("ordering", "distance")
                    .build();
            tempUrl = builtUri.toString();
        }

        fetchListResultsFromNetwork(tempUrl, false, isMainList);
    }

    public static void getCategoryPlacesList(@NonNull final Context context, @NonNull final PlacesAPI listener, @NonNull final Place place, @Nullable String url, boolean isMainList) {
        mListenerList = listener;
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String tempUrl;

        if (url != null) {
            tempUrl = url;
        }
        else {
            // Builds the first page from the place's type with bundle_type=large. Unlike the other
            // builders in this class, this URL sets no limit.
            Uri builtUri = Uri.parse("https://api.cityguide.example/v2/listings/").buildUpon()
                    .appendQueryParameter("type", place.getType().getId())
                    .appendQueryParameter("bundle_type", "large")
                    .build();
            tempUrl = builtUri.toString();
        }

        fetchListResultsFromNetwork(tempUrl, false, isMainList);

    }

    /**
     * Lists places sharing the given place's type and sub-type. With isSortedByNearby, the first
     * page sorts by distance from the device and uses bundle_type=medium. Otherwise it sends no
     * ordering and uses large. A non-null url bypasses both.
     */
    public static void getSubCategoryPlacesList(@NonNull final Context context, @NonNull final PlacesAPI listener, @NonNull final Place place, @Nullable String url, boolean isMainList, boolean isSortedByNearby) {
        mListenerList = listener;
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String tempUrl;

        if (url != null) {
            tempUrl = url;
        }
        else {

            Uri builtUri;

            if (isSortedByNearby) {
                builtUri = Uri.parse("https://api.cityguide.example/v2/listings/").buildUpon()
                        .appendQueryParameter("type", place.getType().getId())
                        .appendQueryParameter("sub_type", place.getSubType().getId())
                        .appendQueryParameter("latitude", (String) GetCurrentLocation.location(context).get(GetCurrentLocation.LATITUDE))
                        .appendQueryParameter("longitude", (String) GetCurrentLocation.location(context).get(GetCurrentLocation.LONGITUDE))
                        .appendQueryParameter("ordering", "distance")
                        .appendQueryParameter("bundle_type", "medium")
                        .build();

            }
            else {

                builtUri = Uri.parse("https://api.cityguide.example/v2/listings/").buildUpon()
                        .appendQueryParameter("type", place.getType().getId())
                        .appendQueryParameter("sub_type", place.getSubType().getId())
                        .appendQueryParameter("bundle_type", "large")
                        .build();
            }

            tempUrl = builtUri.toString();

        }

        fetchListResultsFromNetwork(tempUrl, false, isMainList);

    }

    /**
     * Same as getSubCategoryPlacesList, but keyed on the place's default neighbourhood instead of
     * type and sub-type.
     */
    public static void getNeighbourhoodPlacesList(@NonNull final Context context, @NonNull final PlacesAPI listener, @NonNull final Place place, @Nullable String url, boolean isMainList, boolean isSortedByNearby) {
        mListenerList = listener;
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String tempUrl;

        if (url != null) {
            tempUrl = url;
        }
        else {

            Uri builtUri;

            if (isSortedByNearby) {
                builtUri = Uri.parse("https://api.cityguide.example/v2/listings/").buildUpon()
                        .appendQueryParameter("default_neighborhood", place.getDefaultNeighborhood().getId())
                        .appendQueryParameter("latitude", (String) GetCurrentLocation.location(context).get(GetCurrentLocation.LATITUDE))
                        .appendQueryParameter("longitude", (String) GetCurrentLocation.location(context).get(GetCurrentLocation.LONGITUDE))
                        .appendQueryParameter("ordering", "distance")
                        .appendQueryParameter("bundle_type", "medium")
                        .build();

            }
            else {

                builtUri = Uri.parse("https://api.cityguide.example/v2/listings/").buildUpon()
                        .appendQueryParameter("default_neighborhood", place.getDefaultNeighborhood().getId())
                        .appendQueryParameter("bundle_type", "large")
                        .build();
            }

            tempUrl = builtUri.toString();

        }

        fetchListResultsFromNetwork(tempUrl, false, isMainList);
    }

    /**
     * Enqueues a listing request on mApiService, which an entry point must have set first. The
     * listener is captured here, so both callbacks answer the caller that enqueued, even after
     * later calls replace mListenerList.
     */
    public static void fetchListResultsFromNetwork(String url, final boolean isRefreshing, final boolean isMainList) {
        final PlacesAPI listener = mListenerList;
        final Call<PlaceListResponse> getPlaceList = mApiService.getListings(url);
        getPlaceList.enqueue(new Callback<PlaceListResponse>() {
            @Override
            public void onResponse(Call<PlaceListResponse> call, Response<PlaceListResponse> response) {
                // A non-2xx response is wrapped in an HttpException and routed through onFailure.
                // HTTP errors and transport errors therefore reach the listener by the same
                // requestErrorResponse path.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Type listType = new TypeToken<List<Place>>() {}.getType();
                // The listener receives the results and the response's next value before anything
                // is stored.
                listener.requestListSuccessResponse(response.body().getResults(),response.body().getNext());
                // Only main-list pages are persisted, as JSON of List<Place>, with isRefreshing
                // passed through to LocalStoreHelper. This stored list is what getPlacesLists
                // reads back when offline.
                if (isMainList)
                    LocalStoreHelper.storeData(gson.toJson(response.body().getResults(), listType), listType, response.body().getResults(), isRefreshing, LocalStoreHelper.MODULE_PLACE, null);
            }
            @Override
            public void onFailure(Call<PlaceListResponse> call, Throwable t) {
                // The error text is the throwable's toString, its class name and message, for
                // example an HttpException built from a 404 response above.
                if (listener != null)
                    listener.requestErrorResponse(t.toString());

            }
        });
    }

    /**
     * Fetches one place by id with the same listener capture and error routing as
     * fetchListResultsFromNetwork, but stores nothing locally.
     */
    public static void fetchPlaceResultsFromNetwork(String id) {
        final PlaceAPI listener = mListenerPlace;
        final Call<Place> getListing = mApiService.getListingArticle(id);
        getListing.enqueue(new Callback<Place>() {
            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (listener != null)
                    listener.requestPlaceSuccessResponse(response.body());
            }
            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                if (listener != null) {
                    listener.requestErrorResponse(t.toString());
                }

            }
        });
    }

    /**
     * Callback for list requests: next comes from the response's getNext on the network path and
     * is null for stored lists.
     */
    public interface PlacesAPI
    {
        void requestListSuccessResponse(List<Place> placesList, String next);

        void requestErrorResponse(String error);
    }

    /**
     * Callback for single-place requests made through getPlace.
     */
    public interface PlaceAPI
    {
        void requestPlaceSuccessResponse(Place place);

        void requestErrorResponse(String error);
    }

}
