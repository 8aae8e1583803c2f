/*
 * Builds the row models for one page of a paged places list. initiateDataProvider resets the
 * shared state and starts a fetch from PlacesListingServices for the given page URL. The success
 * callback turns the returned places into a header row on the first page, one item row per place
 * and a trailing load-more row. It then hands the rows, the raw places and the next page URL to
 * the listener.
 */
package telvalor.blogto.controllers.places.list;

import android.content.Context;

import telvalor.blogto.models.Place;
import telvalor.blogto.services.PlacesListingServices;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static. Each initiateDataProvider call replaces the context, listener and both
 * lists, and only the newest call's response reaches its listener.
 */
public class PlaceListViewDataFactory {

    private static List<PlaceListViewModel> list;
    private static List<Place> rawList;
    /**
     * Null means the first page is being fetched; after each success it holds the server's
     * next-page URL.
     */
    private static String mNextUrl;

    private static Context mContext;
    private static OnPlaceListDataBuilderListener mListener;

    public static void initiateDataProvider(Context context, OnPlaceListDataBuilderListener listener, String nextUrl, boolean isRefreshing, boolean isMainList){
        mContext = context;
        mListener = listener;
        // Fresh lists on each call, so the listener receives only the rows of the page just
        // fetched, not earlier pages.
        list = new ArrayList<>();
        rawList = new ArrayList<>();
        mNextUrl = nextUrl;
        fetchPlaceListData(isRefreshing,isMainList);
    }

    private static void fetchPlaceListData(boolean isRefreshing, boolean isMainList){
        // A response to this fetch after a newer call has replaced mListener is dropped, so it
        // cannot mix its rows into the newer call's lists.
        final OnPlaceListDataBuilderListener listener = mListener;

        PlacesListingServices.getPlacesLists(mContext,new PlacesListingServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array, String nextPageUrl) {
                if (listener != mListener) {
                    return;
                }

                rawList.addAll(array);

                // Header only on the first page
                if(mNextUrl == null) {
                    // The header row carries no object. For example, a first page (nextUrl null)
                    // with two places yields four rows: header, item, item, load-more.
                    list.add(new PlaceListViewModel(PlaceListViewModel.ViewTypes.HEADER_VIEW, PlaceListViewModel.SectionTypes.HEADER_SECTION, null));
                }

                for (int i = 0; i < array.size(); i++) {
                    list.add(new PlaceListViewModel(PlaceListViewModel.ViewTypes.PLACE_ITEM_VIEW, PlaceListViewModel.SectionTypes.PLACE_ITEM_SECTION, array.get(i)));
                }


                // The load-more row is appended even when the page is empty or nextPageUrl is
                // null.
                list.add(new PlaceListViewModel(PlaceListViewModel.ViewTypes.LOAD_MORE_VIEW, PlaceListViewModel.SectionTypes.LOAD_MORE_SECTION,null));
                mNextUrl = nextPageUrl;

                mListener.onFetchPlaceListDataSuccess(mNextUrl,list,rawList);

            }

            @Override
            public void requestErrorResponse(String errorResponse) {

                if (listener == mListener) {
                    mListener.onFetchDataFailure(errorResponse);
                }

            }

        }, mNextUrl, isRefreshing, isMainList);
    }

    public interface OnPlaceListDataBuilderListener {

        void onFetchPlaceListDataSuccess(String nextPageUrl, List<PlaceListViewModel> dataList, List<Place> rawDataList);

        void onFetchDataFailure(String errorMessage);

    }
}
