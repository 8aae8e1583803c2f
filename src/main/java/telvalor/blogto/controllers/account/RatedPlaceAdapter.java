/*
 * Shows a user's rated places in a RecyclerView as a count header, then one row per rating, then a
 * pagination footer, reading from a list it shares with its caller. Adapter positions are one more
 * than dataset indexes because of the header, and getItemViewType, getItemCount and
 * onBindViewHolder all rely on that offset. Each row lets the user open the place, remove the
 * rating, or change it through a confirmation dialog that sends the new value. A removal shrinks
 * the list at once while the server call runs. When a removal empties the list the
 * OnEmptyListListener is called, and isPaginating decides whether the footer's progress bar shows
 * the next time the footer is bound.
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
import com.github.ornolfr.ratingview.RatingView;

import telvalor.blogto.R;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserRated;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.CustomRatingView;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class RatedPlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object the caller passed in, so removals here are seen by the caller, and
     * pages the caller appends show once it notifies this adapter.
     */
    private List<UserRated> mDataset;
    private Context mContext;
    /**
     * Read only when the footer is bound, so a change shows or hides the progress bar only after
     * the footer is rebound, for example after notifyDataSetChanged.
     */
    public boolean isPaginating;
    private OnEmptyListListener mOnEmptyListListener;
    /**
     * Image size in pixels, computed once in the constructor and used both for each row's
     * ImageView layout and for the width and height query parameters of the image URL.
     */
    private Integer mWidth;
    private Integer mHeight;

    /**
     * Codes returned by getItemViewType; onCreateViewHolder builds a footer for any code other
     * than PLACE_VIEW and HEADER_VIEW, which covers LOADER_VIEW.
     */
    private class ViewTypes {
        private static final int PLACE_VIEW   = 0;
        private static final int LOADER_VIEW  = 1;
        private static final int HEADER_VIEW  = 2;
    }

    /**
     * Called after a removal leaves the dataset empty, so the owner can show its empty state.
     */
    public interface OnEmptyListListener {
        void onListEmpty();
    }

    /**
     * The context must be an Activity, because it is cast to one here, in the row holder and when
     * the rating dialog is shown.
     */
    public RatedPlaceAdapter(@NonNull Context context, @NonNull List<UserRated> myDataset,
                             @NonNull boolean paginating, @NonNull OnEmptyListListener onEmptyListListener) {
        this.mContext = context;
        this.mDataset = myDataset;
        this.isPaginating = paginating;
        this.mOnEmptyListListener = onEmptyListListener;
        // ViewUtils.imageSize is called once per dimension: first gives the width and second the
        // height.
        mWidth = ViewUtils.imageSize(((Activity)mContext), 0).first;
        mHeight = ViewUtils.imageSize(((Activity)mContext), 0).second;
    }

    /**
     * An inner class rather than a static one, so it can read the adapter's mWidth, mHeight and
     * mContext.
     */
    private class PlacesViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mItemHolder;
        public TextView mTitle;
        private ImageView mPlacesImage;
        private TextView mAddress;
        private TextView mPhoneNo;
        private CustomRatingView mRatingView;
        private FloatingActionButton mRemove;

        private PlacesViewHolder(View placesView) {
            super(placesView);
            mItemHolder = (RelativeLayout) placesView.findViewById(R.id.rlImageHolder);
            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
            mPlacesImage = (ImageView) placesView.findViewById(R.id.ivPlaces);
            mAddress = (TextView) placesView.findViewById(R.id.tvAddress);
            mPhoneNo = (TextView) placesView.findViewById(R.id.tvPhone);
            mRatingView = (CustomRatingView) placesView.findViewById(R.id.rating);
            mRemove = (FloatingActionButton) placesView.findViewById(R.id.fabRemove);

            // Gives every row image the same fixed adapter size, centred horizontally, with a top
            // margin from ViewUtils.dpToPx.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, ViewUtils.dpToPx(((Activity)mContext), 0), 0, 0);
            mPlacesImage.setLayoutParams(params);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        private HeaderViewHolder(View placesView) {
            super(placesView);
            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // LOADER_VIEW falls through to the default branch, which inflates the pagination footer.
        switch (viewType) {
            case ViewTypes.PLACE_VIEW:
                View placesView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_rated_places, parent, false);
                viewHolder = new PlacesViewHolder(placesView);
                break;
            case ViewTypes.HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_section_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            default:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_pagination_footer, parent, false);
                viewHolder = new FooterViewHolder(footerView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Switches on the type getItemViewType gave for this position, so each cast below matches
        // the holder that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case ViewTypes.PLACE_VIEW:
                final PlacesViewHolder placesViewHolder = (PlacesViewHolder) holder;
                // Subtracts one for the header, so adapter position 1 binds dataset index 0.
                configureRatedPlaceViewHolder(placesViewHolder, position - 1);
                break;
            case ViewTypes.LOADER_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;
            case ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header text holds the current dataset size, which is why a removal also
                // rebinds position 0.
                headerViewHolder.mTitle.setText(
                        mContext.getString(R.string.rated_places_count, mDataset.size()));
                break;
        }
    }

    /**
     * Binds one rating row from dataset index position. The listeners below keep that index until
     * the row is bound again.
     */
    private void configureRatedPlaceViewHolder(final PlacesViewHolder placesViewHolder,
                                               final int position) {
        // The place is read once for display, while the item click reads the listing again by
        // index when the click happens.
        final Place place = mDataset.get(position).getListing();
        placesViewHolder.mTitle.setText(place.getName());
        placesViewHolder.mAddress.setText(place.getAddress());
        placesViewHolder.mPhoneNo.setText(place.getPhone());
        // Puts the stored rating of this entry on the view before this bind attaches its change
        // listener below.
        placesViewHolder.mRatingView.setRatingWithoutListener(mDataset.get(position).getRating());
        setMainImageWithCalculatedDimensions(placesViewHolder, place);

        // One listener serves both the image holder and the image, and opens the place detail for
        // the entry at this index.
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext,
                        mDataset.get(position).getListing(), false);
            }
        };
        placesViewHolder.mItemHolder.setOnClickListener(onItemClick);
        placesViewHolder.mPlacesImage.setOnClickListener(onItemClick);

        // The rating id is evaluated as an argument before the local removal runs, so the request
        // names the entry this row showed. The callbacks ignore the outcome, and the row is
        // removed whether or not the server delete succeeds.
        placesViewHolder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call API and Handle response
                AccountServices.removeRating(mContext,
                        new AccountServices.DeleteUserItemAPI() {
                            @Override
                            public void requestListSuccessResponse(boolean isDeleteSuccessful) {
                                // Do nothing
                            }

                            @Override
                            public void requestErrorResponse(String errorMessage) {
                                // Do nothing
                            }
                        },
                        mDataset.get(position).getRatedId());

                mDataset.remove(position);
                // Rows after this one captured their old dataset index when bound. The range
                // refresh rebinds them so their listeners use the shifted indexes. Adapter
                // positions are one more than dataset indexes because of the header.
                notifyItemRemoved(position + 1);
                // Refresh the items from the removed one to the end of the list, and the header's
                // count
                notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                // Example: with three ratings and index 1 removed, size becomes 2 and getItemCount
                // 4. Adapter position 2 is removed, positions 2 and 3 (the next row and the
                // footer) are rebound, and position 0 is rebound for the new count.
                notifyItemChanged(0);

                // Once the last rating is gone, getItemViewType reports position 0 as a footer
                // type, and the listener lets the owner react to the empty list.
                if (mDataset.isEmpty()) {
                    mOnEmptyListListener.onListEmpty();
                }
            }
        });

        // Hands the old and new values to the confirmation dialog, whose callbacks decide which
        // value the view keeps.
        placesViewHolder.mRatingView.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(float oldRating, float newRating) {
                presentRatingConfirmationDialog(placesViewHolder, oldRating, newRating, place);
            }
        });

    }

    /**
     * Asks the user to confirm the new rating. The RatingView changes its rating as soon as the user
     * selects another level, so the old rating is restored if the dialog is cancelled or declined
     * or the rating can't be saved, and the new rating is only sent once the positive button is
     * pressed.
     */
    private void presentRatingConfirmationDialog(final PlacesViewHolder viewHolder,
                                                 final float oldRating,
                                                 final float newRating,
                                                 final Place mPlace) {
        // The caption and the value sent to the server both cast the rating to int, which drops
        // any fraction, so 3.5 would show and send 3.
        String ratingCaption = String.format(mContext.getString(R.string.detail_ratings_dialog_caption),
                (int) newRating);

        MaterialDialog.Builder ratingDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.detail_ratings_dialog_title)
                .content(ratingCaption)
                .positiveText(R.string.detail_ratings_dialog_positive)
                .negativeText(R.string.detail_ratings_dialog_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.colorAccent)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs when the dialog is cancelled instead of answered with a button, and
                        // puts the previous rating back on the view.
                        dialog.dismiss();
                        viewHolder.mRatingView.setRatingWithoutListener(oldRating);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // Declining dismisses without a cancel, so the old rating is put back here.
                        viewHolder.mRatingView.setRatingWithoutListener(oldRating);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        // The view keeps the new rating once the server reports success. On error
                        // the old rating is put back and the dialog closes.
                        UserActionServices.addPlaceRatings(
                                mContext,
                                new UserActionServices.UserActionAPI() {
                                    @Override
                                    public void requestSuccessResponse(boolean isSuccess) {
                                        // isSuccess is not checked, so any success callback keeps
                                        // the new rating on the view.
                                        viewHolder.mRatingView.setRatingWithoutListener(newRating);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void requestErrorResponse(String errorMessage) {
                                        viewHolder.mRatingView.setRatingWithoutListener(oldRating);
                                        dialog.dismiss();
                                    }
                                },
                                mPlace.getId(),
                                (int) newRating);
                    }
                });
        // A new dialog is built for each rating change. It is shown only while the activity has
        // window focus; without focus none of its callbacks run.
        MaterialDialog dialog = ratingDialog.build();
        if (((Activity) mContext).hasWindowFocus()) dialog.show();
    }

    /**
     * Loads the place image into the row from a URL that carries the adapter's image size.
     */
    private void setMainImageWithCalculatedDimensions(final RecyclerView.ViewHolder holder,
                                                      Place place) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(place.getImageUrl()), ((PlacesViewHolder) holder).mPlacesImage);
    }

    /**
     * Appends the adapter size as query parameters: a width of 300 and a height of 200 turn
     * .../a.jpg into .../a.jpg?width=300&height=200. The URL is expected to have no query string
     * of its own.
     */
    private String getImageURLWithDimen(String url) {
        return url + "?width=" + mWidth + "&height=" + mHeight;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when there is data and a footer when the list is empty, and
        // position size+1 is always a footer. With three ratings, position 0 is the header,
        // positions 1 to 3 are places and position 4 is the footer. With none, the count is 2 and
        // positions 0 and 1 are both footers.
        return position == 0 && !mDataset.isEmpty()
                ? ViewTypes.HEADER_VIEW
                : (position == 0 || position == mDataset.size() + 1)
                ? ViewTypes.LOADER_VIEW
                : ViewTypes.PLACE_VIEW;
    }

    @Override
    public int getItemCount() {
        // The two extra slots are counted even when the list is empty, which keeps dataset index i
        // at adapter position i+1.
        return mDataset.size() + 2; // +2 for header and loader view purpose
    }

}
