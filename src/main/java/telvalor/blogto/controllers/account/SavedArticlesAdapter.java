/*
 * Shows a user's saved articles in a RecyclerView as a count header, one card per saved item and a
 * pagination footer, and lets the user delete a card after confirming in a dialog. The list it
 * shows is the one passed to the constructor, kept by reference, so the owner adds or clears items
 * in that list and then calls a notify method. The owner also sets the public isPaginating flag to
 * show or hide the footer's progress bar. Adapter positions are the list index plus one because
 * the header holds position 0. A confirmed delete calls AccountServices.removeSavedArticles, drops
 * the item locally at once, and reports an emptied list through OnEmptyListListener.
 */
package telvalor.blogto.controllers.account;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import telvalor.blogto.R;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.models.News;
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private class ViewTypes {
        private static final int NEWS_VIEW = 0;
        private static final int LOADER_VIEW = 1;
        private static final int HEADER_VIEW = 2;
    }

    private Context mContext;
    private List<NewsUserItem> mNewsUserItems = new ArrayList<>();
    /**
     * Read only when the footer is bound, so a change shows once the footer is rebound by a notify
     * call.
     */
    public boolean isPaginating;
    /**
     * Image size in pixels, worked out once in the constructor; used both for each card's image
     * layout params and for the width and height query added to each image URL.
     */
    private Integer mWidth;
    private Integer mHeight;

    private OnEmptyListListener mOnEmptyListListener;

    public interface OnEmptyListListener {
        void onListEmpty();
    }

    /**
     * The context must be an Activity, because this constructor and the delete dialog cast it; the
     * list is stored as given, so later changes to it by the caller are what the adapter shows.
     */
    public SavedArticlesAdapter(
            @NonNull Context context,
            @NonNull List<NewsUserItem> newsItems,
            @NonNull boolean isPaginating,
            @NonNull
            OnEmptyListListener onEmptyListListener) {
        this.mContext = context;
        this.mNewsUserItems = newsItems;
        this.isPaginating = isPaginating;
        this.mOnEmptyListListener = onEmptyListListener;
        // imageSize returns a pair whose first value is taken as the width and second as the
        // height.
        this.mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        this.mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rcv;
        switch (viewType) {
            case ViewTypes.NEWS_VIEW:
                View layoutView = LayoutInflater.from(mContext).inflate(R.layout.view_saved_article, parent, false);
                rcv = new NewsViewHolder(layoutView);
                break;
            case ViewTypes.HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_section_header, parent, false);
                rcv = new HeaderViewHolder(headerView);
                break;
            // Covers LOADER_VIEW, and any other type code also gets a footer.
            default:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                rcv = new FooterViewHolder(footerView);
                break;
        }
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ViewTypes.NEWS_VIEW:
                configureNewsViewHolder((NewsViewHolder) holder, position);
                break;
            case ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The count comes from the list size at bind time, so after a removal the header
                // must be rebound to show the new number.
                headerViewHolder.mTitle.setText(mContext.getString(R.string.saved_articles_count, mNewsUserItems.size()));
                break;
            case ViewTypes.LOADER_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * With three items, positions 0 to 4 map to header, news, news, news, footer. With an empty
     * list position 0 is not a header, and positions 0 and 1 both fall through to the footer type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !mNewsUserItems.isEmpty()) {
            return ViewTypes.HEADER_VIEW;
        }
        if (position != 0 && position != mNewsUserItems.size() + 1) {
            return ViewTypes.NEWS_VIEW;
        }
        return ViewTypes.LOADER_VIEW;
    }

    @Override
    public int getItemCount() {
        // One slot for the header and one for the footer, even when the list is empty.
        return mNewsUserItems.size() + 2;
    }

    private void configureNewsViewHolder(NewsViewHolder holder, final int pos) {
        // Moves past the header: adapter position 3 is list index 2.
        final int position = pos - 1;

        News news = mNewsUserItems.get(position).getArticle();
        final int itemId = mNewsUserItems.get(position).getUserItemId();

        holder.mTitle.setText(news.getName());
        holder.mSubTitle.setText(news.getType().getName());

        holder.mDate.setText("Posted " + DateFormatHelper.getPrettyFormattedDate(mContext, news.getDatePublished(),false));

        setMainImageWithCalculatedDimensions(holder, news);

        // The article is looked up when tapped, using the index captured at bind time; the range
        // rebind after a delete keeps that index right for cards that moved up.
        View.OnClickListener onItemClick = clickLayout -> NewsDetailFlowController.launchNewsDetailActivity(this.mContext, mNewsUserItems.get(position).getArticle());
        holder.mItemHolder.setOnClickListener(onItemClick);
        holder.mImage.setOnClickListener(onItemClick);

        holder.mRemove.setOnClickListener(clickItem -> {
            presentDeleteConfirmationDialog(holder, itemId, position);
        });
    }

    /**
     * position is the list index, not the adapter position.
     */
    private void presentDeleteConfirmationDialog(NewsViewHolder holder, int itemId, int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.article_delete_confirmation_title)
                .content(R.string.article_delete_confirmation_caption)
                .positiveText(R.string.article_delete_confirmation_positive)
                .negativeText(R.string.article_delete_confirmation_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.dark_gray)
                .cancelListener(dialogInterface -> dialogInterface.dismiss())
                .onPositive((materialDialog, dialogAction) -> {

                    // Both callbacks are empty, so the item is removed locally right away whatever
                    // the server answers.
                    AccountServices.removeSavedArticles(mContext,
                            new AccountServices.DeleteUserItemAPI() {
                                @Override
                                public void requestListSuccessResponse(boolean isDeleted) {

                                }

                                @Override
                                public void requestErrorResponse(String error) {

                                }
                            }, itemId);

                    // remove item from the list
                    mNewsUserItems.remove(position);

                    // remove item from view; its adapter position is one past the list index
                    notifyItemRemoved(position + 1);
                    // Rebinds every row from the removed slot to the footer so moved cards capture
                    // their new index. Example: five items, delete index 2; the list drops to
                    // four, getItemCount() is 6, and the range starts at 3 and covers 6 - 2 - 1 =
                    // 3 rows (two cards and the footer at 5).
                    notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                    // Rebinds the header so its count drops by one.
                    notifyItemChanged(0);

                    // present empty view to user
                    if (mNewsUserItems.isEmpty()) mOnEmptyListListener.onListEmpty();
                });

        // build the dialog
        MaterialDialog dialog = builder.build();
        // If the activity window lacks focus the dialog is built but never shown, and the tap has
        // no effect.
        if (((Activity) this.mContext).hasWindowFocus()) {
            dialog.show();
        }
    }

    private void setMainImageWithCalculatedDimensions(NewsViewHolder holder, News news) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(news.getImageUrl()), holder.mImage);
    }

    /**
     * Example: a URL ending in a.jpg with a size of 300 by 200 becomes a.jpg?width=300&height=200.
     */
    private String getImageURLWithDimen(String imageURL) {
        return new StringBuilder().append(imageURL)
                .append("?width=")
                .append(mWidth).append("&height=")
                .append(mHeight).toString();
    }

    /**
     * The constructor fixes the image view to the computed width and height, centered
     * horizontally, so every card reserves the same image area.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mItemHolder;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mSubTitle;
        private TextView mDate;
        private FloatingActionButton mRemove;

        private NewsViewHolder(View cardView) {
            super(cardView);
            this.mItemHolder = (RelativeLayout) cardView.findViewById(R.id.rlImageHolder);
            this.mImage = (ImageView) cardView.findViewById(R.id.ivNews);
            this.mTitle = (TextView) cardView.findViewById(R.id.tvTitle);
            this.mSubTitle = (TextView) cardView.findViewById(R.id.tvSubTitle);
            this.mDate = (TextView) cardView.findViewById(R.id.tvDate);
            this.mRemove = (FloatingActionButton) cardView.findViewById(R.id.fabRemove);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, ViewUtils.dpToPx((Activity) mContext, 0), 0, 0);
            mImage.setLayoutParams(params);
        }
    }

    /**
     * Its title is filled with the saved-article count in onBindViewHolder.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;

        private HeaderViewHolder(View headerView) {
            super(headerView);
            mTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        }
    }

}
