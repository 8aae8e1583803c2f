/*
 * Fetches event lists and single events for the app's listeners. It uses Retrofit when
 * ConnectivityUtil reports a connection and the LocalStore cache otherwise. Public entry points
 * store the context and put the listener in one of the static slots, and some also build a fresh
 * API service, before calling the network helpers. fetchListResultsFromNetwork picks the request
 * from its flags and the slot contents, caches the main list, and notifies the listeners.
 * Failures, including non-2xx responses, reach listeners as the Throwable's string.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.transportmodels.EventListResponse;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Listeners, context and the API service are static fields. Each request keeps the listeners set
 * when it was made, so a later call that sets the same listener slot does not take earlier
 * in-flight results.
 */
public class EventListingServices {
    /**
     * Static state shared by every call. mApiService is assigned only in getEvent, getEventLists
     * and getOngoingEventLists, so the other entry points use whatever service one of those set
     * earlier.
     */
    private static Context mContext;
    /**
     * Whether this slot or mListenerOngoingEventList is non-null decides, in
     * fetchListResultsFromNetwork, whether the dated or the ongoing request is sent.
     */
    private static EventsListAPI mListenerEventList;
    private static EventsListAPI mListenerOngoingEventList;
    private static EventAPI mListenerEvent;
    private static ApiInterface mApiService;
    private static Gson gson = new Gson();

    /**************************************************************************************
     ******************************** Fetch Events API ************************************
     **************************************************************************************/
    public interface EventsListAPI {
        void requestListSuccessResponse(List<Event> events, String next);

        void requestErrorResponse(String error);
    }

    public interface EventAPI {
        void requestEventSuccessResponse(Event event);

        void requestErrorResponse(String error);
    }

    // ***************************************************************************************
    // ********************************** Get Event Url **************************************
    // ***************************************************************************************

    public static void getEvent(@NonNull Context context, @NonNull EventAPI listener , @NonNull int id) {
        // mListenerEvent is also read by bodyEventResponseSuccessListener when a response arrives,
        // so the latest getEvent caller receives those results.
        mListenerEvent = listener;
        mContext = context;
        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityUtil.hasValidConnection(mContext)) {
            eventURL(id);
            fetchEventResultsFromNetwork(id);
        } else {
            // This offline cache is filled by bodyEventResponseSuccessListener. The Retrofit path
            // in fetchEventResultsFromNetwork does not write it.
            if (LocalStore.eventExists(String.valueOf(id))) {
                mListenerEvent.requestEventSuccessResponse(LocalStore.getEvent(String.valueOf(id)));
            } else {
                mListenerEvent.requestErrorResponse("NoInternetConnection");
            }
        }
    }

    // ***************************************************************************************
    // ******************************** Get Featured Events **********************************
    // ***************************************************************************************

    public static void getFeaturedUpcomingEvent(@NonNull final EventsListAPI listener) {
        // Setting the slot affects only later fetchListResultsFromNetwork calls. This request
        // answers the listener argument directly and caches nothing.
        mListenerEventList = listener;
        Call<EventListResponse> getEventList = mApiService.getUpcomingEvents();
        getEventList.enqueue(new Callback<EventListResponse>() {
            @Override
            public void onResponse(Call<EventListResponse> call, Response<EventListResponse> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                List<Event> events = response.body().getResults();
                if (listener != null) {
                    listener.requestListSuccessResponse(events, response.body().getNext());
                }
            }

            @Override
            public void onFailure(Call<EventListResponse> call, Throwable t) {
                if(listener != null) {
                    listener.requestErrorResponse(t.toString());
                }
            }});
    }

    public static void getFeaturedUpcomingEventsforEventDetail(@NonNull Context context, @NonNull EventsListAPI listener,
                                                               @NonNull boolean isRefreshing, @NonNull boolean isMainList) {
        mListenerEventList = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();
        String URL = Uri.parse("https://api.listings-service.example/v2/events/?bundle_type=medium&limit=70&offset=0&ordering=-start_date_time&recommended=1")
                .buildUpon()
                .build().toString();
        // With isRecommended true, the request is the fixed recommended list from ApiInterface,
        // and date is null. mListenerOngoingEventList is left as it is, so a listener put there by
        // an earlier getOngoingEventLists also receives this response.
        fetchListResultsFromNetwork(URL, isRefreshing, isMainList, null, true);
    }

    public static void getUpcomingEventsAtSameVenue(@NonNull final EventsListAPI listener, @NonNull int id){
        mListenerEventList = listener;
        // The venue id is turned into a string and sent as listing_id. The results go straight to
        // the listener argument without caching.
        Call<EventListResponse> getEventList = mApiService.getEventListForPlace(id+"");

        getEventList.enqueue(new Callback<EventListResponse>() {
            @Override
            public void onResponse(Call<EventListResponse> call, Response<EventListResponse> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                List<Event> events = response.body().getResults();
                if (listener != null) {
                    listener.requestListSuccessResponse(events, response.body().getNext());
                }
            }

            @Override
            public void onFailure(Call<EventListResponse> call, Throwable t) {
                if(listener != null) {
                    listener.requestErrorResponse(t.toString());
                }
            }});
    }

    /**
     * Builds the absolute URL of one event by appending the id to the events path, with no
     * trailing slash; for example, 42 gives a URL ending in /42.
     */
    public static String eventURL(int id) {
        Uri builtUri = Uri.parse("https://api.listings-service.example/v2/events/" + id)
                .buildUpon()
                .build();
        return builtUri.toString();
    }

    public static void fetchEventResultsFromNetwork(int id) {
        final EventAPI listener = mListenerEvent;
        Call<Event> getEvent = mApiService.getEventArticle(String.valueOf(id));
        getEvent.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (listener != null) {
                    listener.requestEventSuccessResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                if(listener != null) {
                    listener.requestErrorResponse(t.toString());
                }
            }
        });
    }

    /**
     * Volley listener that parses the raw body into an Event with Gson, caches the raw text under
     * the event id, and passes the event to mListenerEvent as it stands when the response arrives.
     * A body that is not a JSON object raises JSONException, which is only printed, so no listener
     * is called.
     */
    public static com.android.volley.Response.Listener<String> bodyEventResponseSuccessListener() {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Gson gson = new Gson();
                try {
                    JSONObject mainObject = new JSONObject(res);
                    Type objectType = new TypeToken<Event>(){}.getType();
                    Event event = gson.fromJson(mainObject.toString(), objectType);
                    // Nothing is cached when no event listener is set.
                    if(mListenerEvent != null) {
                        LocalStore.setEvent(res, String.valueOf(event.getId()));
                        mListenerEvent.requestEventSuccessResponse(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**************************************************************************************
     ************************************ Get Events ***************************************
     **************************************************************************************/

    public static void getEventLists(@NonNull Context context, @NonNull final EventsListAPI listener, @NonNull final String date,
                                     @NonNull boolean isRefreshing, @NonNull boolean isMainList){

        // Clearing the ongoing slot makes fetchListResultsFromNetwork send the dated request and
        // notify only this listener.
        mListenerOngoingEventList = null;
        mListenerEventList = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String URL = Uri.parse("https://api.listings-service.example/v2/events/?bundle_type=medium&date="+date+"&limit=100&offset=0")
                .buildUpon()
                .build().toString();
        if (ConnectivityUtil.hasValidConnection(mContext)) {
            fetchListResultsFromNetwork(URL, isRefreshing, isMainList, date, false);
        } else {
            // The cache is looked up per date, matching the date passed to storeData on the
            // network path. Offline lists are returned with next set to null.
            if (LocalStore.eventListExists(date)) {
                // 2: cached event list for the given date
                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_EVENTS, new LocalStoreHelper.OnRetrievingCompleted(){
                    @Override
                    public void onRetrieve(List<?> list) {
                        if (listener != null)
                            listener.requestListSuccessResponse((List<Event>)list, null);
                    }
                }, date);
            } else
                listener.requestErrorResponse("NoInternetConnection");
        }
    }

    public static void getOngoingEventLists(@NonNull Context context, @NonNull final EventsListAPI listener, @NonNull final String date,
                                            @NonNull boolean isRefreshing, @NonNull boolean isMainList){

        // Clearing the dated slot is what makes fetchListResultsFromNetwork choose the ongoing
        // request, which carries no date.
        mListenerEventList = null;
        mListenerOngoingEventList = listener;
        mContext = context;
        PlacesFilterListService.mApplication = (BlogTOApplication) context.getApplicationContext();

        mApiService = RetrofitBuilder.ApiClient.getClient().create(ApiInterface.class);
        String URL = Uri.parse("https://api.listings-service.example/v2/events/?status=ongoing&bundle_type=medium&date="+date)
                .buildUpon()
                .build().toString();
        if (ConnectivityUtil.hasValidConnection(mContext)) {
            // date is passed as null, so the ongoing list is cached without a date, matching the
            // date-free existence check below.
            fetchListResultsFromNetwork(URL, isRefreshing, isMainList, null, false);
        } else {
            if (LocalStore.ongoingEventListExists()) {
                // 3: cached ongoing event list
                LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_ONGOING_EVENTS, new LocalStoreHelper.OnRetrievingCompleted(){
                    @Override
                    public void onRetrieve(List<?> list) {
                        if (listener != null)
                            listener.requestListSuccessResponse((List<Event>)list, null);
                    }
                }, null);
            } else
                listener.requestErrorResponse("NoInternetConnection");
        }
    }

    /**
     * The request is chosen by isRecommended first, then by which listener slot is non-null. Both
     * slots, as set when the request is made, are checked independently on response, so if both
     * are set, both get the same list and, with isMainList, it is stored in slots 2 and 3.
     */
    public static void fetchListResultsFromNetwork(String url, final boolean isRefreshing, final boolean isMainList,
                                                    final String date, boolean isRecommended)
    {
        Call<EventListResponse> getEventList;
            // For example, getEventLists leaves only the dated slot set, so this sends
            // getEventList(date); getOngoingEventLists leaves only the ongoing slot set, so this
            // sends getOngoingEventList.
            if (isRecommended)
                getEventList = mApiService.getRecommendedEventList();
            else if (mListenerEventList != null)
                getEventList = mApiService.getEventList(date);
            else
                getEventList = mApiService.getOngoingEventList();
        final EventsListAPI listListener = mListenerEventList;
        final EventsListAPI ongoingListener = mListenerOngoingEventList;

        getEventList.enqueue(new Callback<EventListResponse>() {
            @Override
            public void onResponse(Call<EventListResponse> call, Response<EventListResponse> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The TypeToken gives Gson the generic List<Event> type, so the serialized list
                // keeps its element type for the cache.
                Type listType = new TypeToken<List<Event>>(){}.getType();
                List<Event> events = response.body().getResults();
                if (listListener != null) {
                    if (isMainList) {
                        // Only main lists are cached. With isMainList false, the events are passed
                        // on without being stored.
                        LocalStoreHelper.storeData(gson.toJson(events,listType), listType, events, isRefreshing, LocalStoreHelper.MODULE_EVENTS, date);
                    }
                    listListener.requestListSuccessResponse(events, response.body().getNext());
                }

                if (ongoingListener != null) {
                    if (isMainList) {
                        // The ongoing list is stored under its own module, using the same date
                        // argument, which is null when the call comes from getOngoingEventLists.
                        LocalStoreHelper.storeData(gson.toJson(events,listType), listType, events, isRefreshing, LocalStoreHelper.MODULE_ONGOING_EVENTS, date);
                    }
                    ongoingListener.requestListSuccessResponse(events, response.body().getNext());
                }
            }

            @Override
            public void onFailure(Call<EventListResponse> call, Throwable t) {
                // Each slot captured for this request receives the error on its own, in the same
                // order as on success.
                if(listListener != null) {
                    listListener.requestErrorResponse(t.toString());
                }
                if (ongoingListener != null) {
                    ongoingListener.requestErrorResponse(t.toString());
                }
            }});
    }
}
