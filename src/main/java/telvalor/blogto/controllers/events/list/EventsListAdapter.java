/*
 * Turns a shared list of row models into RecyclerView rows: a date header, event cards, a section
 * title and a no-events placeholder. getItemViewType reads each row's type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the header and event rows. The adapter
 * keeps the selected date as a yyyy-MM-dd string. The header's picker writes that date and then
 * asks the listener to refresh, and the listener's loader reads it back through getDate. Event
 * cards request their image at a size computed once in the constructor.
 */
package telvalor.blogto.controllers.events.list;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.events.viewholders.EventItemViewHolder;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.models.Event;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list passed to the constructor, not a copy, so its owner can clear and refill it
     * and then notify the adapter.
     */
    private List<EventsListViewModel> mDataList = new ArrayList<>();
    private Context mContext;
    private RefreshEventsInterface mRefreshEventsListener;
    /**
     * Selected date in yyyy-MM-dd form; the loader reads it through getDate, so it must be set
     * before a refresh is asked for.
     */
    private String mEventDate;
    /**
     * Image size appended to every event image URL; it is set only in the constructor, so it stays
     * fixed for the adapter's life.
     */
    private Integer mWidth, mHeight;

    /**
     * Implemented by the owner of the list: refreshEvents reloads rows for the current date, and
     * onDateTapped reacts to a tap on the header row.
     */
    public interface RefreshEventsInterface {
        void refreshEvents();

        void onDateTapped();
    }

    public EventsListAdapter(@NonNull Context context, @NonNull List list, @NonNull String date, @NonNull RefreshEventsInterface listener) {
        mContext = context;
        mDataList = list;
        mEventDate = date;
        mRefreshEventsListener = listener;
        // The context is cast to Activity, so it must be one or the constructor throws
        // ClassCastException.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each of the four ViewTypes constants gets its own layout; the no-events row reuses the
        // bare section holder because it has nothing to bind.
        switch (viewType) {
            case EventsListViewModel.ViewTypes.HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_list_header, parent, false);
                viewHolder = new EventHeaderViewHolder(headerView);
                break;

            case EventsListViewModel.ViewTypes.EVENT_ITEM_VIEW:
                View eventItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_item, parent, false);
                viewHolder = new EventItemViewHolder(eventItemView, mContext);
                break;

            case EventsListViewModel.ViewTypes.SECTION_TITLE_VIEW:
                View eventSectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_section_header, parent, false);
                viewHolder = new EventSectionViewHolder(eventSectionView);
                break;

            case EventsListViewModel.ViewTypes.NO_EVENTS:
                View noEventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_events, parent, false);
                viewHolder = new EventSectionViewHolder(noEventView);
                break;
        }

        return viewHolder;
    }

    public class EventHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mDate;
        private TextView mSelectDate;
        private View mView;

        public EventHeaderViewHolder(View itemView) {

            super(itemView);
            mView = itemView;
            mDate = (TextView) itemView.findViewById(R.id.tvDate);
            mSelectDate = (TextView) itemView.findViewById(R.id.tvSelectDate);
            // Only the select-date label opens this holder's picker; a tap elsewhere on the row
            // goes through the listener set in configureEventHeaderViewHolder.
            mSelectDate.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.tvSelectDate:
                    openDatePickerDialog();
                    break;
            }
        }

        private void openDatePickerDialog() {
            // The picker opens on today's date, not on mEventDate.
            final Calendar calendar = Calendar.getInstance();  //Get Instance
            int day = calendar.get(Calendar.DAY_OF_MONTH); //Current Day
            int month = calendar.get(Calendar.MONTH); //Current Month
            int year = calendar.get(Calendar.YEAR); //Current Year

            DatePickerDialog datePickerDialog =new DatePickerDialog(mContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The update runs only while the picker view is on screen, so a callback that
                    // arrives after it is gone changes nothing.
                    if (view.isShown()) {
                        calendar.set(Calendar.YEAR, year);
                        // monthOfYear is zero-based like Calendar.MONTH, so it goes in unchanged;
                        // the MM pattern prints it one-based.
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String date = df.format(calendar.getTime());
                        // The date is stored before refreshEvents because the reload reads it back
                        // through getDate.
                        setDate(date);
                        mRefreshEventsListener.refreshEvents();
                    }
                }
            }, year, month, day);
            datePickerDialog.show();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Section-title and no-events rows have static layouts, so only header and event rows are
        // bound.
        switch (holder.getItemViewType()) {
            case EventsListViewModel.ViewTypes.HEADER_VIEW:
                EventHeaderViewHolder eventHeaderViewHolder = (EventHeaderViewHolder) holder;
                configureEventHeaderViewHolder(eventHeaderViewHolder, position);
                break;
            case EventsListViewModel.ViewTypes.EVENT_ITEM_VIEW:
                EventItemViewHolder eventItemViewHolder = (EventItemViewHolder) holder;
                configureEventViewHolder(eventItemViewHolder, position);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {

        // The returned int is one of the ViewTypes constants and is what onCreateViewHolder
        // receives as viewType.
        return mDataList.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public String getDate() {
        return mEventDate;
    }

    public void setDate(String date) {
        mEventDate = date;
    }

    private void configureEventHeaderViewHolder(EventHeaderViewHolder eventHeaderViewHolder, int position) {
        // mEventDate is kept as yyyy-MM-dd, the second pattern given, and is shown in the long
        // weekday pattern.
        eventHeaderViewHolder.mDate.setText(DateFormatHelper.getFormattedDate(mEventDate, "EEEE, MMMM d, yyyy", "yyyy-MM-dd"));
        // The listener is set on every bind; a tap on the header row lets the owner open its own
        // picker.
        eventHeaderViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshEventsListener.onDateTapped();
            }
        });
    }

    public class EventSectionViewHolder extends RecyclerView.ViewHolder {

        public EventSectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void configureEventViewHolder(EventItemViewHolder eventItemViewHolder, int position) {
        // Only EVENT_ITEM_VIEW rows reach here, and the data factory builds those with an Event
        // payload, so the cast holds.
        final Event event = (Event) mDataList.get(position).getObject();
        setMainImageWithCalculatedDimensions(eventItemViewHolder, event);
        eventItemViewHolder.mTitle.setText(event.getTitle());

        // Venue and time are made visible on each bind, and the top-pick badge is shown or hidden
        // both ways, so a recycled holder keeps nothing from its previous row.
        eventItemViewHolder.mVenue.setVisibility(View.VISIBLE);
        eventItemViewHolder.mVenue.setText(event.getVenueName());

        eventItemViewHolder.mTime.setVisibility(View.VISIBLE);
        eventItemViewHolder.mTime.setText(event.getStartTime() + " - " + event.getEndTime());

        eventItemViewHolder.mTopPick.setVisibility(event.getIsTopPick() ? View.VISIBLE : View.GONE);

        // A new listener per bind captures this row's event, so a recycled holder opens the event
        // it now shows.
        eventItemViewHolder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDetailFlowController.launchEventDetailActivity(mContext, event);
            }
        });
    }

    private void setMainImageWithCalculatedDimensions(EventItemViewHolder holder, Event event) {
        // An empty URL shows the bundled placeholder image and makes no image request.
        if (!(event.getImageUrl().isEmpty())) {
            ViewUtils.loadImage(mContext, getImageURLWithDimen(event.getImageUrl()), holder.mImage);
        } else {
            holder.mImage.setImageResource(R.drawable.event_noimage);
        }
    }

    private String getImageURLWithDimen(String imageUrl) {
        // With mWidth 600 and mHeight 400, a URL ending img.jpg becomes
        // img.jpg?width=600&height=400.
        return imageUrl + "?width=" + mWidth + "&height=" + mHeight;
    }
}
