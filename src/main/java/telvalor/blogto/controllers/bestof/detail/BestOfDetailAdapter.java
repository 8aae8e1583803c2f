/*
 * Shows a best-of list's detail screen in a RecyclerView built from BestOfDetailView rows, each
 * carrying a view type and a payload object. getItemViewType reads the row's type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder passes the
 * holder to a configure method that casts the row payload to the model it expects. setData must
 * run before header or comment rows bind, because those read mBestOfDetail, the payload of row 0.
 * Favourite and to-do taps on ranking items flip the item's flag locally, then go through
 * authenticateUserBeforeAction, which either calls the account services at once or opens a login
 * dialog first.
 */
package telvalor.blogto.controllers.bestof.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailView.ViewTypes;
import telvalor.blogto.controllers.bestof.viewholders.BestOfItemViewHolder;
import telvalor.blogto.controllers.bestof.viewholders.BestOfRecentItemViewHolder;
import telvalor.blogto.controllers.webview.CustomWebViewClient;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofitem;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.BookmarkHelper;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.FacebookCommentsDialogFragment;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.UserActionStatus;
import telvalor.blogto.utilities.ViewUtils;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

import java.util.ArrayList;
import java.util.List;

public class BestOfDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BestOfDetailAdapter.class.getSimpleName();
    /**
     * Rows in display order. Both the constructor and setData replace the whole list, and its size
     * is the item count.
     */
    private List<BestOfDetailView> mDataList = new ArrayList<>();
    private Context mContext;
    /**
     * Item given to the constructor. It supplies the starting image URL and the title that is used
     * when sharing.
     */
    private Bestofmention mBestOf;
    private String mImageURL;
    private String mBestOfTitle;
    /**
     * Image size from ViewUtils.imageSize, which getImageURLWithDimen appends to image URLs.
     */
    private Integer mWidth, mheight;
    private OnMapClickedListener mMapClickListener;
    /**
     * Refreshes the favourite and to-do lists after a server call succeeds. It also maps a listing
     * id to the id that the remove calls need.
     */
    private UserActionStatus mUserActionStatus;
    /**
     * Payload of row 0 as stored by setData. It stays null until setData runs, and the header, the
     * comments row and the share and bookmark handlers all read it.
     */
    private Bestofmention mBestOfDetail;
    /**
     * The context is cast to Activity here and to FragmentActivity when comments open, so it must
     * be a FragmentActivity. The raw List is stored by reference as the rows.
     */
    public BestOfDetailAdapter(@NonNull Context context, @NonNull List data, @NonNull Bestofmention item) {
        this.mContext = context;
        this.mDataList = data;
        this.mBestOf = item;
            mImageURL = mBestOf.getImageUrl();

        mBestOfTitle = mBestOf.getName();

        // Both dimensions come from two calls with the same arguments: the first and second
        // members of the returned pair give width and height.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mheight = ViewUtils.imageSize((Activity) mContext, 0).second;
        mUserActionStatus = new UserActionStatus();
    }

    public void setData(@NonNull List<BestOfDetailView> data) {
        this.mDataList = data;
        // Assumes a non-empty list whose first row holds a Bestofmention. An empty list throws on
        // get(0).
        mBestOfDetail = (Bestofmention) mDataList.get(0).getObject();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // A view type with no case leaves viewHolder null. Article rows are filled here, once for
        // each created holder, rather than in onBindViewHolder.
        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_bestof_detail_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case ViewTypes.ARTICLE_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_bestof_detail_article, parent, false);
                viewHolder = new ArticleViewHolder(view);
                configureArticleViewHolder((ArticleViewHolder) viewHolder);
                break;
            case ViewTypes.BEST_OF_RANKING:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_best_of_item, parent, false);
                viewHolder = new BestOfItemViewHolder(view);
                break;
            case ViewTypes.COMMENTS_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_comments_header, parent, false);
                viewHolder = new CommentsViewHolder(view);
                break;
            case ViewTypes.SECTION_TITLE_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_detail_section_header, parent, false);
                viewHolder = new SectionHeaderViewHolder(view);
                break;

            case ViewTypes.SUB_ITEM_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_bestof, parent, false);
                viewHolder = new BestOfRecentItemViewHolder(view,mContext);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ARTICLE_VIEW has no case, so binding an article holder again leaves its content as it
        // was filled at creation.
        switch (holder.getItemViewType()) {
            case ViewTypes.HEADER_VIEW:
                configureHeaderViewHolder((HeaderViewHolder) holder, position);
                break;
            case ViewTypes.BEST_OF_RANKING:
                configureBestOfItemViewHolder((BestOfItemViewHolder) holder, position);
                break;
            case ViewTypes.COMMENTS_VIEW:
                configureCommentsViewHolder((CommentsViewHolder) holder, position);
                break;
            case ViewTypes.SECTION_TITLE_VIEW:
                configureSectionHeaderViewHolder((SectionHeaderViewHolder) holder, position);
                break;
            case ViewTypes.SUB_ITEM_VIEW:
                configureBestOfRecentViewHolder((BestOfRecentItemViewHolder) holder,position);
                break;
        }
    }

    private void configureCommentsViewHolder(CommentsViewHolder viewHolder, int position) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookCommentsDialogFragment newFragment =
                        FacebookCommentsDialogFragment.newInstance(mBestOfDetail.getShareUrl());
                newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "fbCommentsDialog");
            }
        });

        // When the count is null, the text view keeps its current text. Otherwise the count picks
        // the plural form (for example, 1 selects the singular entry) and also fills the format
        // argument.
        if (mBestOfDetail.getFacebookCount() != null) {
            String title = mContext.getResources().getQuantityString(R.plurals.load_comment_title,
                    Integer.valueOf(mBestOfDetail.getFacebookCount()), mBestOfDetail.getFacebookCount());

            viewHolder.tvCommentCount.setText(title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's own type decides its layout, so the order of the list alone sets what appears
        // where.
        return mDataList.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private void configureHeaderViewHolder(final HeaderViewHolder holder, final int position) {
        holder.mTitle.setText(mBestOfDetail.getName());

        // A non-null detail replaces the constructor's image URL, so the header shows the image
        // from the latest setData payload.
        if (mBestOfDetail != null) {
            mImageURL = mBestOfDetail.getImageUrl();
        }
        if (mImageURL != null) {
            ViewUtils.loadImage(mContext, getImageURLWithDimen(mImageURL), holder.mImage);
        }
        holder.mMapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set only through setMapClickListener, and the tap calls it
                // directly.
                mMapClickListener.onMapClicked();
            }
        });
        holder.mShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from the constructor's item, while the image and link come from
                // the setData payload.
                ShareUtility.shareItem(mBestOfDetail.getImageUrl(), mBestOfTitle, mBestOfDetail.getShareUrl(), (Activity) mContext);
            }
        });

        holder.mBookmarkIcon.setImageResource(BookmarkHelper.isBookmarked(mBestOfDetail.getId()) ?
                R.drawable.ic_account_bookmark : R.drawable.ic_bookmark);

        // The tag records the state shown at bind time. The click handler reads it to choose
        // between deleting and adding the bookmark.
        holder.mBookmarkIcon.setTag(BookmarkHelper.isBookmarked(mBestOfDetail.getId()) ? "Bookmarked" : "AddBookmark");
        holder.mBookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag().toString().equals("Bookmarked")) {
                    BookmarkHelper.deleteBookmark(mBestOfDetail.getId(), holder.mBookmarkIcon, mContext);
                } else {
                    BookmarkHelper.addBookmark(mBestOfDetail.getId(), holder.mBookmarkIcon, mContext);
                }

            }
        });
    }

    public void setMapClickListener(OnMapClickedListener mapClickListener) {
        mMapClickListener = mapClickListener;
    }

    /**
     * configures the article viewholder
     */
    private void configureArticleViewHolder(ArticleViewHolder holder) {
        // Reads the row at index 1 (the numeric value of ARTICLE_VIEW), not the row being created.
        // The list must therefore hold a Bestofmention at index 1 when the first article holder is
        // created.
        Bestofmention bestofmentionDetail = (Bestofmention) mDataList.get(ViewTypes.ARTICLE_VIEW).getObject();
        if (bestofmentionDetail.getAuthor() != null) {
            holder.mAuthor.setText(mContext.getResources().getString(R.string.detail_article_author) + " " + bestofmentionDetail.getAuthor().getFirstName() + " " + bestofmentionDetail.getAuthor().getLastName());
        }
        if (bestofmentionDetail.getDatePublished() != null) {
            holder.mDate.setText(mContext.getResources().getString(R.string.detail_article_posted) + " " + DateFormatHelper.getPrettyFormattedDate(mContext, bestofmentionDetail.getDatePublished(), true));
        }
        if (bestofmentionDetail.getBody() != null) {
            // The body goes in as a UTF-8 string with no base URL, so a '#' or '%' in the HTML is
            // not read as URL syntax, as loadData would read it.
            holder.mWebView.loadDataWithBaseURL(null, ViewUtils.getArticleFormattedBody(bestofmentionDetail.getBody()),
                    "text/html", "utf-8", null);
            holder.mWebView.setWebViewClient(new CustomWebViewClient(mContext));
        }

    }

    private void configureBestOfItemViewHolder(BestOfItemViewHolder holder, final int position) {
        final Bestofitem bestofitem = (Bestofitem) mDataList.get(position).getObject();
        // Uses ViewUtils' own sizing helper with the activity, not this class's
        // getImageURLWithDimen.
        String imageUrl = ViewUtils.getImageURLWithDimen(bestofitem.getImageUrl(),
                (Activity) mContext);

        ViewUtils.loadImage(mContext, imageUrl, holder.ivBestOfItem);

        holder.tvIndex.setText(String.valueOf(bestofitem.getRank()));

        holder.tvBestOfItemTitle.setText(bestofitem.getName());
        // The description is HTML, and Html.fromHtml turns it into styled text.
        holder.tvBestOfItemDesc.setText(Html.fromHtml(bestofitem.getDescription()));

        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ranking item is converted to a Place before the place detail screen opens.
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, telvalor.blogto.models.Place.fromBestOf(bestofitem), false);

            }
        });

        holder.btnAddToFavourite.setText(bestofitem.isFavourite() ?
                mContext.getString(R.string.action_unmark_favourite) :
                mContext.getString(R.string.action_add_to_favourites));
        holder.btnAddToFavourite.setIconColor(
                bestofitem.isFavourite());

        // Stores the same reference back, so the row and both click handlers share one item object
        // whose flags they change.
        mDataList.get(position).setObject(bestofitem);

        holder.btnAddToFavourite.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The flag is flipped and the row rebound before the server call, so the button
                // changes at once. The old state becomes the delete argument: an item that was a
                // favourite sends delete=true, and one that was not sends false.
                if(bestofitem.isFavourite()) {
                    bestofitem.setFavourite(false);
                    mDataList.get(position).setObject(bestofitem);
                    notifyItemChanged(position);
                    authenticateUserBeforeAction(bestofitem.getListing(), 5,
                            mContext, true);
                }else {
                    bestofitem.setFavourite(true);
                    mDataList.get(position).setObject(bestofitem);
                    notifyItemChanged(position);
                    authenticateUserBeforeAction(bestofitem.getListing(), 5,
                            mContext, false);
                }
            }
        });

        holder.btnAddToDo.setText(bestofitem.isAddedToTodo() ? mContext.getString(R.string.action_unmark_todo) :
                mContext.getString(R.string.action_add_to_do));
        holder.btnAddToDo.setIconColor(
                bestofitem.isAddedToTodo());

        mDataList.get(position).setObject(bestofitem);

        holder.btnAddToDo.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {

                // Same pattern as favourites with action id 6, but notifyDataSetChanged rebinds
                // every row instead of only this one.
                if(bestofitem.isAddedToTodo()) {
                    bestofitem.setAddedToTodo(false);
                    mDataList.get(position).setObject(bestofitem);
                    notifyDataSetChanged();
                    authenticateUserBeforeAction(bestofitem.getListing(), 6,
                            mContext, true);
                }else {
                    bestofitem.setAddedToTodo(true);
                    mDataList.get(position).setObject(bestofitem);
                    notifyDataSetChanged();
                    authenticateUserBeforeAction(bestofitem.getListing(), 6,
                            mContext, false);

                }
            }
        });
    }

    /**
     * actionId 5 routes to the favourite calls and 6 to the to-do calls, and any other id does
     * nothing. With a stored user the call is made at once and the method returns without showing
     * a login.
     */
    public void authenticateUserBeforeAction(final int objectId, int actionId, final Context context, boolean delete) {
        if (LocalStore.userExists()) {
            switch (actionId) {
                case 5:
                    if (delete)
                        deleteFavourite(objectId, context);
                    else
                        markFavourite(objectId, context);
                    break;
                case 6:
                    if (delete)
                        deleteTodo(objectId, context);
                    else
                        markTodo(objectId, context);
                    break;
            }
            return;
        }

        // Not logged in: perform the action once the login dialog reports success
        ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
            @Override
            public void authenticationSuccess(int actionId) {
                switch (actionId) {
                    case 5:
                        markFavourite(objectId, context);
                        break;
                    case 6:
                        markTodo(objectId, context);
                        break;
                }
            }
        };
        ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
        Intent loginIntent = new Intent(context, ActivityLoginDialog.class);
        loginIntent.putExtra("ActionId", actionId);
        context.startActivity(loginIntent);
    }

    public void markFavourite(int objectId, final Context context) {
        UserActionServices.addPlaceFavourite(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean isSuccess) {
                // On success, the favourite list is refreshed through mUserActionStatus. The error
                // callback does nothing.
                mUserActionStatus.refreshFavouriteList(context, null);

            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, objectId);
    }

    public void deleteFavourite(int objectId, final Context context) {
        // The remove call takes the favourite id that mUserActionStatus finds for this listing,
        // not the listing id itself.
        AccountServices.removeFavourite(context, new AccountServices.DeleteUserItemAPI() {
            @Override
            public void requestListSuccessResponse(boolean status) {
                mUserActionStatus.refreshFavouriteList(context, null);
            }

            @Override
            public void requestErrorResponse(String message) {
            }
        }, mUserActionStatus.getFavouriteId(objectId));
    }

    public void markTodo(int objectId, final Context context) {
        UserActionServices.addPlaceTodo(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean isSuccess) {
                // On success the to-do list is refreshed. As with favourites, errors are not
                // handled.
                mUserActionStatus.refreshTodoList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, objectId);
    }

    public void deleteTodo(int objectId, final Context context) {
        // Like deleteFavourite, this sends the to-do id that mUserActionStatus looks up for the
        // listing, not the listing id.
        AccountServices.removeTodo(context, new AccountServices.DeleteUserItemAPI() {
            @Override
            public void requestListSuccessResponse(boolean status) {
                mUserActionStatus.refreshTodoList(context, null);
            }

            @Override
            public void requestErrorResponse(String message) {
            }
        }, mUserActionStatus.getTodoId(objectId));
    }

    private void configureSectionHeaderViewHolder(SectionHeaderViewHolder holder, int position) {
        // Section title rows carry a String payload, which is shown as is.
        holder.mSubSectionTitle.setText((String) mDataList.get(position).getObject());
    }

    /**
     * Holds the header image, the title and three action buttons. The buttons start invisible, and
     * the image gets layout params from ViewUtils that are sized for the activity.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private FloatingActionButton mShareIcon;
        private FloatingActionButton mBookmarkIcon;
        private FloatingActionButton mMapIcon;
        private TextView mTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.ivBestOf);
            mShareIcon = (FloatingActionButton) itemView.findViewById(R.id.fabShare);
            mShareIcon.setVisibility(View.INVISIBLE);
            mBookmarkIcon = (FloatingActionButton) itemView.findViewById(R.id.fabBookmark);
            mBookmarkIcon.setVisibility(View.INVISIBLE);
            mMapIcon = (FloatingActionButton) itemView.findViewById(R.id.fabMap);
            mMapIcon.setVisibility(View.INVISIBLE);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) mContext));
        }
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        private TextView mAuthor;
        private TextView mDate;
        private TextView mArticle;
        private WebView mWebView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            mAuthor = (TextView) itemView.findViewById(R.id.tvReviewAuthorMetaData);
            mDate = (TextView) itemView.findViewById(R.id.tvReviewDateMetaData);
            mArticle = (TextView) itemView.findViewById(R.id.tvArticle);
            mWebView = (WebView) itemView.findViewById(R.id.webView);
            // JavaScript is enabled and UTF-8 is set as the default text encoding for the article
            // body that the web view loads.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    public class CommentsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCommentCount;

        public CommentsViewHolder(View view) {
            super(view);
            tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
        }
    }

    /**
     * Implemented by the hosting screen and set through setMapClickListener. The header's map
     * button calls it.
     */
    public interface OnMapClickedListener {
        public void onMapClicked();
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mSubSectionTitle;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            mSubSectionTitle = (TextView) itemView.findViewById(R.id.tvSubSectionTitle);
        }
    }

    /**
     * Sub-item rows carry a Bestofmention. A tap opens another best-of detail screen for that
     * item.
     */
    public void configureBestOfRecentViewHolder(BestOfRecentItemViewHolder holder, final int position) {
        final Bestofmention bestofmention = (Bestofmention) mDataList.get(position).getObject();
        holder.mTitle.setText(bestofmention.getName());
        setMainImageWithCalculatedDimensions(holder, bestofmention);
        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BestofDetailFlowController.launchBestofDetailActivity(mContext,bestofmention);
            }
        });
    }

    private void setMainImageWithCalculatedDimensions(BestOfRecentItemViewHolder holder, Bestofmention bestofmention) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(bestofmention.getImageUrl()), holder.mImage);
    }


    /**
     * Appends the size as query parameters. For example, with width 720 and height 480, "img.jpg"
     * becomes "img.jpg?width=720&height=480".
     */
    public String getImageURLWithDimen(String imageUrl) {
        return imageUrl + "?width=" + mWidth + "&height=" + mheight;
    }
}
