/*
 * Builds the row models for the events list from a service call and hands them to a listener.
 * initiateDataProvider stores the context, listener and date in static fields, starts a fresh row
 * list and requests events for that date. A success appends a header row, then one row per event
 * or a single no-events row, and delivers the list. fetchEventListData does the same build, then
 * either calls loadOngoingEvents for today's date or appends stored ongoing events under a section
 * title and delivers the same, now longer, list.
 */
package telvalor.blogto.controllers.events.list;

import android.content.Context;

import telvalor.blogto.models.Event;
import telvalor.blogto.services.EventListingServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.services.storage.LocalStoreHelper;
import telvalor.blogto.utilities.DateFormatHelper;

import java.util.ArrayList;
import java.util.List;

public class EventsListViewDataFactory {
    /**
     * State is static and overwritten on each call. loadOngoingEvents' callbacks drop the answer of
     * an earlier request, whose list is no longer the newest.
     */
    private static Context mContext;
    private static OnEventListDataBuilderListener mListener;
    private static List<EventsListViewModel> list;
    private static String mDate;

    public interface OnEventListDataBuilderListener {
        void onFetchEventsListDataSuccess(List<EventsListViewModel> dataObjects);

        void onFetchDataFailure(String msg);
    }

    public static void initiateDataProvider(Context context,
                                            OnEventListDataBuilderListener listener, String date, boolean isMainLoad, boolean isOnLoadMore) {
        mContext = context;
        mListener = listener;
        // The new list object is what later lets callbacks tell whether their request is still the
        // newest.
        list = new ArrayList<>();
        mDate = date;
        loadOngoingEvents(isMainLoad, isOnLoadMore);
    }

    private static void fetchEventListData(final boolean isMainLoad, final boolean isOnLoadMore) {

        EventListingServices.getEventLists(mContext, new EventListingServices.EventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<Event> objList, String nextPageUrl) {
                list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.HEADER_VIEW, true));
                if (objList.size() > 0) {
                    for (int i = 0; i < objList.size(); i++) {
                        list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.EVENT_ITEM_VIEW, objList.get(i)));
                    }
                } else {
                    list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.NO_EVENTS, null));
                }
                mListener.onFetchEventsListDataSuccess(list);
                // For today's date the rows are requested again through loadOngoingEvents. For
                // another date, stored ongoing events are appended only when local storage has
                // them, and the listener then receives the list a second time.
                if (mDate.equals(DateFormatHelper.getTodaysDate())) {
                    loadOngoingEvents(isMainLoad, isOnLoadMore);
                } else {
                    if (LocalStore.ongoingEventListExists()) {
                        LocalStoreHelper.getFromStorage(LocalStoreHelper.MODULE_ONGOING_EVENTS, new LocalStoreHelper.OnRetrievingCompleted() {
                            @Override
                            public void onRetrieve(List<?> responseList) {
                                // The stored list is cast to List<Event> unchecked, so
                                // addOngoingEvents relies on every element being an Event.
                                addOngoingEvents((List<Event>) responseList);
                            }
                        }, null);
                    }
                }
            }

            @Override
            public void requestErrorResponse(String msg) {
                mListener.onFetchDataFailure(msg);
            }
        }, mDate, isMainLoad, isOnLoadMore);

    }

    private static void loadOngoingEvents(final boolean isMainLoad, final boolean isOnLoadMore) {

        // Captured before the request so both callbacks can compare it by reference with the
        // current static list.
        final List<EventsListViewModel> rows = list;
        EventListingServices.getEventLists(mContext, new EventListingServices.EventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<Event> objList, String nextPageUrl) {
                if (rows != list) {
                    return;
                }
                list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.HEADER_VIEW, true));
                // Three events give four rows, the header then three items; no events give two
                // rows, the header then NO_EVENTS.
                if (objList.size() > 0) {
                    for (int i = 0; i < objList.size(); i++) {
                        list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.EVENT_ITEM_VIEW, objList.get(i)));
                    }
                } else {
                    list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.NO_EVENTS, null));
                }
                mListener.onFetchEventsListDataSuccess(list);

            }

            @Override
            public void requestErrorResponse(String msg) {
                if (rows != list) {
                    return;
                }
                mListener.onFetchDataFailure(msg);
            }
        }, mDate, isMainLoad, isOnLoadMore);

    }

    private static void addOngoingEvents(List<Event> dataList) {
        if (dataList.size() > 0) {
            // The section title is added only when there are ongoing events, but the listener is
            // called either way.
            list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.SECTION_TITLE_VIEW, null));
            for (int i = 0; i < dataList.size(); i++) {
                list.add(new EventsListViewModel(EventsListViewModel.ViewTypes.EVENT_ITEM_VIEW, dataList.get(i)));
            }
        }
        mListener.onFetchEventsListDataSuccess(list);
    }

}
