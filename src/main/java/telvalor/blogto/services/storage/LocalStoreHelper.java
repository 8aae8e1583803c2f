/*
 * Persists and reloads cached lists for twelve content modules, each picked by an int code, by
 * running the work on AsyncTask worker threads around the static LocalStore accessors. storeData
 * chooses a per-module save method by code. Each save method may first clear the stored list, then
 * either writes the caller's ready-made JSON as is or, when data already exists, appends the new
 * items to the stored list and re-serializes the whole list with Gson. getFromStorage reads one
 * module's list off the main thread and delivers it to an OnRetrievingCompleted callback. Event
 * lists are also keyed by an event date string, while the other modules each use a single slot.
 */
package telvalor.blogto.services.storage;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.models.UserRated;
import telvalor.blogto.models.UserToDo;

import java.lang.reflect.Type;
import java.util.List;

public class LocalStoreHelper {

    /**
     * This helper is designed for asynchronously saving and getting data from local storage
     *
     * Modules supported
     * 0 - PLACE LIST
     * 1 - NEWS LIST
     * 2 - EVENT LIST
     * 3 - ONGOING EVENT LIST
     * 4 - BESTOF RECENT LIST
     * 5 - BESTOF ALPHABETICAL LIST
     */
    public static final int MODULE_PLACE = 0;
    public static final int MODULE_NEWS = 1;
    public static final int MODULE_EVENTS = 2;
    public static final int MODULE_ONGOING_EVENTS = 3;
    public static final int MODULE_BESTOF_RECENT = 4;
    public static final int MODULE_BESTOF_ALPHABETICAL = 5;
//      the following module is for user activity, e.g. favourite, to do,...
    public static final int MODULE_FAVOURITE = 6;
    public static final int MODULE_TODO = 7;
    public static final int MODULE_SAVED_ARTICLE = 8;
    public static final int MODULE_SAVED_EVENT = 9;
    public static final int MODULE_RATED_PLACE = 10;
    /**
     * The codes run from 0 to 11 and must stay equal to the case labels in storeData and
     * getFromStorage. An int outside this range matches no case, so storeData writes nothing and
     * getFromStorage reports a null list.
     */
    public static final int MODULE_UPLOADED_PHOTO = 11;



    /**
     * Queues a save of one module's data and returns at once without waiting for it. flatobject is
     * the JSON form of the new items and is stored verbatim when nothing is cached yet. list holds
     * the same items as objects, and type is the Gson list type used to re-serialize after
     * appending, so all three should describe the same data. eventDate is read only for
     * MODULE_EVENTS, where it selects which date's list is written.
     */
    public static void storeData(@NonNull final String flatobject,
                                 @Nullable final Type type,
                                 @Nullable final List<?> list,
                                 @Nullable final boolean refreshing,
                                 @NonNull final int module,
                                 @NonNull final String eventDate
    ){

        // AsyncTask.execute runs doInBackground on a worker thread. By default, tasks started with
        // plain execute run one at a time in submission order on a shared serial executor, so a
        // store queued before a get finishes before that get reads.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params){
                switch (module){
                    case MODULE_PLACE:
                        savePlaceList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_NEWS:
                        saveNewsList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_EVENTS:
                        saveEventList(flatobject, type, list, refreshing,eventDate);
                        break;
                    case MODULE_ONGOING_EVENTS:
                        saveOngoingEventList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_BESTOF_RECENT:
                        saveBestOfRecentList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_BESTOF_ALPHABETICAL:
                        saveBestOfAlphabeticalList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_FAVOURITE:
                        saveFavouriteList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_TODO:
                        saveTodoList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_SAVED_ARTICLE:
                        saveSavedArticleList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_SAVED_EVENT:
                        saveSavedEventList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_RATED_PLACE:
                        saveRatedPlaceList(flatobject, type, list, refreshing);
                        break;
                    case MODULE_UPLOADED_PHOTO:
                        saveUploadedPhotoList(flatobject, type, list, refreshing);
                        break;

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void params){

            }
        }.execute((Void)null);
    }

    /**
     * Reads, modifies and writes back the place cache. For example, if 20 places are stored and
     * list carries the next 10 with refreshing false, the 20 are read back, the 10 are appended,
     * and all 30 are serialized with type and written back. With refreshing true, the old 20 are
     * cleared first; once nothing exists, flatobject with its 10 places becomes the whole cache.
     * The save methods below follow the same steps with their own LocalStore calls and element
     * types.
     */
    private static void savePlaceList(@NonNull String flatobject,
                                      @Nullable Type type,
                                      @Nullable List<?> list,
                                      @Nullable boolean refreshing){
        // Clearing before the existence check is what makes a refresh replace the cache rather
        // than extend it. Swapping the order would append fresh items to stale ones.
        if(refreshing){
            LocalStore.clearPlaceList();
        }
        Gson gson = new Gson();
        if(LocalStore.placeListExists()) {
            // The stored list is read fresh on every call and the new items are appended to
            // whatever was saved before, so list must be non-null whenever data already exists.
            List<Place> localList = LocalStore.getPlaceList();
            // Because of erasure this cast is not checked at run time, so callers must pass Place
            // items for this module.
            localList.addAll((List<Place>) list);
            // The whole merged list is rewritten in one string, so the stored value grows with
            // every appended page.
            LocalStore.setPlaceList(gson.toJson(localList, type));
        }else{
            // With no cached data, the caller's JSON is stored as is, skipping a Gson round trip;
            // type and list are not read on this path.
            LocalStore.setPlaceList(flatobject);
        }
    }

    /**
     * Follows the same append-or-replace steps as savePlaceList, for News items.
     */
    private static void saveNewsList(@NonNull String flatobject,
                                    @Nullable Type type,
                                    @Nullable List<?> list,
                                    @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearNewsList();
        }
        Gson gson = new Gson();
        if(LocalStore.newsListExists()) {
            List<News> localList = LocalStore.getNewsList();
            localList.addAll((List<News>) list);
            LocalStore.setNewsList(gson.toJson(localList, type));
        }else{
            LocalStore.setNewsList(flatobject);
        }
    }

    /**
     * Recent best-of mentions use a slot separate from the alphabetical ones below, so the two
     * orderings are cached and refreshed independently.
     */
    private static void saveBestOfRecentList(@NonNull String flatobject,
                                   @Nullable Type type,
                                   @Nullable List<?> list,
                                   @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearBestOfRecentList();
        }
        Gson gson = new Gson();
        if(LocalStore.bestOfrecentListExists()) {
            List<Bestofmention> localList = LocalStore.getBestOfRecentList();
            localList.addAll((List<Bestofmention>) list);
            LocalStore.setBestOfRecentList(gson.toJson(localList, type));
        }else{
            LocalStore.setBestOfRecentList(flatobject);
        }
    }

    /**
     * Mirrors the recent best-of saver, using the same Bestofmention element type but different
     * LocalStore accessors.
     */
    private static void saveBestOfAlphabeticalList(@NonNull String flatobject,
                                         @Nullable Type type,
                                         @Nullable List<?> list,
                                         @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearBestOfAlphabeticalList();
        }
        Gson gson = new Gson();
        if(LocalStore.bestOfAlphabeticalListExists()) {
            List<Bestofmention> localList = LocalStore.getBestOfAlphabeticalList();
            localList.addAll((List<Bestofmention>) list);
            LocalStore.setBestOfAlphabeticalList(gson.toJson(localList, type));
        }else{
            LocalStore.setBestOfAlphabeticalList(flatobject);
        }
    }

    /**
     * The clear, exists, get and set calls all pass the same eventDate, which keeps the read and
     * the write on one date's entry as LocalStore keys it.
     */
    private static void saveEventList(@NonNull String flatobject,
                                      @Nullable Type type,
                                      @Nullable List<?> list,
                                      @Nullable boolean refreshing,
                                      String eventDate){
        if(refreshing){
            LocalStore.clearEventList(eventDate);
        }
        Gson gson = new Gson();
        if(LocalStore.eventListExists(eventDate)) {
            List<Event> localList = LocalStore.getEventList(eventDate);
            localList.addAll((List<Event>) list);
            LocalStore.setEventList(gson.toJson(localList, type), eventDate);
        }else{
            LocalStore.setEventList(flatobject, eventDate);
        }
    }

    /**
     * Ongoing events share the Event element type with the dated lists but use a separate, undated
     * slot, so eventDate plays no part here.
     */
    private static void saveOngoingEventList(@NonNull String flatobject,
                                      @Nullable Type type,
                                      @Nullable List<?> list,
                                      @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearOngoingEventList();
        }
        Gson gson = new Gson();
        if(LocalStore.ongoingEventListExists()) {
            List<Event> localList = LocalStore.getOngoingEventList();
            localList.addAll((List<Event>) list);
            LocalStore.setOngoingEventList(gson.toJson(localList, type));
        }else{
            LocalStore.setOngoingEventList(flatobject);
        }
    }

    /**
     * The user-activity savers from here down cover favourites, to-dos, saved articles, saved
     * events, rated places and uploaded photos. Each repeats the clear, append and rewrite steps;
     * only the element type and the LocalStore accessors differ.
     */
    private static void saveFavouriteList(@NonNull String flatobject,
                                          @Nullable Type type,
                                          @Nullable List<?> list,
                                          @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearFavouriteList();
        }
        Gson gson = new Gson();
        if(LocalStore.favouriteListExist()) {
            List<UserFavourite> localList = LocalStore.getFavouriteList();
            localList.addAll((List<UserFavourite>) list);
            LocalStore.setFavouriteList(gson.toJson(localList, type));
        }else{
            LocalStore.setFavouriteList(flatobject);
        }
    }

    private static void saveTodoList(@NonNull String flatobject,
                                          @Nullable Type type,
                                          @Nullable List<?> list,
                                          @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearTodoList();
        }
        Gson gson = new Gson();
        if(LocalStore.todoListExist()) {
            List<UserToDo> localList = LocalStore.getTodoList();
            localList.addAll((List<UserToDo>) list);
            LocalStore.setTodoList(gson.toJson(localList, type));
        }else{
            LocalStore.setTodoList(flatobject);
        }
    }

    private static void saveSavedArticleList(@NonNull String flatobject,
                                          @Nullable Type type,
                                          @Nullable List<?> list,
                                          @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearSavedArticleList();
        }
        Gson gson = new Gson();
        if(LocalStore.savedArticleListExist()) {
            List<NewsUserItem> localList = LocalStore.getSavedArticleList();
            localList.addAll((List<NewsUserItem>) list);
            LocalStore.setSavedArticleList(gson.toJson(localList, type));
        }else{
            LocalStore.setSavedArticleList(flatobject);
        }
    }

    private static void saveSavedEventList(@NonNull String flatobject,
                                             @Nullable Type type,
                                             @Nullable List<?> list,
                                             @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearSavedEventList();
        }
        Gson gson = new Gson();
        if(LocalStore.savedEventListExist()) {
            List<UserEvent> localList = LocalStore.getSavedEventList();
            localList.addAll((List<UserEvent>) list);
            LocalStore.setSavedEventList(gson.toJson(localList, type));
        }else{
            LocalStore.setSavedEventList(flatobject);
        }
    }

    private static void saveRatedPlaceList(@NonNull String flatobject,
                                           @Nullable Type type,
                                           @Nullable List<?> list,
                                           @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearRatedPlaceList();
        }
        Gson gson = new Gson();
        if(LocalStore.ratedPlaceListExist()) {
            List<UserRated> localList = LocalStore.getRatedPlaceList();
            localList.addAll((List<UserRated>) list);
            LocalStore.setRatedPlaceList(gson.toJson(localList, type));
        }else{
            LocalStore.setRatedPlaceList(flatobject);
        }
    }

    /**
     * This is the last per-module saver. Adding a module needs a method like this plus matching
     * cases in both switches and a new code constant.
     */
    private static void saveUploadedPhotoList(@NonNull String flatobject,
                                           @Nullable Type type,
                                           @Nullable List<?> list,
                                           @Nullable boolean refreshing){
        if(refreshing){
            LocalStore.clearUploadedPhotoList();
        }
        Gson gson = new Gson();
        if(LocalStore.uploadedPhotoListExist()) {
            List<UserPhoto> localList = LocalStore.getUploadedPhotoList();
            localList.addAll((List<UserPhoto>) list);
            LocalStore.setUploadedPhotoList(gson.toJson(localList, type));
        }else{
            LocalStore.setUploadedPhotoList(flatobject);
        }
    }



    /**
     * Loads one module's cached list on a worker thread and hands it to listener on the main
     * thread. The result is whatever the matching LocalStore getter returns. For an unknown module
     * code it stays null, and eventDate matters only for MODULE_EVENTS.
     */
    public static void getFromStorage(@NonNull final int module,
                                      @NonNull final LocalStoreHelper.OnRetrievingCompleted listener,
                                      @Nullable final String eventDate
    ){
        new AsyncTask<List<?>, List<?>, List<?>>() {

            @Override
            protected List<?> doInBackground(List<?>... params){
                // Starts as null so that an unmatched module code passes null on to the listener.
                List<?> list=null;
                switch (module){
                    case MODULE_PLACE:
                        list = LocalStore.getPlaceList();
                        break;
                    case MODULE_NEWS:
                        list = LocalStore.getNewsList();
                        break;
                    case MODULE_EVENTS:
                        list = LocalStore.getEventList(eventDate);
                        break;
                    case MODULE_ONGOING_EVENTS:
                        list = LocalStore.getOngoingEventList();
                        break;
                    case MODULE_BESTOF_RECENT:
                        list = LocalStore.getBestOfRecentList();
                        break;
                    case MODULE_BESTOF_ALPHABETICAL:
                        list = LocalStore.getBestOfAlphabeticalList();
                        break;
                    case MODULE_FAVOURITE:
                        list = LocalStore.getFavouriteList();
                        break;
                    case MODULE_TODO:
                        list = LocalStore.getTodoList();
                        break;
                    case MODULE_SAVED_ARTICLE:
                        list = LocalStore.getSavedArticleList();
                        break;
                    case MODULE_SAVED_EVENT:
                        list = LocalStore.getSavedEventList();
                        break;
                    case MODULE_RATED_PLACE:
                        list = LocalStore.getRatedPlaceList();
                        break;
                    case MODULE_UPLOADED_PHOTO:
                        list = LocalStore.getUploadedPhotoList();
                        break;
                }
                return list;
            }
            @Override
            protected void onPostExecute(List<?> params){
                // onPostExecute runs on the main thread, so the listener may update views
                // directly. It receives a wildcard list and must cast it to the requested module's
                // element type itself.
                listener.onRetrieve(params);
            }
        }.execute();
    }

    /**
     * Callback for getFromStorage. retrievedList may be null for an unmatched module code, and its
     * element type depends on the module that was requested.
     */
    public interface OnRetrievingCompleted {
        /**
         * Called when retrieving data has been completed successfully.
         */
        void onRetrieve(List<?> retrievedList);
    }

    public interface OnStoringCompleted {
        /**
         * Called when storing data has been completed successfully.
         */
        void onStore(List<Place> retrievedList);
    }
}
