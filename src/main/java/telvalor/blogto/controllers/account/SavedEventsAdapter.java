/*
 * Shows a user's saved events in a RecyclerView as a header with the count, one row per event and
 * a pagination footer, so it always reports two rows more than the list holds. getItemViewType
 * maps positions to those kinds, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the rows, shifting event positions down by one for the header. Tapping a
 * row opens the event's details. Tapping its remove button asks for confirmation and calls
 * AccountServices to delete the saved entry; on the reply the entry is removed from the shared
 * list, the rows are updated and an emptied list is reported to the listener.
 */
package telvalor.blogto.controllers.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import telvalor.blogto.R;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class SavedEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list instance the caller passed in, not a copy: rows removed here also leave the
     * caller's list, and the caller's additions appear once it notifies this adapter.
     */
    private List<UserEvent> mDataset;
    private Context mContext;
    /**
     * Image size in pixels, read once in the constructor; it sizes every event image and is sent
     * as the width and height query parameters of each image URL.
     */
    private Integer mWidth, mHeight;

    /**
     * Event interface
     */
    private OnEmptyListListener mOnEmptyListListener;
    /**
     * Called after a removal leaves the dataset empty, so the owner can switch to its empty state.
     */
    public interface OnEmptyListListener{
        public void onListEmpty();
    }

    /**
     * Read only when the footer row is bound: true shows its progress bar, false hides it. The
     * owner sets it directly, so a change shows only after the footer is rebound.
     */
    public boolean isPaginating;

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder inflates the footer layout for any
     * value other than the event and header kinds.
     */
    private class ViewTypes {
        private static final int EVENT_VIEW = 0;
        private static final int LOADER_VIEW = 1;
        private static final int HEADER_VIEW = 2;
    }

    /**
     * View Holders
     */
    private class EventsViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout mItemHolder;
        public TextView mTitle;
        private ImageView mEventsImage;
        private TextView mSubTitle;
        private TextView mDate;
        private TextView mTime;
        private FloatingActionButton mRemove;

        /**
         * As an inner class it reads the adapter's mWidth and mHeight, which the constructor sets
         * before any holder can exist; the image gets that fixed size and is centered
         * horizontally.
         */
        private EventsViewHolder(View eventsView) {
            super(eventsView);

            mItemHolder = (RelativeLayout) eventsView.findViewById(R.id.rlImageHolder);
            mTitle = (TextView) eventsView.findViewById(R.id.tvTitle);
            mEventsImage = (ImageView) eventsView.findViewById(R.id.ivEvent);
            mSubTitle = (TextView) eventsView.findViewById(R.id.tvSubTitle);
            mDate = (TextView) eventsView.findViewById(R.id.tvDate);
            mTime = (TextView) eventsView.findViewById(R.id.tvTime);
            mRemove = (FloatingActionButton) eventsView.findViewById(R.id.fabRemove);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, ViewUtils.dpToPx((Activity) mContext ,0) , 0,  0);
            mEventsImage.setLayoutParams(layoutParams);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView mTitle;
        private HeaderViewHolder(View eventsView) {
            super(eventsView);
            mTitle = (TextView) eventsView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * -------------------------------------------------------------------------
     * Start business logic
     * -------------------------------------------------------------------------
     */
    public SavedEventsAdapter(@NonNull Context context, @NonNull List<UserEvent> myDataset,
                              @NonNull boolean paginating, @NonNull OnEmptyListListener onEmptyListListener) {
        mContext = context;
        mDataset = myDataset;
        isPaginating = paginating;
        mOnEmptyListListener = onEmptyListListener;
        // Both calls pass the same arguments to ViewUtils.imageSize; the context is cast to
        // Activity, so an adapter built with any other kind of context throws ClassCastException
        // here.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // LOADER_VIEW has no case of its own and falls to default, which inflates the pagination
        // footer.
        switch(viewType) {
            case ViewTypes.EVENT_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_saved_event, parent, false);
                holder = new EventsViewHolder(v);
                break;
            case ViewTypes.HEADER_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_section_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ViewTypes.EVENT_VIEW:
                EventsViewHolder eventsViewHolder = (EventsViewHolder) holder;
                // Adapter positions are one ahead because of the header, so position 1 binds
                // dataset index 0.
                configureEventItemViewHolder(eventsViewHolder, position - 1);
                break;
            case ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header text is built from the current dataset size, which is why a removal
                // also rebinds position 0.
                headerViewHolder.mTitle.setText(mContext.getString(R.string.saved_events_count, mDataset.size()));
                break;
            case ViewTypes.LOADER_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(isPaginating? View.VISIBLE:View.GONE);
                break;
            default:
                break;
        }
    }


    private void configureEventItemViewHolder (final EventsViewHolder eventsViewHolder, final int position){

        final Event ev = mDataset.get(position).getEvent();
        final int itemId = mDataset.get(position).getUserEventId();
        eventsViewHolder.mTitle.setText(ev.getTitle());
        eventsViewHolder.mSubTitle.setText(ev.getVenueName());
        // Both lines format the same start date-time string through DateFormatHelper, once as a
        // long date and once as a clock time.
        eventsViewHolder.mDate.setText(DateFormatHelper.getFormattedDate(ev.getStartDateTime(), "EEEE, MMMM d, yyyy", "yyyy-MM-dd'T'hh:mm:ss"));
        eventsViewHolder.mTime.setText(DateFormatHelper.getFormattedDate(ev.getStartDateTime(),"h:mm a", "yyyy-MM-dd'T'HH:mm:ss"));

        setMainImageWithCalculatedDimensions(eventsViewHolder, ev);

        // The listener looks the event up by position when clicked rather than keeping ev, so
        // position must stay current; removals rebind the rows after the removed one for this
        // reason.
        final View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v){
                EventDetailFlowController.launchEventDetailActivity(mContext, mDataset.get(position).getEvent());
            }
        };

        eventsViewHolder.mItemHolder.setOnClickListener(onItemClick);
        eventsViewHolder.mEventsImage.setOnClickListener(onItemClick);


        eventsViewHolder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemId is the saved entry's id from UserEvent, which is what the delete request
                // sends, not the event's own id.
                presentDeleteConfirmationDialog(eventsViewHolder, itemId, position);
            }
        });
    }

    /**
     * Delete selected savedEvent
     */
    private void presentDeleteConfirmationDialog(final EventsViewHolder eventsViewHolder, final int itemId, final int position){
        // The row may move or its holder show another event before the server answers, so the
        // event is looked up again in the reply.
        final UserEvent userEvent = mDataset.get(position);

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mContext)
                .title(R.string.event_delete_confirmation_title)
                .content(R.string.event_delete_confirmation_caption)
                .positiveText(R.string.event_delete_confirmation_positive)
                .negativeText(R.string.event_delete_confirmation_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.dark_gray)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AccountServices.removeSavedEvents(mContext, new AccountServices.DeleteUserItemAPI() {
                            @Override
                            public void requestListSuccessResponse(boolean isSuccessful) {
                                int index = mDataset.indexOf(userEvent);
                                // A refresh during the request refills the list, so the event
                                // may be gone from it.
                                if (index < 0) {
                                    return;
                                }
                                mDataset.remove(index);
                                // The adapter position includes the header, so it is one more
                                // than the dataset index removed above; the header's count
                                // changes too.
                                notifyItemRemoved(index + 1);
                                // Rows after the removed one are rebound so their captured
                                // positions move down. With 3 events, removing index 1 leaves 4
                                // rows, and this rebinds 2 rows from position 2: the last event
                                // and the footer.
                                notifyItemRangeChanged(index + 1, getItemCount() - index - 1);
                                notifyItemChanged(0);

                                if(mDataset.isEmpty()) {
                                    // The listener is called on every removal that empties the
                                    // list, with no null check.
                                    mOnEmptyListListener.onListEmpty();
                                }

                            }

                            @Override
                            public void requestErrorResponse(String errorResponse) { }
                        }, itemId);
                    }
                });

        final MaterialDialog dialog = dialogBuilder.build();

        // The dialog is shown only while the activity holds window focus; otherwise the tap has no
        // visible effect.
        if(((Activity)mContext).hasWindowFocus()) {
            dialog.show();
        }
    }

    private void setMainImageWithCalculatedDimensions(final RecyclerView.ViewHolder holder, final Event ev){
        ViewUtils.loadImage(mContext, getImageURLWithDimen(ev.getImageUrl()), ((EventsViewHolder)holder).mEventsImage);
    }

    /**
     * Appends the size as query parameters: for "img.jpg" at 300 by 200 it returns
     * "img.jpg?width=300&height=200". It always adds "?", and a null url becomes the text "null".
     */
    private String getImageURLWithDimen(String url){
        StringBuilder urlWithDimen = new StringBuilder();
        urlWithDimen.append(url);
        urlWithDimen.append("?width=");
        urlWithDimen.append(mWidth);
        urlWithDimen.append("&height=");
        urlWithDimen.append(mHeight);
        return urlWithDimen.toString();
    }

    /**
     * Add more rows and more item for header and footer
     */
    @Override
    public int getItemViewType(int position) {
        // With a non-empty list, position 0 is the header, 1 to size are events and size+1 is the
        // footer; with 3 events that means a header, events at 1 to 3 and the footer at 4. With an
        // empty list, both rows, 0 and 1, are footers.
        if (position == 0 && !mDataset.isEmpty()) {
            return ViewTypes.HEADER_VIEW;
        }
        return !(position == 0 || position == mDataset.size() + 1) ? ViewTypes.EVENT_VIEW : ViewTypes.LOADER_VIEW;
    }

    @Override
    public int getItemCount() {
        return mDataset.size() + 2; // Adding two more rows for showing progress bar and header
    }
}
