/*
 * Fetches an event by id and turns it into adapter rows: a header, date rows and the description
 * row, which go to the listener. Then, when a connection is available, it fetches featured
 * upcoming events and appends a section title and those events to the same list before notifying
 * again. initiateDataProvider starts the work, and everything after it runs in service callbacks.
 */
package telvalor.blogto.controllers.events.detail;

import android.content.Context;

import telvalor.blogto.R;
import telvalor.blogto.models.Event;
import telvalor.blogto.services.EventListingServices;
import telvalor.blogto.utilities.ConnectivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the row list for the event detail screen. All state is static, so a new
 * initiateDataProvider call replaces the context, listener and list used by callbacks still
 * pending; those callbacks drop an answer that is not for the newest request.
 */
public class EventDetailViewDataFactory {

    private static Context mContext;
    private static Event mEvent;
    private static OnEventDetailDataBuilderListener mListener;
    /**
     * The same instance reaches the listener on both notifications; the second time it has grown
     * by the featured rows.
     */
    private static List<EventDetailViewModel> list;

    public interface OnEventDetailDataBuilderListener {
        void onFetchEventDetailDataSuccess(Event mEvent, List<EventDetailViewModel> list);

        void onFetchDataFailure(String errorString);
    }

    public static void initiateDataProvider(Context context, Event event, OnEventDetailDataBuilderListener listener) {
        mContext = context;
        mEvent = event;
        mListener = listener;
        list = new ArrayList<>();
        fetchEventDetailData();
    }

    private static void fetchEventDetailData() {
        EventListingServices.getEvent(mContext, new EventListingServices.EventAPI() {
            @Override
            public void requestEventSuccessResponse(Event event) {
                // An earlier request's answer: another event, or one more after this list is filled.
                if (!list.isEmpty() || !event.getId().equals(mEvent.getId())) {
                    return;
                }
                // The fetched event replaces the one passed in, so the listener and the
                // featured-event filter use the fuller data.
                mEvent = event;
                list.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.EVENT_HEADER, event));
                List<Event.TimePeriod> timePeriods = event.getTimePeriods();
                for (int i = 0; i < timePeriods.size(); i++) {
                    // Indices 0 to 3 pass, so at most four date rows: with 6 periods, rows for
                    // periods 0, 1, 2 and 3 are added.
                    if (i <= 3) {
                        list.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.EVENT_DATE_ITEM, timePeriods.get(i)));
                    }
                }
                //add multi-date listing here
                list.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.EVENT_DETAIL_HEADER_PART2, event));
                mListener.onFetchEventDetailDataSuccess(mEvent, list);
                // Featured events are fetched only after the first notification, so the screen can
                // show the event without waiting for them.
                if (ConnectivityUtil.hasValidConnection(mContext)) {
                    getFeaturedEvents();
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                // Errors from the event fetch reach the listener; featured-event errors below are
                // ignored.
                mListener.onFetchDataFailure(errorResponse);
            }
        }, mEvent.getId());
    }

    private static void getFeaturedEvents() {
        final List<EventDetailViewModel> rows = list;
        // Header, four dates and description give 6 rows. Once featured rows are appended the size
        // exceeds 6, so a second answer is dropped.
        final int eventRows = rows.size();
        EventListingServices.getFeaturedUpcomingEventsforEventDetail(mContext, new EventListingServices.EventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<Event> array, String nextUrl) {
                // An answer after a newer request started, or after the featured rows were added.
                if (rows != list || rows.size() != eventRows) {
                    return;
                }
                // An empty answer adds no title row and sends no second notification.
                if (!array.isEmpty()) {
                    list.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.SECTION_TITLE_VIEW, mContext.getString(R.string.featured_upcoming_events)));
                    for (int i = 0; i < array.size(); i++) {
                        // The current event is skipped, so if it is the only featured event, the
                        // title row is added with nothing under it.
                        if (!mEvent.getId().equals(array.get(i).getId())) {
                            list.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.EVENT_SUB_ITEM, array.get(i)));
                        }
                    }
                    mListener.onFetchEventDetailDataSuccess(mEvent, list);
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, false,false);
    }
}
