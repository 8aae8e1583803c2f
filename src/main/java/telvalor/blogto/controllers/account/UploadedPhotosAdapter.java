/*
 * Shows a user's uploaded photos in a RecyclerView as one list of rows: a count header, one card
 * per photo, and a trailing footer whose spinner follows the public isPaginating flag. Each row's
 * view type comes from its AccountListViewModel. The list object is the caller's own, so rows the
 * caller adds or removes appear here once it notifies the adapter. Tapping a card opens the
 * listing's detail screen. Its remove button asks for confirmation and calls the delete service;
 * on success it decrements the header count at index 0, drops the row, and reports through
 * OnEmptyListListener once only the header and footer are left.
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
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class UploadedPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied. When a delete succeeds, index 0 is taken to be the
     * header row, because its object is read as the photo count.
     */
    private List<AccountListViewModel> mDataList;
    private Context mContext;
    /**
     * The image size pair from ViewUtils.imageSize is computed once. It sets both the query
     * parameters of every image URL and the image view's layout size, so the requested and
     * displayed sizes match.
     */
    private Integer mWidth;
    private Integer mHeight;

    /**
     * Called after a successful delete leaves two or fewer rows.
     */
    private OnEmptyListListener mOnEmptyListListener;

    public interface OnEmptyListListener {
        void onListEmpty();
    }

    /**
     * Read only when the footer row is bound, so a change set by the fragment shows on the
     * footer's next bind.
     */
    public boolean isPaginating;

    public UploadedPhotosAdapter(@NonNull Context context, @NonNull List<AccountListViewModel> dataList, @NonNull boolean paginating, @NonNull OnEmptyListListener onEmptyListListener) {
        this.mContext = context;
        this.mDataList = dataList;
        this.isPaginating = paginating;
        this.mOnEmptyListListener = onEmptyListListener;

        // The context is cast to Activity here, in the dialog code and in the view holder, so the
        // adapter needs an Activity context.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        View view;
        // Any view type other than header or item gets the pagination footer.
        switch (viewType) {
            case AccountListViewModel.ViewTypes.HEADER_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_section_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case AccountListViewModel.ViewTypes.ITEM_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_photos_item, parent, false);
                holder = new UserPhotosViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                holder = new FooterViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case AccountListViewModel.ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header row's object holds the total photo count as an Integer, which is
                // formatted into the count string.
                headerViewHolder.mTitle.setText(mContext.getString(R.string.user_photo_count, (Integer) mDataList.get(position).getObject()));
                break;
            case AccountListViewModel.ViewTypes.ITEM_VIEW:
                UserPhotosViewHolder userPhotosViewHolder = (UserPhotosViewHolder) holder;
                configureUserPhotoViewHolder(userPhotosViewHolder, position);
                break;
            case AccountListViewModel.ViewTypes.LOAD_MORE_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer spinner is visible only while a page request started by scrolling is
                // outstanding.
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void configureUserPhotoViewHolder(final UserPhotosViewHolder userPhotosViewHolder, final int position) {

        final UserPhoto userPhoto = (UserPhoto) mDataList.get(position).getObject();
        final int itemId = userPhoto.getId();

        userPhotosViewHolder.mTitle.setText(userPhoto.getListing().getName());

        setMainImageWithCalculatedDimensions(userPhotosViewHolder, userPhoto);

        userPhotosViewHolder.mDescription.setText(userPhoto.getDescription());
        // An empty description hides the text view rather than leaving a blank gap in the card.
        userPhotosViewHolder.mDescription.setVisibility(userPhoto.getDescription().isEmpty() ? View.GONE : View.VISIBLE);

        // View click listeners
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, userPhoto.getListing(), false);
            }
        };

        userPhotosViewHolder.mItemHolder.setOnClickListener(onItemClick);
        userPhotosViewHolder.mUserPhotosImage.setOnClickListener(onItemClick);

        userPhotosViewHolder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item id goes to the delete call, and the row at the bound position is the
                // one dropped locally.
                presentDeleteConfirmationDialog(userPhotosViewHolder, itemId, position);
            }
        });
    }

    /**
     * Only the positive button starts the delete; cancelling just dismisses the dialog and leaves
     * the list as it was.
     */
    private void presentDeleteConfirmationDialog(final UserPhotosViewHolder userPhotosViewHolder, final int itemId, final int position) {
        // The row itself is kept, because earlier deletes can move it before the reply arrives.
        final AccountListViewModel photoRow = mDataList.get(position);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.image_delete_confirmation_title)
                .content(R.string.image_delete_confirmation_caption)
                .positiveText(R.string.image_delete_confirmation_positive)
                .negativeText(R.string.image_delete_confirmation_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.dark_gray)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The delete request is keyed by the photo id, not by list position, so
                        // the server side does not depend on the row order.
                        AccountServices.removeUploadedPhotos(mContext, new AccountServices.DeleteUserItemAPI() {
                            @Override
                            public void requestListSuccessResponse(boolean response_flag) {
                                // A reply for a row that is no longer listed changes nothing.
                                int index = mDataList.indexOf(photoRow);
                                if (index < 0) {
                                    return;
                                }

                                // Calculate new image count
                                int photoCount = (int) mDataList.get(0).getObject();
                                mDataList.get(0).setObject(photoCount - 1);
                                notifyItemChanged(0);

                                // Remove photo from dataset and refresh
                                mDataList.remove(index);
                                notifyItemRemoved(index);
                                // Rows after the removed one are rebound, so their remove
                                // listeners capture their new positions. For example, [header 5,
                                // A, B, footer] with A deleted at 1 becomes [header 4, B, footer],
                                // and B at 1 and the footer at 2 are rebound.
                                notifyItemRangeChanged(index, getItemCount() - index);

                                // Two rows means only the header and footer remain, so no photos
                                // are left.
                                if (mDataList.size() <= 2) {
                                    mOnEmptyListListener.onListEmpty();
                                }
                            }

                            @Override
                            public void requestErrorResponse(String string_error) {
                                // Todo handle error response
                            }
                        }, itemId);
                    }
                });
        MaterialDialog dialog = builder.build();

        // The dialog is shown only while the activity window has focus; otherwise it is built and
        // dropped, and the tap has no effect.
        if (((Activity) mContext).hasWindowFocus()) {
            dialog.show();
        }
    }

    /**
     * The size is appended as a query string, e.g. url + "?width=" + mWidth + "&height=" +
     * mHeight.
     */
    private String getImageURLWithDimen(String url) {
        return url + "?width=" + mWidth + "&height=" + mHeight;
    }

    private void setMainImageWithCalculatedDimensions(RecyclerView.ViewHolder holder, UserPhoto model) {
        // Asks for the image at the same size that the view holder fixed for the image view.
        ViewUtils.loadImage(mContext, getImageURLWithDimen((model.getPrismImageUrl())), ((UserPhotosViewHolder) holder).mUserPhotosImage);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is taken from the row model, so the order of header, items and footer is
        // set entirely by whoever fills the list.
        return mDataList.get(position).getViewtype();
    }

    /**
     * Binds only the count title of the header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        private HeaderViewHolder(View userPhotosView) {
            super(userPhotosView);

            mTitle = (TextView) userPhotosView.findViewById(R.id.tvTitle);

        }
    }

    /**
     * These holders are inner classes, so they read the adapter's mWidth, mHeight and mContext
     * directly.
     */
    private class UserPhotosViewHolder extends RecyclerView.ViewHolder {

        private View mView;

        public TextView mTitle;
        private TextView mDescription;

        private ImageView mUserPhotosImage;

        private RelativeLayout mItemHolder;

        private FloatingActionButton mRemove;

        private UserPhotosViewHolder(View userPhotosView) {
            super(userPhotosView);
            mView = userPhotosView;

            mItemHolder = (RelativeLayout) userPhotosView.findViewById(R.id.rlImageHolder);
            mUserPhotosImage = (ImageView) userPhotosView.findViewById(R.id.ivPhoto);
            mTitle = (TextView) userPhotosView.findViewById(R.id.tvTitle);

            mDescription = (TextView) userPhotosView.findViewById(R.id.tvDescription);

            mRemove = (FloatingActionButton) userPhotosView.findViewById(R.id.fabRemove);

            // The image view gets exactly mWidth × mHeight and is centered horizontally, matching
            // the size requested in the image URL.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, ViewUtils.dpToPx((Activity) mContext, 0), 0, 0);
            mUserPhotosImage.setLayoutParams(params);
        }
    }
}
