/*
 * Feeds a RecyclerView on the event detail screen from a list of EventDetailViewModel rows. Each
 * row's view type picks the layout, the holder class and the configure method, and that method
 * casts the row's object and fills the views. Apart from the rows, the adapter keeps mEvent, set
 * through setEventDetails, which the description row, the all-dates screen and calendar entries
 * read. A tap on a date row stores its TimePeriod in mTimePeriod. On Android M and later it then
 * passes the adapter to EventDetailActivity.setupCalendarRunTimePermission, and addToCalendar
 * builds the calendar intent from mTimePeriod and mEvent. Taps elsewhere start maps, sharing,
 * login, bookmarking or other detail screens.
 */
package telvalor.blogto.controllers.events.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.events.viewholders.EventItemViewHolder;
import telvalor.blogto.controllers.webview.CustomWebViewClient;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.Event.TimePeriod;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.DistanceCalculator;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.ViewUtils;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an Activity: the constructor, the image-size helpers, sharing and the calendar
     * permission step all cast it.
     */
    private Context mContext;
    private List<EventDetailViewModel> mDataList = new ArrayList<>();
    /**
     * Width and height are computed once here and appended to every image URL, so all rows request
     * images at one size.
     */
    private Integer mWidth;
    private Integer mHeight;
    /**
     * Stays null until setEventDetails is called; the description row, the all-dates tap and
     * addToCalendar dereference it.
     */
    private Event mEvent;
    /**
     * Holds the period of the date row tapped last; addToCalendar reads it, so a later tap
     * replaces what gets added.
     */
    private TimePeriod mTimePeriod;

    /**
     * The list is kept as given, not copied, so rows the caller appends show after a notify. The
     * raw List type means each element must be an EventDetailViewModel, or getItemViewType fails
     * with a ClassCastException.
     */
    public EventDetailAdapter(@NonNull Context context, @NonNull List data) {
        this.mContext = context;
        this.mDataList = data;
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Only the five ViewTypes constants get a holder; any other value returns null.
        switch (viewType) {
            case EventDetailViewModel.ViewTypes.EVENT_HEADER:
                //event header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_header, parent, false);
                holder = new EventHeaderViewHolder(view);
                break;
            case EventDetailViewModel.ViewTypes.SECTION_TITLE_VIEW:
                //section title
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_detail_section_header, parent, false);
                holder = new SectionTitleViewHolder(view);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_DATE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_date_item, parent, false);
                holder = new EventDateViewHolder(view);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_SUB_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_item, parent, false);
                holder = new EventItemViewHolder(view, mContext);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_DETAIL_HEADER_PART2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_header_section2, parent, false);
                holder = new EventDetailHeader2ViewHolder(view);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one getItemViewType gave for its row, so each cast matches
        // the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case EventDetailViewModel.ViewTypes.EVENT_HEADER:
                EventHeaderViewHolder eventHeaderViewHolder = (EventHeaderViewHolder) holder;
                configureEventHeaderViewHolder(eventHeaderViewHolder, position);
                break;
            case EventDetailViewModel.ViewTypes.SECTION_TITLE_VIEW:
                SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder) holder;
                configureSectionTitleViewHolder(sectionTitleViewHolder, position);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_DATE_ITEM:
                EventDateViewHolder eventDateViewHolder = (EventDateViewHolder) holder;
                configureEventDateViewHolder(eventDateViewHolder, position);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_SUB_ITEM:
                EventItemViewHolder eventSubItemViewHolder = (EventItemViewHolder) holder;
                configureEventSubItemViewHolder(eventSubItemViewHolder, position);
                break;
            case EventDetailViewModel.ViewTypes.EVENT_DETAIL_HEADER_PART2:
                EventDetailHeader2ViewHolder eventDetailHeader2ViewHolder = (EventDetailHeader2ViewHolder) holder;
                configureMultiDayEventHeader2ViewHolder(eventDetailHeader2ViewHolder, position);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the row's stored type lets RecyclerView reuse a holder only for rows of the same
        // kind.
        return mDataList.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class EventHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mVenue;
        private TextView mDistance;
        private TextView mAddress;
        private ImageView mTopPick;
        private RelativeLayout mTitleHolder;
        private FloatingActionButton mBookmark;
        private FloatingActionButton mShare;
        private ImageView mEventImage;

        public EventHeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mVenue = (TextView) itemView.findViewById(R.id.tvVenue);
            mDistance = (TextView) itemView.findViewById(R.id.tvDistance);
            mAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            mTopPick = (ImageView) itemView.findViewById(R.id.ivTopPick);
            mTitleHolder = (RelativeLayout) itemView.findViewById(R.id.rlTitleHolder);
            mBookmark = (FloatingActionButton) itemView.findViewById(R.id.fabBookmark);
            mBookmark.setVisibility(View.INVISIBLE);
            mShare = (FloatingActionButton) itemView.findViewById(R.id.fabShare);
            mBookmark.setVisibility(View.INVISIBLE);
            mEventImage = (ImageView) itemView.findViewById(R.id.ivEvent);
            // Each header image view gets the same ViewUtils.imageSize box that mWidth and mHeight
            // request in the URL, so the loaded image fits its view.
            mEventImage.setLayoutParams(getImageViewLayoutParams());
        }
    }


    public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView mSectionTitle;

        public SectionTitleViewHolder(View itemView) {
            super(itemView);
            mSectionTitle = (TextView) itemView.findViewById(R.id.tvSubSectionTitle);
        }
    }

    public class EventDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mDate;
        private TextView mTime;
        private TextView mAddToCalendar;

        public EventDateViewHolder(View itemView) {
            super(itemView);
            mDate = (TextView) itemView.findViewById(R.id.tvDate);
            mTime = (TextView) itemView.findViewById(R.id.tvTime);
            mAddToCalendar = (TextView) itemView.findViewById(R.id.tvAddToCalendar);
            // Only the add-to-calendar text is clickable; the date and time texts take no taps.
            mAddToCalendar.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // addToCalendar takes no argument and may run only after the permission step, so the
            // tapped period is parked in the adapter-wide field first.
            mTimePeriod = (TimePeriod) mDataList.get(getAdapterPosition()).getObject();
            // Calendar access is a runtime permission from M onward, so the adapter is handed to
            // the activity there; older versions add at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EventDetailActivity.setupCalendarRunTimePermission((Activity) mContext, EventDetailAdapter.this);
            } else {
                addToCalendar();
            }

        }
    }

    public class EventDetailHeader2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WebView mWebView;
        private TextView mViewMoreDates;
        private View mViewMoreDivider;

        public EventDetailHeader2ViewHolder(View itemView) {
            super(itemView);
            mWebView = (WebView) itemView.findViewById(R.id.webView);
            // JavaScript is on for the description HTML, and the default encoding matches the
            // utf-8 passed to loadDataWithBaseURL.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mViewMoreDates = (TextView) itemView.findViewById(R.id.tvViewMore);
            mViewMoreDivider = itemView.findViewById(R.id.vViewMoreDivider);
            mViewMoreDates.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            //go to all dates activity
            Intent intent = new Intent(mContext, EventDatesActivity.class);
            Bundle bundle = new Bundle();
            Event eventDetail = (Event) mDataList.get(getAdapterPosition()).getObject();
            // The cast requires getTimePeriods to return an ArrayList, or a ClassCastException is
            // thrown. The periods come from the row's event, while the title and the parcelled
            // event come from mEvent.
            bundle.putParcelableArrayList("timePeriod", (ArrayList<? extends Parcelable>) eventDetail.getTimePeriods());
            bundle.putString("title", mEvent.getTitle());
            bundle.putParcelable("object", mEvent);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Call this before a description row binds, before the all-dates tap and before addToCalendar,
     * since all of them read mEvent.
     */
    public void setEventDetails(Event eventDetail) {
        this.mEvent = eventDetail;
    }

    private void setMainImage(EventHeaderViewHolder viewHolder) {
        // Reads mEvent's image URL, not the row's event.
        ViewUtils.loadImage(mContext, getImageURLWithDimen(mEvent.getImageUrl()), viewHolder.mEventImage);
    }

    private void configureEventHeaderViewHolder(EventHeaderViewHolder holder, int position) {
        final Event event = (Event) mDataList.get(position).getObject();
        // Fresh params on every bind keep the rules of a recycled holder's earlier bind from
        // carrying over.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With no image, the title block moves to the top with extra padding and sits left of
        // llFabLayout. With an image, it sits below ivEvent.
        if (event.getImageUrl().isEmpty()) {
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.event_title_top_margin);
            holder.mTitleHolder.setPadding(0, padding, 0, 0);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayoutParams.addRule(RelativeLayout.LEFT_OF,R.id.llFabLayout);

        } else {
            setMainImage(holder);
            titleLayoutParams.addRule(RelativeLayout.BELOW, R.id.ivEvent);

        }
        holder.mTitleHolder.setLayoutParams(titleLayoutParams);

        holder.mTitle.setText(event.getTitle());
        holder.mVenue.setText(event.getVenueName());
        // The venue is a red link to a place detail screen, built from the listing id and venue
        // name, only when the event has a listing id. Otherwise it shows dark gray and gets no
        // listener.
        if (event.getListingId() == null) {
            holder.mVenue.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
        } else {
            holder.mVenue.setTextColor(mContext.getResources().getColor(R.color.bright_red));
            holder.mVenue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaceDetailFlowController.launchPlaceDetailActivity(mContext, new Place(event.getListingId(), event.getVenueName(), null), true);
                }
            });
        }
        // Distance text is set only when the event has a location, and it is computed from the
        // location's latitude and longitude strings.
        if (event.getLocation() != null) {
            String lat = event.getLocation().getLatitude();
            String lon = event.getLocation().getLongitude();
            String dis = DistanceCalculator.distance(mContext, lat, lon);
            holder.mDistance.setText(dis);
        }
        holder.mAddress.setText(event.getAddress());
        holder.mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMap(event);
            }
        });
        // The distance text opens the same map as the address.
        holder.mDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMap(event);
            }
        });
        // GONE rather than INVISIBLE, so the badge takes no space when the event is not a top
        // pick.
        holder.mTopPick.setVisibility(event.getIsTopPick() ? View.VISIBLE : View.GONE);
        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtility.shareItem(event.getImageUrl(), event.getTitle(), event.getShareUrl(), (Activity) mContext);
            }
        });
        holder.mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBookmark(event.getId());
            }
        });
    }

    /**
     * For latitude 43.65, longitude -79.38 and venue "Hall", this builds
     * "geo:43.65,-79.38?q=43.65%2C-79.38(Hall)". The label in parentheses names the pin. An event
     * without a location opens no map.
     */
    private void goToMap(Event event) {
        if (event.getLocation() == null) {
            return;
        }
        //send request to launch a maps app to show the event location with the venue name as label
        String locationCoordinates = "geo:" + event.getLocation().getLatitude() + "," + event.getLocation().getLongitude();
        String label = event.getVenueName();
        String query = event.getLocation().getLatitude() + "," + event.getLocation().getLongitude() + "(" + label + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = locationCoordinates + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    private void addBookmark(int objectId) {
        //if a user is logged in, go ahead and bookmark the event otherwise ask user to login
        if (LocalStore.userExists()) {
            UserActionServices.addEventBookmark(mContext, new UserActionServices.UserActionAPI() {
                @Override
                public void requestSuccessResponse(boolean isSuccess) {

                }

                @Override
                public void requestErrorResponse(String errorResponse) {

                }
            }, objectId);

        } else {
            //open login popup
            Intent intent = new Intent(mContext, ActivityLoginDialog.class);
            mContext.startActivity(intent);
        }
    }

    private void configureMultiDayEventHeader2ViewHolder(EventDetailHeader2ViewHolder holder, int position) {
        Event event = (Event) mDataList.get(position).getObject();
        // Without a description the web view is not loaded and gets no CustomWebViewClient.
        if (event.getDescription() != null) {
            holder.mWebView.loadDataWithBaseURL(null, ViewUtils.getArticleFormattedBody(event.getDescription()), "text/html", "utf-8", null);
            holder.mWebView.setWebViewClient(new CustomWebViewClient(mContext));
        }
        // With 6 time periods the text is formatted with 6, and because 6 > 3 both it and the
        // divider show. With 3 periods both are GONE. The factory adds date rows for indices 0 to
        // 3 only.
        holder.mViewMoreDates.setText(mContext.getString(R.string.view_all_dates, mEvent.getTimePeriods().size()));
        holder.mViewMoreDivider.setVisibility(mEvent.getTimePeriods().size() > 3 ? View.VISIBLE : View.GONE);
        holder.mViewMoreDates.setVisibility(mEvent.getTimePeriods().size() > 3 ? View.VISIBLE : View.GONE);

    }

    private void configureSectionTitleViewHolder(SectionTitleViewHolder holder, final int position) {
        // A section title row carries a plain String as its object.
        String sectionTitle = (String) mDataList.get(position).getObject();
        holder.mSectionTitle.setText(sectionTitle);

    }

    private void configureEventDateViewHolder(EventDateViewHolder holder, final int position) {
        //date time event dates
        TimePeriod timePeriod = (TimePeriod) mDataList.get(position).getObject();
        // An all-day period shows the all_day string as its time and only its start date. A timed
        // period shows a range: start 19:30:00 and end 22:00:00 format as "7:30 PM - 10:00 PM".
        if (timePeriod.getAllDay()) {
            holder.mTime.setText(mContext.getString(R.string.all_day));
            String startDate = DateFormatHelper.getFormattedDate(timePeriod.getStartDateTime(), "EEEE, MMMM d, yyyy", "yyyy-MM-dd'T'hh:mm:ss");
            String endDate = DateFormatHelper.getFormattedDate(timePeriod.getEndDateTime(), "EEEE, MMMM d, yyyy", "yyyy-MM-dd'T'hh:mm:ss");
            holder.mDate.setText(startDate);
        } else {
            holder.mTime.setText(DateFormatHelper.getFormattedDate(timePeriod.getStartDateTime(), "h:mm a", "yyyy-MM-dd'T'HH:mm:ss") + " - " + DateFormatHelper.getFormattedDate(timePeriod.getEndDateTime(), "h:mm a", "yyyy-MM-dd'T'HH:mm:ss"));
            holder.mDate.setText(DateFormatHelper.getFormattedDate(timePeriod.getStartDateTime(), "EEEE, MMMM d, yyyy", "yyyy-MM-dd'T'hh:mm:ss"));
        }
    }

    private void configureEventSubItemViewHolder(EventItemViewHolder holder, int position) {
        // These rows hold featured events; a tap opens that event's own detail screen.
        final Event event = (Event) mDataList.get(position).getObject();
        holder.mTitle.setText(event.getTitle());
        setMainImageWithCalculatedDimensions(holder, event);
        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDetailFlowController.launchEventDetailActivity(mContext, event);
            }
        });
    }

    private void setMainImageWithCalculatedDimensions(EventItemViewHolder holder, Event event) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(event.getImageUrl()), holder.mImage);
    }

    private String getImageURLWithDimen(String url) {
        // With mWidth 720 and mHeight 405, "img.jpg" becomes "img.jpg?width=720&height=405".
        return url + "?width=" + mWidth + "&height=" + mHeight;
    }

    /**
     * Recomputes the size on each call, unlike the cached mWidth and mHeight.
     */
    private Integer getImageWidth() {
        return ViewUtils.imageSize((Activity) mContext, 0).first;
    }

    private Integer getImageHeight() {
        return ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    private RelativeLayout.LayoutParams getImageViewLayoutParams() {
        return new RelativeLayout.LayoutParams(getImageWidth(), getImageHeight());
    }

    /**
     * Needs mTimePeriod and mEvent to be set. Both times are parsed with SimpleDateFormat in the
     * device's default time zone. ACTION_EDIT with the calendar event item type opens a new-event
     * editor filled with the title, times, all-day flag and address.
     */
    public void addToCalendar() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startTimestamp = null;
        long startTime = 0;
        long endTime = 0;
        try {
            startTimestamp = sdf.parse(mTimePeriod.getStartDateTime());
            startTime = startTimestamp.getTime();
            Date endTimestamp = sdf.parse(mTimePeriod.getEndDateTime());
            endTime = endTimestamp.getTime();
            System.out.println("Start Time in milli :: " + startTime + "End Time in milli :: " + endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, mEvent.getTitle());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, mTimePeriod.getAllDay());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, mEvent.getAddress());
        mContext.startActivity(intent);

    }
}
