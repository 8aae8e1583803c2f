/*
 * Builds the ordered row list for a place detail screen in stages, from a chain of asynchronous
 * service calls. initiateDataProvider resets the shared static state and starts the chain: fetch
 * the place, then add header, rating, article and comments rows. When online, it goes on to fetch
 * the Facebook comment count, the venue's upcoming events (event mode only), nearby places with
 * best-of rows and, for a logged-in Facebook user, the favourite, to-do and rating state. Each
 * step appends rows to the one shared list or replaces rows in it, then hands that same list to
 * the listener, so the screen can redraw after every stage. Each callback starts its successor, so
 * the steps run strictly in order.
 */
package telvalor.blogto.controllers.places.detail;

import android.content.Context;

import com.facebook.AccessToken;

import telvalor.blogto.R;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserRated;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.EventListingServices;
import telvalor.blogto.services.FacebookCommentCountServices;
import telvalor.blogto.services.PlacesListingServices;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailViewDataFactory {
    private final static String TAG = PlaceDetailViewDataFactory.class.getSimpleName();

    /**
     * All state is static, so the factory builds one place detail at a time. Every callback in the
     * chain reads and writes these fields rather than its own copy, so a callback whose load a
     * newer one has replaced (its list is no longer the current one) does nothing.
     */
    private static Context mContext;
    private static Place mPlace;
    private static OnPlaceDetailDataBuilderListener mListener;
    private static List<PlaceDetailViewModel> list;

    /**
     * Number of related places shown in a sub-category or category section before the browse-more
     * row; the current place does not use up one of these slots when a spare result exists.
     */
    private static int SUB_ITEM_COUNT = 2;
    /**
     * Set per load: true puts the venue's upcoming events before the nearby places, false goes
     * straight to nearby places.
     */
    private static boolean mEventInfo;

    // -----------------------------------------------------------------------------------------------------
    // Main Logic
    // -----------------------------------------------------------------------------------------------------
    public static void initiateDataProvider (Context context, Place place, OnPlaceDetailDataBuilderListener listener
            , boolean isEventInfo) {
        mContext = context;
        mPlace = place;
        mListener = listener;
        mEventInfo = isEventInfo;
        // A new list object, not a cleared old one, is what lets callbacks of an earlier load see
        // that their list is no longer current; clearing would let them keep writing into this
        // load.
        list = new ArrayList<PlaceDetailViewModel> ();
        fetchPlaceDetailData();
    }

    private static void fetchPlaceDetailData () {
        // The guards below use != to compare identity, so two loads whose lists hold equal rows
        // still count as different.
        final List<PlaceDetailViewModel> load = list;
        // Here mPlace is the caller's place, used only for its id; the response replaces it with
        // the fetched record.
        PlacesListingServices.getPlace(mContext, new PlacesListingServices.PlaceAPI() {
            @Override
            public void requestPlaceSuccessResponse(Place place) {
                if (load != list) return;
                mPlace = place;
                // This order fixes the positions later callbacks overwrite: header at 0, rating at
                // 1, article at 2, comments at 3. Adding a row before these or reordering them
                // would break the list.set calls further down.
                setupListWithHeaderItem ();
                setupListWithReviewItem ();
                setupListWithArticle ();
                setupListWithComments ();
                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);

                // Without a connection the chain ends here, and the list keeps only these four
                // rows.
                if (ConnectivityUtil.hasValidConnection(mContext)) {
                    fetchFacebookCommentsCount ();
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                // A failed place fetch reports the error and ends the chain with no rows added.
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mPlace.getId());
    }

    // -----------------------------------------------------------------------------------------------------
    // Internal Logic
    // -----------------------------------------------------------------------------------------------------
    private static void setupListWithHeaderItem () {
        list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.HEADER_VIEW
                , PlaceDetailViewModel.SectionTypes.HEADER_SECTION, mPlace));
    }

    private static void setupListWithReviewItem () {
        list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.RATING_REVIEW_VIEW
                , PlaceDetailViewModel.SectionTypes.RATING_SECTION, mPlace));
    }

    private static void setupListWithArticle () {
        list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.ARTICLE_VIEW
                , PlaceDetailViewModel.SectionTypes.ARTICLE_SECTION, mPlace));
    }

    private static void setupListWithComments () {
        // Clears any count the place carries, so the comments row has none until
        // fetchFacebookCommentsCount replaces it at index 3.
        mPlace.setFacebookCount(null);
        list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.COMMENTS_VIEW
                , PlaceDetailViewModel.SectionTypes.COMMENTS_SECTION, mPlace));
    }

    private static void setupListWithBestOfItems () {
        // Adds nothing when there are no best-of appearances; otherwise adds one title row plus
        // one row per appearance, e.g. 3 appearances give 4 rows.
        if (mPlace.getBestOfAppearances().size() > 0) {
            // The count picks the plural form and is also the format argument, so 1 and 3
            // appearances can get different wording.
            String title = mContext.getResources().getQuantityString(R.plurals.detail_best_of_title
                    , mPlace.getBestOfAppearances().size(), mPlace.getBestOfAppearances().size());
            list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW
                    , PlaceDetailViewModel.SectionTypes.BEST_OF_APPEARANCE_SECTION, title));

            for (int i = 0; i < mPlace.getBestOfAppearances().size(); i++) {
                list.add (new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW
                        , PlaceDetailViewModel.SectionTypes.BEST_OF_APPEARANCE_SECTION, mPlace.getBestOfAppearances().get(i)));
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    // External Logic - Extra Items
    // -----------------------------------------------------------------------------------------------------
    private static void fetchFacebookCommentsCount () {
        final List<PlaceDetailViewModel> load = list;
        // The count is looked up by the place's share URL, taken from the record that the place
        // fetch stored in mPlace.
        FacebookCommentCountServices.getCount(mContext, mPlace.getShareUrl(),
                new FacebookCommentCountServices.FacebookCommentCountAPI() {
            @Override
            public void success(String count) {
                if (load != list) return;
                mPlace.setFacebookCount(count);
                // Index 3 is the comments row from setupListWithComments; it is rebuilt around the
                // place, which now holds the count.
                list.set(3, new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.COMMENTS_VIEW
                        , PlaceDetailViewModel.SectionTypes.COMMENTS_SECTION, mPlace));
                mListener.onFetchPlaceDetailCommentSuccess(mPlace, list);

                // The next step runs whether or not the count arrived; only the success path
                // notifies the listener.
                if (mEventInfo) {
                    fetchPlaceEventListing (); // Venue upcoming events
                } else {
                    fetchNearbyPlaceData ();
                }
            }

            @Override
            public void failure() {
                if (load != list) return;
                // Keeps the comments row without a count.
                mPlace.setFacebookCount(null);

                if (mEventInfo) {
                    fetchPlaceEventListing (); // Venue upcoming events
                } else {
                    fetchNearbyPlaceData ();
                }
            }
        });
    }

    private static void fetchNearbyPlaceData () {
        final List<PlaceDetailViewModel> load = list;
        PlacesListingServices.getNearbyPlacesList(mContext, new PlacesListingServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array, String nextUrl) {
                if (load != list) return;
                // Try to add best of item if applicable
                setupListWithBestOfItems ();

                // Attempt to update UI
                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);

                // Nearby Places
                list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW
                        , PlaceDetailViewModel.SectionTypes.NEARBY_SECTION
                        , mContext.getResources().getString(R.string.detail_nearby_title)));

                // Starts at 1, so the first returned place is never shown; with 0 or 1 results
                // only the nearby title row is added.
                for (int i = 1; i < array.size(); i++) {
                    list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW
                            , PlaceDetailViewModel.SectionTypes.NEARBY_SECTION, array.get(i)));
                }

                // User-specific state is fetched only when a Facebook access token exists;
                // otherwise the nearby rows are the last change and are announced here.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    fetchUserFavourite ();
                } else {
                    mListener.onFetchPlaceDetailDataSuccess(mPlace, list);
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mPlace, null, false);
    }

    private static void fetchPlaceEventListing () {
        final List<PlaceDetailViewModel> load = list;
        EventListingServices.getUpcomingEventsAtSameVenue(new EventListingServices.EventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<Event> array, String nextUrl) {
                if (load != list) return;
                // With no events, not even the title row is added, so the section is absent rather
                // than empty; the listener is notified either way.
                if (array.size() != 0) {
                    list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW
                            , PlaceDetailViewModel.SectionTypes.UPCOMING_EVENTS_SECTION
                            , mContext.getResources().getString(R.string.detail_upcoming_events_venue)));

                    for (int i = 0; i < array.size(); i++) {
                        list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW
                                , PlaceDetailViewModel.SectionTypes.UPCOMING_EVENTS_SECTION
                                , array.get(i)));
                    }
                }

                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);
                // Nearby places follow the events on both the success and error paths, so a failed
                // event lookup still fills the rest of the list.
                fetchNearbyPlaceData ();
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                // The failure is reported, but the chain continues.
                mListener.onFetchDataFailure(errorResponse);
                fetchNearbyPlaceData ();
            }
        }, mPlace.getId());
    }

    // -----------------------------------------------------------------------------------------------------
    // External Logic - User Favourite Places/ToDo Places/Rating of the place
    // -----------------------------------------------------------------------------------------------------
    private static void fetchUserFavourite () {
        final List<PlaceDetailViewModel> load = list;
        // The favourite, to-do and rating lookups run one after another; each error path still
        // starts the next lookup, so one failing list does not stop the rest.
        AccountServices.getFavouritePlaceLists(mContext, new AccountServices.FavouriteListAPI () {
            @Override
            public void requestListSuccessResponse(List<UserFavourite> array, String nextUrl) {
                if (load != list) return;
                for (int i = 0; i < array.size(); i++) {
                    UserFavourite favourite = array.get(i);
                    Place listing = favourite.getListing();
                    // Stops at the first favourite whose listing id matches; with no match the
                    // header row stays as built.
                    if (listing.getId() == mPlace.getId()) {
                        mPlace.setUserIsFavourite(true);
                        // Index 0 is the header row from setupListWithHeaderItem; the favourite
                        // and to-do steps both rebuild it, so a place can end up with both flags
                        // set.
                        list.set(0, new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.HEADER_VIEW
                                , PlaceDetailViewModel.SectionTypes.HEADER_SECTION, mPlace));
                        break;
                    }
                }

                // No listener call here: the header change is first delivered with the rating
                // result.
                fetchUserToDo ();
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                fetchUserToDo ();
            }
        }, null, false);
    }

    private static void fetchUserToDo () {
        final List<PlaceDetailViewModel> load = list;
        AccountServices.getToDoLists(mContext, new AccountServices.ToDoListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserToDo> array, String nextUrl) {
                if (load != list) return;
                for (int i = 0; i < array.size(); i++) {
                    UserToDo toDo = array.get(i);
                    Place listing = toDo.getListing();
                    if (listing.getId() == mPlace.getId()) {
                        mPlace.setUserIsToDo(true);
                        list.set(0, new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.HEADER_VIEW
                                , PlaceDetailViewModel.SectionTypes.HEADER_SECTION, mPlace));
                        break;
                    }
                }

                fetchUserRatings ();
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                fetchUserRatings ();
            }
        }, null, true);
    }

    private static void fetchUserRatings () {
        final List<PlaceDetailViewModel> load = list;
        AccountServices.getRatedPlaceLists(mContext, new AccountServices.RatedListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserRated> array, String nextUrl) {
                if (load != list) return;
                for (int i = 0; i < array.size(); i++) {
                    UserRated userRated = array.get(i);
                    Place listing = userRated.getListing();
                    if (listing.getId() == mPlace.getId()) {
                        mPlace.setUserRating(userRated.getRating());
                        // Index 1 is the rating row from setupListWithReviewItem.
                        list.set(1, new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.RATING_REVIEW_VIEW
                                , PlaceDetailViewModel.SectionTypes.RATING_SECTION, mPlace));
                        break;
                    }
                }

                // Final step of the chain for a logged-in user; this call also carries the header
                // changes from the favourite and to-do steps.
                mListener.onFetchPlaceDetailRatingDataSuccess(mPlace, list);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                // A failed rating lookup still announces the list through the general callback, so
                // the favourite and to-do header changes reach the listener.
                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);
            }
        }, null, false);
    }

    // -----------------------------------------------------------------------------------------------------
    // External Logic - More Places/Browse More
    //  - Sub-Category/Category
    // -----------------------------------------------------------------------------------------------------
    private static void fetchSubCategoryPlaceData () {
        final List<PlaceDetailViewModel> load = list;
        PlacesListingServices.getSubCategoryPlacesList(mContext, new PlacesListingServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array, String nextUrl) {
                if (load != list) return;
                // More of place
                list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW
                        , PlaceDetailViewModel.SectionTypes.SUB_TYPE_SECTION
                        , mPlace.getSubType().getName() + " in " + mPlace.getDefaultNeighborhood().getName()));

                int totalCount = 0;
                // Two or more results cap the section at SUB_ITEM_COUNT; 0 or 1 results use the
                // result count as it is.
                if (array.size() > 1) {
                    totalCount = SUB_ITEM_COUNT;
                } else {
                    totalCount = array.size();
                }

                // The current place is skipped by raising the bound by one when a spare result
                // exists. Example with SUB_ITEM_COUNT 2, 5 results and the place at index 0: at
                // i=0 the ids match, the bound becomes 3 and the place is skipped, then i=1 and
                // i=2 are added. With 2 results and the place at index 1, 3 > 2, so the place is
                // added.
                for (int i = 0; i < totalCount; i++) {
                    if (mPlace.getId() == array.get(i).getId()
                            && totalCount + 1 <= array.size()) {
                        totalCount += 1;
                        continue;
                    } else {
                        list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW
                                , PlaceDetailViewModel.SectionTypes.SUB_TYPE_SECTION, array.get(i)));
                    }
                }

                // Browse more button
                list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.LOAD_MORE_VIEW
                        , PlaceDetailViewModel.SectionTypes.SUB_TYPE_SECTION
                        , String.format(mContext.getResources().getString(R.string.detail_more_sub_category_title)
                                ,mPlace.getSubType().getName())));

                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);

                // When online, the category section follows the sub-category one.
                if (ConnectivityUtil.hasValidConnection(mContext)) {
                    fetchCategoryPlaceData ();
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mPlace, null, false, false);
    }

    private static void fetchCategoryPlaceData () {
        final List<PlaceDetailViewModel> load = list;
        PlacesListingServices.getCategoryPlacesList(mContext, new PlacesListingServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array, String nextUrl) {
                if (load != list) return;
                // More of place
                list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SECTION_TITLE_VIEW
                        , PlaceDetailViewModel.SectionTypes.TYPE_SECTION
                        , mPlace.getType().getName() + " in " + mPlace.getDefaultNeighborhood().getName()));

                // Same selection as the sub-category section, using the place's type instead of
                // its sub-type.
                int totalCount = 0;
                if (array.size() > 1) {
                    totalCount = SUB_ITEM_COUNT;
                } else {
                    totalCount = array.size();
                }

                for (int i = 0; i < totalCount; i++) {
                    if (mPlace.getId() == array.get(i).getId()
                            && totalCount + 1 <= array.size()) {
                        totalCount += 1;
                        continue;
                    } else {
                        list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.SUB_ITEM_VIEW
                                , PlaceDetailViewModel.SectionTypes.TYPE_SECTION, array.get(i)));
                    }
                }

                // Browse more button
                list.add(new PlaceDetailViewModel(PlaceDetailViewModel.ViewTypes.LOAD_MORE_VIEW
                        , PlaceDetailViewModel.SectionTypes.TYPE_SECTION
                        , String.format(mContext.getResources().getString(R.string.detail_more_category_title)
                                ,mPlace.getType().getName())));

                // Last step of this branch; no further fetch follows.
                mListener.onFetchPlaceDetailDataSuccess(mPlace, list);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                if (load != list) return;
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mPlace, null, false);
    }

    // -----------------------------------------------------------------------------------------------------
    // Listener
    // -----------------------------------------------------------------------------------------------------
    public interface OnPlaceDetailDataBuilderListener {
        /**
         * Called after most stages, possibly several times per load, each time with the same list
         * object.
         */
        void onFetchPlaceDetailDataSuccess (Place place, List<PlaceDetailViewModel> list);
        /**
         * Fired when the rating lookup succeeds, which ends the chain for a logged-in user.
         */
        void onFetchPlaceDetailRatingDataSuccess (Place place, List<PlaceDetailViewModel> list);
        /**
         * Fired only when the Facebook comment count arrives; index 3 then holds the rebuilt
         * comments row.
         */
        void onFetchPlaceDetailCommentSuccess (Place place, List<PlaceDetailViewModel> list);
        /**
         * Receives the service's error text; after a failed event lookup the load continues, so
         * success callbacks can follow this one.
         */
        void onFetchDataFailure (String message);
    }
}
