/*
 * Caches app data and UI state in Android SharedPreferences, mostly as JSON text. List and detail
 * setters store server JSON strings as given, object setters serialize with Gson, and getters
 * parse the text back into model types with Gson. All state lives in two static fields that the
 * constructor fills, so a LocalStore must be constructed before any static method runs. Per-item
 * entries are keyed by a fixed prefix plus an id or date suffix, and most cached groups have
 * matching set, get, exists and clear methods. Writes go through apply(), which is asynchronous,
 * while removals use commit(), which writes before returning.
 */
package telvalor.blogto.services.storage;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.util.Log;
import android.view.Menu;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Category;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.Neighbourhood;
import telvalor.blogto.models.News;
import telvalor.blogto.models.NewsCategory;
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlaceType;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.models.Subway;
import telvalor.blogto.models.User;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.models.UserRated;
import telvalor.blogto.models.UserToDo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Every member is static and acts on shared state, so an instance holds nothing of its own beyond
 * setting that state.
 */
public class LocalStore {

    /**
     * Shared by every static method and assigned only in the constructor, so it stays null until
     * an instance is created.
     */
    @NonNull
    private static SharedPreferences mSharedPreferences;

    /**
     * Gson used by set to serialize objects and by get and getList to parse stored text; like the
     * preferences, it is assigned only by the constructor.
     */
    @NonNull
    private static Gson mGson;

    private static final String TAG = LocalStore.class.getSimpleName();
    /**
     * These strings name SharedPreferences entries; renaming one leaves data already stored under
     * the old name unread, because reads then look under the new name.
     */
    public static final String KEY_USER = "kUser";
    public static final String KEY_TYPES = "kType";
    public static final String KEY_CATEGORIES = "kCategories";
    public static final String KEY_NEIGHBOURHOODS = "kNeighbourhoods";
    public static final String KEY_SUBWAY_STOPS = "kSubwayStops";

    public static final String KEY_FILTERS = "kFilters";
    public static final String KEY_DEFAULT_FILTERS = "kDefaultFilters";
    public static final String KEY_FILTERS_APPLIED = "kFiltersApplied";
    public static final String KEY_LOCATION_FILTERS = "kLocationFilters";
    public static final String KEY_NEWS_CATEGORY_FILTERS = "kNewsCategoryFilters";

    /**
     * Detail keys are prefixes with the item id appended, so place id 42 is stored under
     * kPlacesDetail42.
     */
    public static final String KEY_PLACES_DETAIL = "kPlacesDetail";
    public static final String KEY_PLACES_LIST = "kPlacesList";
    public static final String KEY_NEWS_LIST = "kNewsList";
    public static final String KEY_NEWS_DETAIL = "kNewsDetail";
    public static final String KEY_ONGOING_EVENT_LIST = "kOngoingEventList";
    /**
     * Event lists are cached per date by appending the date parameter to this prefix.
     */
    public static final String KEY_EVENT_LIST = "kEventList";
    public static final String KEY_EVENT_DETAIL = "kEventDetail";
    public static final String KEY_SELECTED_MENU = "kSelectedMenu";
    public static final String KEY_BEST_OF_ALPHABETICAL_LIST = "kBestOfAlphabeticalList";
    public static final String KEY_BEST_OF_DETAIL = "kBestOfDetail";
    public static final String KEY_IS_USER_MODULE_SELECTED = "kUserModuleSelected";

    public static final String KEY_FAVOURITE_LIST = "kFavouriteList";
    public static final String KEY_TODO_LIST = "kTodoList";
    public static final String KEY_SAVED_ARTICLES_LIST = "kSavedArticlesList";
    public static final String KEY_SAVED_EVENTS_LIST = "kSavedEventList";
    public static final String KEY_RATED_PLACES_LIST = "kRatedPlacesList";
    public static final String KEY_UPLOADED_PHOTOS_LIST = "kUploadedPhotosList";

    public static final String KEY_BEST_OF_RECENT_LIST = "kBestOfRecentList";



    /**
     * Assigns the static fields through this, so each new instance replaces the preferences and
     * Gson used by all static calls, including calls made after earlier instances were created.
     */
    public LocalStore(@NonNull SharedPreferences mSharedPreferences,
                      @NonNull Gson gson) {
        this.mSharedPreferences = mSharedPreferences;
        this.mGson = gson;
    }


    /**
     * Source-retained string constraint, used only for lint checks on the key parameter of the
     * private helpers; it has no runtime effect, and concatenated keys such as prefix plus id are
     * not among its values.
     */
    @StringDef({
            KEY_USER,
            KEY_TYPES,
            KEY_CATEGORIES,
            KEY_NEIGHBOURHOODS,
            KEY_SUBWAY_STOPS,
            KEY_FILTERS,
            KEY_DEFAULT_FILTERS,
            KEY_LOCATION_FILTERS,
            KEY_PLACES_DETAIL,
            KEY_PLACES_LIST,
            KEY_SELECTED_MENU,
            KEY_EVENT_LIST,
            KEY_ONGOING_EVENT_LIST,
            KEY_EVENT_DETAIL,
            KEY_IS_USER_MODULE_SELECTED,
            KEY_FAVOURITE_LIST,
            KEY_TODO_LIST,
            KEY_SAVED_ARTICLES_LIST,
            KEY_SAVED_EVENTS_LIST,
            KEY_RATED_PLACES_LIST,
            KEY_UPLOADED_PHOTOS_LIST,
            KEY_FILTERS_APPLIED,
            KEY_NEWS_LIST,
            KEY_NEWS_DETAIL,
            KEY_NEWS_CATEGORY_FILTERS,
            KEY_BEST_OF_RECENT_LIST,
            KEY_BEST_OF_ALPHABETICAL_LIST,
            KEY_BEST_OF_DETAIL,
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface Key {}

    /**
     * Stores the text as given, with no JSON check. A String argument binds to this overload
     * rather than the generic one because it is more specific, so server JSON strings are not
     * re-encoded as quoted JSON. apply() queues the disk write and returns at once.
     */
    private static void set(@Key String key, String data) {
        mSharedPreferences.edit().putString(key, data).apply();
    }

    /**
     * Serializes any non-String object with Gson and stores the resulting JSON through the String
     * overload.
     */
    private static <T> void set(@Key String key, T data) {
        String json = mGson.toJson(data);
        set(key, json);
    }

    /**
     * Returns null when the key is absent, which get and getList treat as nothing cached.
     */
    private static String get(@Key String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * Parses the stored text into clazz. It returns null both when nothing is stored and when the
     * text is not valid JSON for the class, so callers cannot tell the two cases apart.
     */
    private static <T> T get(@Key String key, Class<T> clazz) {
        T t = null;
        String json = get(key);
        if (json != null) {
            try {
                t = mGson.fromJson(json, clazz);
            } catch (JsonSyntaxException e) {
                Log.w("LocalStoreImpl", "unable to convert json", e);
            }
        }
        return t;
    }

    /**
     * Works like get but takes a reflective Type, so a TypeToken can carry the element type of a
     * List, which a Class object loses to erasure. The returned T is an unchecked cast, so the
     * Type passed must match the caller's declared return type.
     */
    private static <T> T getList(@Key String key, Type type) {
        T lst = null;
        String json = get(key);
        if (json != null) {
            try {
                lst = mGson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                Log.w("LocalStoreImpl", "unable to convert json", e);
            }
        }
        return lst;
    }

    /**
     * Stored as a plain int rather than JSON.
     */
    public static void setSelectedMenu(int currentlySelectedMenu) {
        mSharedPreferences.edit().putInt(KEY_SELECTED_MENU, currentlySelectedMenu).apply();
    }

    /**
     * Returns Menu.FIRST when no menu has been saved yet.
     */
    public static int getSelectedMenu() {
        return mSharedPreferences.getInt(KEY_SELECTED_MENU, Menu.FIRST);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public static void setUserModuleSelected(Boolean isUserModuleSelected) {
        mSharedPreferences.edit().putBoolean(KEY_IS_USER_MODULE_SELECTED, isUserModuleSelected).apply();
    }

    @NonNull
    public static Boolean isUserModuleSelected() {
        // Defaults to false when the flag has never been set.
        return mSharedPreferences.getBoolean(KEY_IS_USER_MODULE_SELECTED, false);
    }

    /*
    *
    * Places, Neighbourhoods & Types
    *
     */
    public static void setPlaceTypes(String list) {
        set(KEY_TYPES, list);
    }

    /**
     * Returns null if the types were never cached or the stored text does not parse as a List of
     * PlaceType.
     */
    public static List<PlaceType> getPlaceTypes() {
        return getList(KEY_TYPES, new TypeToken<List<PlaceType>>(){}.getType());
    }

    /**
     * Categories are cached per suffix, and getPlaceCategories must be given the same suffix; for
     * example, suffix 5 both writes and reads kCategories5.
     */
    public static void setPlaceCategories(String list, String key) {
        set(KEY_CATEGORIES + key, list);
    }

    public static List<Category> getPlaceCategories(String key) {
        return getList(KEY_CATEGORIES + key, new TypeToken<List<Category>>(){}.getType());
    }

    public static void setPlaceNeighbourhoods(String list) {
        set(KEY_NEIGHBOURHOODS, list);
    }

    public static List<Neighbourhood> getPlaceNeighbourhoods() {
        return getList(KEY_NEIGHBOURHOODS, new TypeToken<List<Neighbourhood>>(){}.getType());
    }

    public static void setPlaceSubwayStops(String list) {
        set(KEY_SUBWAY_STOPS, list);
    }

    public static List<Subway> getPlaceSubwayStops() {
        return getList(KEY_SUBWAY_STOPS, new TypeToken<List<Subway>>(){}.getType());
    }

    /*
    *
    * Filters
    *
     */

    public static void setFilters(PlacesFilter filterParams) {
        set(KEY_FILTERS, filterParams);
    }

    /**
     * Each call returns a freshly parsed object, so changes made to it are not saved until
     * setFilters is called.
     */
    public static PlacesFilter getFilters() {
        return get(KEY_FILTERS, PlacesFilter.class);
    }

    public static void setNewsCategoryFilters(NewsCategory newsCategory) {
        set(KEY_NEWS_CATEGORY_FILTERS, newsCategory);
    }

    public static NewsCategory getNewsCategoryFilters() {
        return get(KEY_NEWS_CATEGORY_FILTERS, NewsCategory.class);
    }

    public static void setDefaultFilters(PlacesFilter params) {
        set(KEY_DEFAULT_FILTERS, params);
    }

    public static PlacesFilter getDefaultFilters() {
        return get(KEY_DEFAULT_FILTERS, PlacesFilter.class);
    }

    /**
     * Returns true when the current filters differ from the defaults in any serialized field other
     * than latitude and longitude. For example, defaults and current filters that differ only in
     * latitude produce equal JSON, and the result is false. This requires setDefaultFilters and
     * setFilters to have stored filters that have a place location.
     */
    public static boolean filtersApplied() {
        // the location parameters are blanked on both filters so that only the
        // remaining filter values are compared
        PlacesFilter filterParams = getDefaultFilters();
        PlaceLocation placeLocation = filterParams.getPlaceLocation();
        // The blanking only touches the parsed copies, so the stored default and current filters
        // keep their coordinates.
        placeLocation.setLatParam("");
        placeLocation.setLongParam("");
        filterParams.setPlaceLocation(placeLocation);


        // Equality of the two JSON strings, both produced with PlacesFilter.class as the type,
        // stands in for a field-by-field comparison of the two objects.
        String defaultFiltersJson = mGson.toJson(filterParams, PlacesFilter.class);

        filterParams = getFilters();
        placeLocation = filterParams.getPlaceLocation();
        placeLocation.setLatParam("");
        placeLocation.setLongParam("");
        filterParams.setPlaceLocation(placeLocation);

        String appliedFiltersJson = mGson.toJson(filterParams, PlacesFilter.class);

        if (defaultFiltersJson.equals(appliedFiltersJson)) {
            return false;   // false if they are equal, no filters applied
        } else {
            return true;    // filters applied
        }
    }

    /*
    *
    * User
    *
    */
    // User
    public static void setUser(User user) {
        set(KEY_USER, user);
    }

    /**
     * Returns null when no user is stored or the stored JSON cannot be parsed.
     */
    public static User getUser() {
        return get(KEY_USER, User.class);
    }

    // Clear User
    public static void clearUser() {
        // commit() writes synchronously, so userExists reports false as soon as this returns; its
        // boolean result is ignored.
        mSharedPreferences.edit().remove(KEY_USER).commit();
    }

    // Check if user exists
    public static boolean userExists() {
        // Only checks that the key is present and does no parsing, so it can be true while getUser
        // returns null for unparseable text.
        return mSharedPreferences.contains(KEY_USER);
    }

    /*
    *
    *   Places
    *
     */

    // Place List
    public static void setPlaceList(String list) {
        set(KEY_PLACES_LIST, list);
    }

    /**
     * Parses the raw string given to setPlaceList on every read, returning null if it is absent or
     * does not parse as a List of Place.
     */
    public static List<Place> getPlaceList() {
        return getList(KEY_PLACES_LIST, new TypeToken<List<Place>>() {}.getType());
    }

    // Check if place list exists
    public static boolean placeListExists() {
        // True from setPlaceList until clearPlaceList, whether or not the stored text parses.
        return mSharedPreferences.contains(KEY_PLACES_LIST);
    }

    // Clear place list
    public static void clearPlaceList() {
        mSharedPreferences.edit().remove(KEY_PLACES_LIST).commit();
    }

    // Places Detail
    public static void setPlace(String placeDetail, String placeId) {
        set(KEY_PLACES_DETAIL + placeId, placeDetail);
    }

    /**
     * Reads kPlacesDetail plus the id, so an id never passed to setPlace yields null.
     */
    public static Place getPlace(String placeId) {
        return get(KEY_PLACES_DETAIL + placeId, Place.class);
    }

    // Check if place exists
    public static boolean placeExists(String placeId) {
        return mSharedPreferences.contains(KEY_PLACES_DETAIL + placeId);
    }


    /*
    *
    *   News
    *
     */
// News List
    public static void setNewsList(String list) {
        set(KEY_NEWS_LIST, list);
    }

    /**
     * Returns null when no news list is cached or it fails to parse as a List of News.
     */
    public static List<News> getNewsList() {
        return getList(KEY_NEWS_LIST, new TypeToken<List<News>>() {}.getType());
    }

    // Check if news list exists
    public static boolean newsListExists() {
        return mSharedPreferences.contains(KEY_NEWS_LIST);
    }

    // Clear news list
    public static void clearNewsList() {
        mSharedPreferences.edit().remove(KEY_NEWS_LIST).commit();
    }

    // News Detail
    public static void setNews(String newsDetail, String newsId) {
        set(KEY_NEWS_DETAIL + newsId, newsDetail);
    }

    /**
     * Parses the detail that setNews stored under the same id suffix.
     */
    public static News getNews(String newsId) {
        return get(KEY_NEWS_DETAIL + newsId, News.class);
    }

    // Check if news exists
    public static boolean newsExists(String newsId) {
        return mSharedPreferences.contains(KEY_NEWS_DETAIL + newsId);
    }

    /*
   *
   *   Best Of
   *
    */


    // Recent Best Of List
    public static void setBestOfRecentList(String list) {
        set(KEY_BEST_OF_RECENT_LIST, list);
    }

    /**
     * The recent and alphabetical lists share the Bestofmention element type but are stored under
     * separate keys and are cleared independently.
     */
    public static List<Bestofmention> getBestOfRecentList() {
        return getList(KEY_BEST_OF_RECENT_LIST, new TypeToken<List<Bestofmention>>() {}.getType());
    }

    // Check if recent best of list exists
    public static boolean bestOfrecentListExists() {
        return mSharedPreferences.contains(KEY_BEST_OF_RECENT_LIST);
    }

    // Clear recent best of list
    public static void clearBestOfRecentList() {
        mSharedPreferences.edit().remove(KEY_BEST_OF_RECENT_LIST).commit();
    }



    // Alphabetical Best Of List
    public static void setBestOfAlphabeticalList(String list) {
        set(KEY_BEST_OF_ALPHABETICAL_LIST, list);
    }

    public static List<Bestofmention> getBestOfAlphabeticalList() {
        return getList(KEY_BEST_OF_ALPHABETICAL_LIST, new TypeToken<List<Bestofmention>>() {}.getType());
    }

    // Check if alphabetical best of list exists
    public static boolean bestOfAlphabeticalListExists() {
        return mSharedPreferences.contains(KEY_BEST_OF_ALPHABETICAL_LIST);
    }

    // Clear alphabetical best of list
    public static void clearBestOfAlphabeticalList() {
        mSharedPreferences.edit().remove(KEY_BEST_OF_ALPHABETICAL_LIST).commit();
    }

    // Best Of Detail
    public static void setBestOfDetail(String bestOfDetail, String bestOfId) {
        set(KEY_BEST_OF_DETAIL + bestOfId, bestOfDetail);
    }

    /**
     * Detail entries use the prefix-plus-id scheme, and this class has no method that removes
     * them, unlike the list entries.
     */
    public static Bestofmention getBestOfDetail(String bestOfId) {
        return get(KEY_BEST_OF_DETAIL + bestOfId, Bestofmention.class);
    }

    // Check if Best Of detail exists
    public static boolean bestOfDetailExists(String bestOfId) {
        return mSharedPreferences.contains(KEY_BEST_OF_DETAIL + bestOfId);
    }


    /*
    *
    * Events
    *
     */

    //Set List of events by date key
    public static void setEventList(String eventList, String dateParam) {
        set(KEY_EVENT_LIST + dateParam, eventList);
    }

    //Return list of events
    public static List<Event> getEventList(String dateParam) {
        // The date parameter must be the exact string used in setEventList; a differently
        // formatted date reads a different key and returns null.
        return getList(KEY_EVENT_LIST + dateParam, new TypeToken<List<Event>>(){}.getType());
    }

    // Check if event list exists by date key
    public static boolean eventListExists(String dateParam) {
        return mSharedPreferences.contains(KEY_EVENT_LIST + dateParam);
    }

    // Clear event list by date key
    public static void clearEventList(String dateParam) {
        // Removes only the list for this date; lists cached for other dates stay in place.
        mSharedPreferences.edit().remove(KEY_EVENT_LIST + dateParam).commit();
    }


    // Set event detail
    public static void setEvent(String eventDetail, String eventId) {
        set(KEY_EVENT_DETAIL + eventId, eventDetail);
    }

    // Return event detail
    public static Event getEvent(String eventId) {
        return get(KEY_EVENT_DETAIL + eventId, Event.class);
    }

    // Check if event exists by event id key
    public static boolean eventExists(String eventId) {
        return mSharedPreferences.contains(KEY_EVENT_DETAIL + eventId);
    }

    /*
    *
    * Ongoing Events
    *
     */
    //Set List of ongoing events
    public static void setOngoingEventList(String eventList) {
        set(KEY_ONGOING_EVENT_LIST, eventList);
    }

    //Return list of ongoing events
    public static List<Event> getOngoingEventList() {
        // A single list under a fixed key, separate from the per-date event lists.
        return getList(KEY_ONGOING_EVENT_LIST, new TypeToken<List<Event>>(){}.getType());
    }

    // Check if ongoing event list exists
    public static boolean ongoingEventListExists() {
        return mSharedPreferences.contains(KEY_ONGOING_EVENT_LIST);
    }

    // Clear ongoing event list
    public static void clearOngoingEventList() {
        mSharedPreferences.edit().remove(KEY_ONGOING_EVENT_LIST).commit();
    }
    /*
    *
    * My account
    *
     */

    /*
    *
    * Favourites
    *
     */

    //Set List of favourites
    public static void setFavouriteList(String favouriteList) {
        set(KEY_FAVOURITE_LIST, favouriteList);
    }

    //Return list of Favourites
    public static List<UserFavourite> getFavouriteList() {
        // Favourites, to-dos, saved articles, saved events, rated places and uploaded photos
        // follow one pattern: a raw JSON string goes in, a parsed list comes out, and each list is
        // removed by clearAccountList.
        return getList(KEY_FAVOURITE_LIST, new TypeToken<List<UserFavourite>>(){}.getType());
    }

    // Check if favourites list exists
    public static boolean favouriteListExist() {
        return mSharedPreferences.contains(KEY_FAVOURITE_LIST);
    }

    public static void clearFavouriteList() {
        mSharedPreferences.edit().remove(KEY_FAVOURITE_LIST).commit();
    }

    /*
    *
    * To-dos
    *
     */
    //Set List of todos
    public static void setTodoList(String todoList) {
        set(KEY_TODO_LIST, todoList);
    }

    //Return list of todos
    public static List<UserToDo> getTodoList() {
        return getList(KEY_TODO_LIST, new TypeToken<List<UserToDo>>(){}.getType());
    }

    // Check if todo list exists
    public static boolean todoListExist() {
        return mSharedPreferences.contains(KEY_TODO_LIST);
    }

    public static void clearTodoList() {
        mSharedPreferences.edit().remove(KEY_TODO_LIST).commit();
    }

    /*
    *
    * Saved Articles
    *
     */
    //Set List of saved articles
    public static void setSavedArticleList(String savedArticleList) {
        set(KEY_SAVED_ARTICLES_LIST, savedArticleList);
    }

    //Return list of saved articles
    public static List<NewsUserItem> getSavedArticleList() {
        return getList(KEY_SAVED_ARTICLES_LIST, new TypeToken<List<NewsUserItem>>(){}.getType());
    }

    // Check if saved articles list exists
    public static boolean savedArticleListExist() {
        return mSharedPreferences.contains(KEY_SAVED_ARTICLES_LIST);
    }

    public static void clearSavedArticleList() {
        mSharedPreferences.edit().remove(KEY_SAVED_ARTICLES_LIST).commit();
    }

    /*
    *
    * Saved Events
    *
     */
    //Set List of saved events
    public static void setSavedEventList(String savedEventList) {
        set(KEY_SAVED_EVENTS_LIST, savedEventList);
    }

    //Return list of saved events
    public static List<UserEvent> getSavedEventList() {
        return getList(KEY_SAVED_EVENTS_LIST, new TypeToken<List<UserEvent>>(){}.getType());
    }

    // Check if saved events list exists
    public static boolean savedEventListExist() {
        return mSharedPreferences.contains(KEY_SAVED_EVENTS_LIST);
    }

    public static void clearSavedEventList() {
        mSharedPreferences.edit().remove(KEY_SAVED_EVENTS_LIST).commit();
    }


    /*
    *
    * Rated places
    *
     */
    //Set List of rated places
    public static void setRatedPlaceList(String ratedPlaceList) {
        set(KEY_RATED_PLACES_LIST, ratedPlaceList);
    }

    //Return list of rated places
    public static List<UserRated> getRatedPlaceList() {
        return getList(KEY_RATED_PLACES_LIST, new TypeToken<List<UserRated>>(){}.getType());
    }

    // Check if rated places list exists
    public static boolean ratedPlaceListExist() {
        return mSharedPreferences.contains(KEY_RATED_PLACES_LIST);
    }

    public static void clearRatedPlaceList() {
        mSharedPreferences.edit().remove(KEY_RATED_PLACES_LIST).commit();
    }

    /*
    *
    * Uploaded photos
    *
     */
    //Set List of uploaded photos
    public static void setUploadedPhotoList(String uploadedPhotoList) {
        set(KEY_UPLOADED_PHOTOS_LIST, uploadedPhotoList);
    }

    //Return list of uploaded photos
    public static List<UserPhoto> getUploadedPhotoList() {
        return getList(KEY_UPLOADED_PHOTOS_LIST, new TypeToken<List<UserPhoto>>(){}.getType());
    }

    // Check if uploaded photos list exists
    public static boolean uploadedPhotoListExist() {
        return mSharedPreferences.contains(KEY_UPLOADED_PHOTOS_LIST);
    }

    public static void clearUploadedPhotoList() {
        mSharedPreferences.edit().remove(KEY_UPLOADED_PHOTOS_LIST).commit();
    }

    /*
    *
    * Clear Data
    *
     */
    public static void clearUserData() {
        // Removes only the stored user. The account lists stay until clearAccountList runs, so
        // clearing both needs both calls.
        clearUser();
    }

    /**
     * Each clear is its own synchronous commit, so six separate writes run in sequence rather than
     * one batched edit.
     */
    public static void clearAccountList() {
        clearFavouriteList();
        clearTodoList();
        clearSavedArticleList();
        clearSavedEventList();
        clearRatedPlaceList();
        clearUploadedPhotoList();
    }
}
