/*
 * Shows the user's favourite places in a RecyclerView with a count header on top and a pagination
 * footer at the bottom, wrapped around the list it is given. The list is shared with its owner:
 * the owner appends pages and calls notify, while this adapter removes items itself after the user
 * confirms a deletion, then tells the owner through OnEmptyListListener once nothing is left.
 * Adapter row positions are the dataset index plus one because of the header.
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
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class FavouriteAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class ViewTypes {
        private static final int PLACE_VIEW = 0;
        private static final int LOADER_VIEW = 1;
        private static final int HEADER_VIEW = 2;
    }

    private Context mContext;
    private Integer mWidth, mHeight;
    /**
     * Read only when the footer is bound, so a change shows once the footer is next rebound.
     */
    public boolean isPaginating;
    private OnEmptyListListener mOnEmptyListListener;
    private List<UserFavourite> mDataset;

    public FavouriteAdapter(@NonNull Context context,
                            @NonNull List<UserFavourite> myDataset,
                            @NonNull boolean paginating,
                            @NonNull OnEmptyListListener onEmptyListListener) {
        mContext = context;
        mDataset = myDataset;
        isPaginating = paginating;
        mOnEmptyListListener = onEmptyListListener;

        // The context must be an Activity for these casts; both sizes come from the same call and
        // set the image view size and the width and height query added to image URLs.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh;
        View itemView;

        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_section_header, parent, false);
                vh = new FavouriteAdapter.HeaderViewHolder(itemView);
                break;
            case ViewTypes.PLACE_VIEW:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favourite_places, parent, false);
                vh = new PlacesViewHolder(itemView);
                break;
            default:
                // Any type other than header and place, which here means LOADER_VIEW, gets the
                // shared footer layout.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                vh = new FooterViewHolder(itemView);
                break;

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ViewTypes.PLACE_VIEW:
                PlacesViewHolder placesViewHolder = (PlacesViewHolder) holder;
                // Subtracting one skips the header row, e.g. adapter row 1 shows dataset item 0.
                configureFavouriteItemViewHolder(placesViewHolder, position - 1);
                break;
            case ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The count comes from the live dataset size, so row 0 must be rebound after a
                // deletion for the number to change.
                headerViewHolder.mTitle.setText(mContext.getString(R.string.favourite_count, mDataset.size()));
                break;
            default:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The spinner shows only while the owner marks a page as loading.
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;

        }
    }

    private void configureFavouriteItemViewHolder(final PlacesViewHolder placesViewHolder, final int position) {
        final Place place = mDataset.get(position).getListing();
        int favouriteId = mDataset.get(position).getFavouriteId();
        // - get element from data set at this position
        placesViewHolder.mTitle.setText(place.getName());
        placesViewHolder.mAddress.setText(place.getAddress());
        placesViewHolder.mPhone.setText(place.getPhone());

        setMainImageWithCalculatedDimensions(placesViewHolder, place);

        // Looks the place up again at click time by the captured index rather than using the place
        // bound above.
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, mDataset.get(position).getListing(), false);
            }
        };
        placesViewHolder.mItemHolder.setOnClickListener(onItemClick);
        placesViewHolder.mPlacesImage.setOnClickListener(onItemClick);

        // The favouriteId identifies the record on the server; the index is used to drop the row
        // locally.
        placesViewHolder.mRemove.setOnClickListener(v -> {
            presentDeleteConfirmationDialog(placesViewHolder, favouriteId, position);
        });
    }

    private void presentDeleteConfirmationDialog(FavouriteAdapter.PlacesViewHolder placesViewHolder, int favouriteId, int position) {
        // The dialog only confirms; removal happens in the positive-button callback, and
        // cancelling just dismisses it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.favourites_delete_confirmation_title)
                .content(R.string.favourites_delete_confirmation_caption)
                .positiveText(R.string.favourites_delete_confirmation_positive)
                .negativeText(R.string.favourites_delete_confirmation_negative)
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
                        // The server delete is sent and its result ignored: the row is removed
                        // locally right away, whether or not the request later succeeds.
                        AccountServices.removeFavourite(mContext, new AccountServices.DeleteUserItemAPI() {
                            @Override
                            public void requestListSuccessResponse(boolean success) {

                            }

                            @Override
                            public void requestErrorResponse(String error) {

                            }
                        }, favouriteId);
                        mDataset.remove(position);
                        // The adapter row is the dataset index plus one; e.g. deleting index 1 of
                        // 3 removes row 2, after which getItemCount is 4 and the range call
                        // rebinds rows 2 and 3, the shifted place and the footer.
                        notifyItemRemoved(position + 1);
                        // Rebinds the rows after the removed one so their listeners pick up the
                        // shifted dataset indexes, and the header so it shows the new count.
                        notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                        notifyItemChanged(0);
                        // Deleting the last favourite lets the owner react, e.g. by showing its
                        // empty state.
                        if (mDataset.isEmpty()){
                            mOnEmptyListListener.onListEmpty();
                        }
                    }
                });
        MaterialDialog dialog = builder.build();

        // If the activity lacks window focus the dialog is built but never shown, so the tap does
        // nothing.
        if (((Activity) mContext).hasWindowFocus()) {
            dialog.show();
        }
    }

    private void setMainImageWithCalculatedDimensions(RecyclerView.ViewHolder holder, Place feedResponse) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(feedResponse.getImageUrl()), ((PlacesViewHolder) holder).mPlacesImage);
    }

    private String getImageURLWithDimen(String originalURL) {
        // Appends the size as a query string, e.g. img.jpg with 300 by 200 becomes
        // img.jpg?width=300&height=200.
        return originalURL + "?width=" + mWidth + "&height=" + mHeight;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when there are favourites and a loader otherwise; row size+1 is the
        // loader; rows between are places. With 3 favourites: row 0 header, rows 1 to 3 places,
        // row 4 loader. With none, both rows are loaders.
        return position == 0 && !mDataset.isEmpty() ?
                ViewTypes.HEADER_VIEW : position == 0 || position == mDataset.size() + 1 ?
                ViewTypes.LOADER_VIEW : ViewTypes.PLACE_VIEW;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Two extra rows, the header slot and the footer, are counted even for an empty list.
        return mDataset.size() + 2;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    private class PlacesViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle, mAddress, mPhone;
        private ImageView mPlacesImage;
        private RelativeLayout mItemHolder;
        private FloatingActionButton mRemove;

        private PlacesViewHolder(View placesView) {
            super(placesView);
            mItemHolder = (RelativeLayout) placesView.findViewById(R.id.rlImageHolder);
            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
            mPlacesImage = (ImageView) placesView.findViewById(R.id.ivPlaces);
            mAddress = (TextView) placesView.findViewById(R.id.tvAddress);
            mPhone = (TextView) placesView.findViewById(R.id.tvPhone);
            mRemove = (FloatingActionButton) placesView.findViewById(R.id.fabRemove);

            // Fixes the image view to the computed width and height, centred horizontally, with a
            // top margin of dpToPx(0).
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, ViewUtils.dpToPx((Activity) mContext, 0), 0, 0);
            mPlacesImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds only the title view that shows the favourite count.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        private HeaderViewHolder(View placesView) {
            super(placesView);
            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Interface to notify the caller class that the list is empty
     */
    public interface OnEmptyListListener {
        void onListEmpty();
    }
}
