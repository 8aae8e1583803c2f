/*
 * Supplies the place filter lists to a PlacesFilterAPI listener: categories, the sub-categories of
 * the selected category, neighbourhoods and subway stops. fetchData first checks global
 * preferences for a stored key. When the key is present, the list is read from LocalStore and
 * delivered at once; otherwise the matching URL is queued on the application's Volley queue. The
 * response's results array is parsed with Gson for its type and saved to LocalStore, and the
 * listener receives the list read back from storage, so cached and fresh lists both come from the
 * store. getPlacesFilterLists sets the static fields that fetchData and fetchResultsFromNetwork
 * read, so it must run before either is called directly.
 */
package telvalor.blogto.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.models.Category;
import telvalor.blogto.models.Neighbourhood;
import telvalor.blogto.models.PlaceType;
import telvalor.blogto.models.Subway;
import telvalor.blogto.services.storage.LocalStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type, listener and context are static. A request keeps the type and listener set when it
 * was made, so a second call before the first response changes neither how that response is
 * parsed nor who receives it.
 */
public class PlacesFilterListService {

    private static Gson gson = new Gson();

    /**
     * These are public static fields written by getPlacesFilterLists; NewsListingServices also
     * writes mApplication. fetchData reads mType and mListener at the moment it runs.
     */
    public static Context mContext;
    public static PlacesFilterAPI mListener;
    public static BlogTOApplication mApplication;
    public static FilterType mType;

    public static void getPlacesFilterLists(Context context, PlacesFilterAPI listener, FilterType filterType) {

        mListener = listener;
        mContext = context;
        mType = filterType;
        mApplication = (BlogTOApplication) context.getApplicationContext();

        fetchData();
    }

    /**
     * Requires mType, mListener and mApplication to be set, and a null mType makes the switch
     * throw NullPointerException. A cached list reaches the listener synchronously, before this
     * method returns.
     */
    public static void fetchData() {

        switch (mType) {
            case PLACE_SUB_CATEGORIES:
                // Sub-categories are cached per parent category under "kCategories" plus the
                // selected category's id, so id 5 checks "kCategories5". The same id goes into the
                // request path.
                if (!BlogTOApplication.getGlobalPreferences().contains("kCategories" + LocalStore.getFilters().getCategory().getId())) fetchResultsFromNetwork("https://api.blogto.com/v2/listings/types/" + LocalStore.getFilters().getCategory().getId() + "/sub-types/?limit=999&bundle_type=medium");
                else mListener.requestSuccessResponse(LocalStore.getPlaceCategories(LocalStore.getFilters().getCategory().getId()));
                break;
            case PLACE_CATEGORIES:
                // limit=999 requests up to 999 entries in one page, and only this URL adds
                // ordering=order.
                if (!BlogTOApplication.getGlobalPreferences().contains("kType")) fetchResultsFromNetwork("https://api.blogto.com/v2/listings/types/?limit=999&bundle_type=medium&ordering=order");
                else mListener.requestSuccessResponse(LocalStore.getPlaceTypes());
                break;
            case NEIGHBOURHOODS:
                if (!BlogTOApplication.getGlobalPreferences().contains("kNeighbourhoods")) fetchResultsFromNetwork("https://api.blogto.com/v2/neighborhoods/?limit=999&bundle_type=medium");
                else mListener.requestSuccessResponse(LocalStore.getPlaceNeighbourhoods());
                break;
            case SUBWAYS:
                if (!BlogTOApplication.getGlobalPreferences().contains("kSubwayStops")) fetchResultsFromNetwork("https://api.blogto.com/v2/subway-stops/?limit=999&bundle_type=medium");
                else mListener.requestSuccessResponse(LocalStore.getPlaceSubwayStops());
                break;
        }
    }

    public static void fetchResultsFromNetwork(String url) {

        // The listener is captured now, and bodyResponseSuccessListener captures mType too, so a
        // later call changes neither who receives this response nor how it is parsed.
        final PlacesFilterAPI listener = mListener;
        ApiClient getCategoryList = new ApiClient(Request.Method.GET, url, null, bodyResponseSuccessListener(mType, listener), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                listener.requestErrorResponse(error.toString());

                // mContext is read when the error arrives, so the error display uses the context
                // of the most recent call.
                ErrorResponseHandling.displayNetworkError(mContext, error);
            }
        });

        mApplication.queue.add(getCategoryList);
    }

    public static Response.Listener<String> bodyResponseSuccessListener(final FilterType type, final PlacesFilterAPI listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {

                try {
                    JSONObject responseData = new JSONObject(res);
                    // Only the results array is passed on, and a body without it throws
                    // JSONException.
                    JSONArray body = responseData.getJSONArray("results");
                    manageResponse(body.toString(), type, listener);

                } catch (JSONException e) {
                    // On a parse error the stack trace is printed and the listener receives no
                    // callback.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Parses the JSON array for the given type, stores JSON in LocalStore and answers the listener
     * with the list read back from storage, not with the objects parsed here.
     */
    public static void manageResponse(String response, FilterType type, PlacesFilterAPI listener){

        String modifiedResponse;
        Type listType;

        switch (type) {
            case PLACE_SUB_CATEGORIES:

                listType = new TypeToken<List<Category>>() {}.getType();
                List<Category> categories = gson.fromJson(response, listType);

                // The All entry (id -1) is put first only when sub-categories exist, and an empty
                // array is stored unchanged. For example, three sub-categories are stored as four
                // entries, with All first.
                if (categories.size() > 0) {
                    Category categoryAll = new Category("-1", "All", "0", "0", "All");

                    List<Category> tempCategoryList = new ArrayList<Category>();
                    tempCategoryList.add(categoryAll);
                    tempCategoryList.addAll(categories);

                    modifiedResponse = gson.toJson(tempCategoryList, listType);
                } else {
                    modifiedResponse = response;
                }

                // The storage key is the selected category id read again from LocalStore filters
                // when the response arrives.
                LocalStore.setPlaceCategories(modifiedResponse, LocalStore.getFilters().getCategory().getId());
                listener.requestSuccessResponse(LocalStore.getPlaceCategories(LocalStore.getFilters().getCategory().getId()));
                break;
            case PLACE_CATEGORIES:

                listType = new TypeToken<List<PlaceType>>(){}.getType();
                List<PlaceType> placeCategories = gson.fromJson(response, listType);

                // Top-level types always get the All entry first, even when the array is empty, so
                // an empty response is stored as a one-item list.
                PlaceType placeTypeAll = new PlaceType("-1", "All", "0", "0", "All", false);

                List<PlaceType> tempCategoryList = new ArrayList<>();
                tempCategoryList.add(placeTypeAll);
                tempCategoryList.addAll(placeCategories);

                modifiedResponse = gson.toJson(tempCategoryList, listType);

                LocalStore.setPlaceTypes(modifiedResponse);
                listener.requestSuccessResponse(LocalStore.getPlaceTypes());
                break;
            case NEIGHBOURHOODS:

                listType = new TypeToken<List<Neighbourhood>>(){}.getType();
                List<Neighbourhood> neighbourhoods = gson.fromJson(response, listType);

                // As for types, the All entry with id -1 is added whether or not neighbourhoods
                // were returned.
                Neighbourhood neighbourhoodAll = new Neighbourhood("-1", "All", "0", "0", "All", false);

                List<Neighbourhood> tempNeighbourhoodList = new ArrayList<>();
                tempNeighbourhoodList.add(neighbourhoodAll);
                tempNeighbourhoodList.addAll(neighbourhoods);

                String jsonOutputNeighbourhoods = gson.toJson(tempNeighbourhoodList, listType);

                LocalStore.setPlaceNeighbourhoods(jsonOutputNeighbourhoods);
                listener.requestSuccessResponse(LocalStore.getPlaceNeighbourhoods());
                break;
            case SUBWAYS:

                listType = new TypeToken<List<Subway>>(){}.getType();
                List<Subway> subwayStops = gson.fromJson(response, listType);

                // Subway's All entry takes an int id of -1, and null as its third argument.
                Subway subwayAll = new Subway(-1, "All", null, false);

                List<Subway> tempSubwayList = new ArrayList<>();
                tempSubwayList.add(subwayAll);
                tempSubwayList.addAll(subwayStops);

                String jsonOutputSubwayStops = gson.toJson(tempSubwayList, listType);

                LocalStore.setPlaceSubwayStops(response);
                listener.requestSuccessResponse(LocalStore.getPlaceSubwayStops());
                break;
        }

    }

    /**
     * Chooses which list fetchData loads, and how manageResponse parses and stores it.
     */
    public enum FilterType {
        PLACE_CATEGORIES,
        PLACE_SUB_CATEGORIES,
        NEIGHBOURHOODS,
        SUBWAYS
    }

    /**
     * Lists are untyped, and the element type follows the FilterType that was requested.
     */
    public interface PlacesFilterAPI {
        void requestSuccessResponse(List<?> list);
        void requestErrorResponse(String error);
    }
}
