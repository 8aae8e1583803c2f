/*
 * Feeds a RecyclerView that shows one news article: a header with image, title, share and bookmark
 * buttons, an HTML body in a WebView with author and date, a comments entry, related news, ranked
 * events, best-of places and a pagination footer. Each row's NewsDetailViewModel supplies a view
 * type that picks both the holder built in onCreateViewHolder and the configure method run in
 * onBindViewHolder. Most rows read the shared mNewsDetail, which only setData assigns, from the
 * first row, so setData must run before the body or comments rows are created. Event, favourite
 * and to-do buttons flip local flags, rebind rows, and send requests through the user action and
 * account services, or open the login screen when no user is stored.
 */
package telvalor.blogto.controllers.news.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.viewholders.BestOfItemViewHolder;
import telvalor.blogto.controllers.news.viewholders.NewsItemViewHolder;
import telvalor.blogto.controllers.webview.CustomWebViewClient;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofitem;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.BookmarkHelper;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.FacebookCommentsDialogFragment;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.UserActionStatus;
import telvalor.blogto.utilities.ViewUtils;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in is cast to Activity for image sizing and sharing, and to FragmentActivity
 * for the comments dialog, so it must be a FragmentActivity for every row type to work.
 */
public class NewsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag values stored on the bookmark button; its click listener compares the tag against
     * BOOKMARKED to choose between delete and add.
     */
    private static final String ADD_BOOKMARK = "AddBookmark";
    private static final String BOOKMARKED = "Bookmarked";
    /**
     * Read when the footer row binds; its progress bar shows only while this is true, so a change
     * appears only after that row is rebound.
     */
    public boolean isPaginating;
    private List<NewsDetailViewModel> mDataList = new ArrayList<>();
    private Context mContext;
    private News mNews;
    private String mImageURL;
    /**
     * Null until setData runs; header binding, the body row and the comments row all dereference
     * it.
     */
    private News mNewsDetail;
    private String mNewsTitle;
    private String mRawArticleBody;
    /**
     * Set from each NewsDetailViewHolder constructor, so it holds the image view of the latest
     * header row created; getMainImageView hands it out.
     */
    private ImageView mMainImageView;
    /**
     * Set from each NewsBodyViewHolder constructor, so it holds the web view of the latest body
     * row created.
     */
    private WebView mArticleWebView;
    /**
     * Used after favourite and to-do requests to refresh the stored lists, and to look up the ids
     * that the delete calls send.
     */
    private UserActionStatus mUserActionStatus = new UserActionStatus();

    /**
     * Only the title and image URL come from news here; the full article, mNewsDetail, arrives
     * later through setData.
     */
    public NewsDetailAdapter(@NonNull Context context, @NonNull List<NewsDetailViewModel> dataList, @NonNull News news, @NonNull boolean isPaginating) {
        mContext = context;
        mDataList = dataList;
        mNews = news;
        this.isPaginating = isPaginating;
        mImageURL = mNews.getImageUrl();
        mNewsTitle = mNews.getName();
    }

    /**
     * Precondition: dataList is non-empty and its first row holds a News, which becomes
     * mNewsDetail and overrides the title and image URL taken in the constructor. No notify call
     * is made here, so the caller must refresh the list.
     */
    public void setData(@NonNull List<NewsDetailViewModel> dataList) {
        mDataList = dataList;
        mNewsDetail = (News) mDataList.get(0).getObject();
        mImageURL = mNewsDetail.getImageUrl();
        mNewsTitle = mNewsDetail.getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the cases below leaves this null.
        RecyclerView.ViewHolder mViewHolder = null;
        switch (viewType) {
            case NewsDetailViewModel.ViewTypes.HEADER_VIEW:
                View newsHeaderCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_detail_header, parent, false);
                mViewHolder = new NewsDetailViewHolder(newsHeaderCell);
                break;

            case NewsDetailViewModel.ViewTypes.BODY_VIEW:
                View articleBodyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_body, parent, false);
                NewsBodyViewHolder newsBodyViewHolder = new NewsBodyViewHolder(articleBodyView);
                mViewHolder = newsBodyViewHolder;
                String creditValue = "";
                // getImageCredit must be non-null here; an empty credit adds nothing. Example: a
                // credit of "<p>Staff</p>" loses its paragraph tags and becomes "Staff" inside the
                // photographer span appended after the body.
                if (mNewsDetail.getImageCredit().length() > 0) {
                    String imageCredit = mNewsDetail.getImageCredit().replace("<p>", "").replace("</p>", "");
                    creditValue = "<div class=\"rich-content-lead-photographer\"><span class=\"lead-photographer-label\">Photos by </span><span class=\"lead-photographer-value\">" + imageCredit + "</span></div>";
                }
                // The body is loaded when the holder is created rather than when it is bound, so
                // the HTML reflects mNewsDetail at creation time; binding only fills author and
                // date.
                String articleBody = mNewsDetail.getBody() + creditValue;
                // Given as a string with no base URL, so a '#' or '%' in the HTML is not read as
                // URL syntax, as loadData would read it.
                newsBodyViewHolder.mWebView.loadDataWithBaseURL(null, ViewUtils.getArticleFormattedBody(articleBody), "text/html", "utf-8", null);
                newsBodyViewHolder.mWebView.setWebViewClient(new CustomWebViewClient(mContext));
                break;

            case NewsDetailViewModel.ViewTypes.SECTION_TITLE_VIEW:
                View newsSectionHeaderCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_section_header, parent, false);
                mViewHolder = new NewsSectionHeaderViewHolder(newsSectionHeaderCell);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_ITEM_VIEW:
                View newsSubItemCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_item, parent, false);
                mViewHolder = new NewsItemViewHolder(newsSubItemCell, mContext);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_EVENT_ITEM_VIEW:
                View eventCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_detail_event_sub_item, parent, false);
                mViewHolder = new NewsEventSubItemViewHolder(eventCell);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_BESTOF_ITEM_VIEW:
                View bestOfCell = LayoutInflater.from(mContext).inflate(R.layout.view_best_of_item, parent, false);
                mViewHolder = new BestOfItemViewHolder(bestOfCell);
                break;

            case NewsDetailViewModel.ViewTypes.SECTION_COMMENTS:
                View mCommentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comments, parent, false);
                CommentViewHolder commentViewHolder = new CommentViewHolder(mCommentView);
                mViewHolder = commentViewHolder;
                // Comment text and the click handler are set here, at creation; onBindViewHolder
                // has no case for this type, so later changes to the count don't reach an existing
                // holder.
                setComments(commentViewHolder);
                break;

            case NewsDetailViewModel.ViewTypes.LOAD_MORE_VIEW:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                mViewHolder = new FooterViewHolder(footerView);
                break;


        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type comes from getItemViewType, that is from the row's model, so the casts in the
        // configure methods hold only if each model's object matches: News for sub items,
        // RankedEvent for events, Bestofitem for best-of rows.
        switch (holder.getItemViewType()) {
            case NewsDetailViewModel.ViewTypes.HEADER_VIEW:
                NewsDetailViewHolder newsDetailViewHolder = (NewsDetailViewHolder) holder;
                configureNewsDetailViewHolder(newsDetailViewHolder);
                break;

            case NewsDetailViewModel.ViewTypes.BODY_VIEW:
                NewsBodyViewHolder newsBodyViewHolder = (NewsBodyViewHolder) holder;
                configureNewsBodyViewHolder(newsBodyViewHolder);
                break;

            case NewsDetailViewModel.ViewTypes.SECTION_TITLE_VIEW:
                NewsSectionHeaderViewHolder newsSectionHeaderViewHolder = (NewsSectionHeaderViewHolder) holder;
                configureNewsSectionHeaderViewHolder(newsSectionHeaderViewHolder, position);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_ITEM_VIEW:
                NewsItemViewHolder newsSubItemViewHolder = (NewsItemViewHolder) holder;
                configureNewsSubItemViewHolder(newsSubItemViewHolder, position);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_EVENT_ITEM_VIEW:
                NewsEventSubItemViewHolder newsEventSubItemViewHolder = (NewsEventSubItemViewHolder) holder;
                configureNewsEventSubItemViewHolder(newsEventSubItemViewHolder, position);
                break;

            case NewsDetailViewModel.ViewTypes.SUB_BESTOF_ITEM_VIEW:
                BestOfItemViewHolder bestOfItemViewHolder = (BestOfItemViewHolder) holder;
                configureBestOfItemViewHolder(bestOfItemViewHolder, position);
                break;

            case NewsDetailViewModel.ViewTypes.LOAD_MORE_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(this.isPaginating ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both switches key off this value, so it must be one of the NewsDetailViewModel.ViewTypes
        // constants handled there.
        return mDataList.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Share sends the detail's image URL and share link with the current title, read at click time
     * rather than at bind time.
     */
    private void configureNewsDetailViewHolder(@NonNull final NewsDetailViewHolder viewHolder) {
        setMainImage(viewHolder);
        viewHolder.mNewsTitle.setText(mNewsTitle);
        viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtility.shareItem(mNewsDetail.getImageUrl(), mNewsTitle, mNewsDetail.getShareUrl(), (Activity) mContext);
            }
        });
        // Icon and tag are each taken from the same isBookmarked check at bind time; the tag is
        // what the click listener reads later.
        viewHolder.mBookmark.setImageResource(BookmarkHelper.isBookmarked(mNewsDetail.getId()) ? R.drawable.ic_account_bookmark : R.drawable.ic_bookmark);
        viewHolder.mBookmark.setTag(BookmarkHelper.isBookmarked(mNewsDetail.getId()) ? BOOKMARKED : ADD_BOOKMARK);
        viewHolder.mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag decides the action, not a fresh isBookmarked query; the helper receives
                // the button itself, so any change to its icon or tag after the click is left to
                // BookmarkHelper.
                if (view.getTag().toString().equals(BOOKMARKED)) {
                    BookmarkHelper.deleteBookmark(mNewsDetail.getId(),
                            viewHolder.mBookmark,
                            mContext);
                } else {
                    BookmarkHelper.addBookmark(mNewsDetail.getId(),
                            viewHolder.mBookmark,
                            mContext);

                }
            }
        });
    }

    /**
     * The image is requested at a size from getImageURLWithDimen for this activity; mImageURL
     * comes from the constructor or from setData, and an empty URL skips loading.
     */
    private void setMainImage(@NonNull final NewsDetailViewHolder viewHolder) {
        String imageUrl = mImageURL;
        if (!imageUrl.isEmpty()) {
            ViewUtils.loadImage(mContext,
                    ViewUtils.getImageURLWithDimen(imageUrl, (Activity) mContext),
                    viewHolder.mNewsImage);
        }
    }

    public void setMainImageView(@NonNull ImageView iv) {
        mMainImageView = iv;
    }

    @NonNull
    public ImageView getMainImageView() {
        return mMainImageView;
    }

    private void setArticleWebView(WebView wv) {
        mArticleWebView = wv;
    }

    public WebView getArticleWebView() {
        return mArticleWebView;
    }

    /**
     * Author text is the detail_article_author string, a space, then first and last name joined by
     * a space; date text is detail_article_posted, a space and DateFormatHelper's pretty form of
     * the publish date. A null author or date leaves that view's text unset.
     */
    private void configureNewsBodyViewHolder(@NonNull NewsBodyViewHolder viewHolder) {
        if (mNewsDetail.getAuthor() != null) {
            StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.detail_article_author));
            sb.append(" ");
            sb.append(mNewsDetail.getAuthor().getFirstName()).append(" ").append(mNewsDetail.getAuthor().getLastName());
            viewHolder.mAuthor.setText(sb.toString());
        }
        if (mNewsDetail.getDatePublished() != null) {
            viewHolder.mDate.setText(mContext.getResources().getString(R.string.detail_article_posted) + " " + DateFormatHelper.getPrettyFormattedDate(mContext, mNewsDetail.getDatePublished(), true));
        }
    }

    private void setComments(@NonNull CommentViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comments dialog for the article's share URL through the support
                // fragment manager, which needs the context to be a FragmentActivity.
                FacebookCommentsDialogFragment newFragment = FacebookCommentsDialogFragment.newInstance(mNewsDetail.getShareUrl());
                newFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "fbCommentsDialog");
            }
        });
        // A null count sets no text. "0" shows an invitation and hides the title; any other count
        // is parsed with Integer.valueOf to pick the plural, so it must be numeric. Example: "3"
        // picks the quantity-3 form of load_comment_title, formatted with "3".
        if (mNewsDetail.getFacebookCount() != null) {
            if (mNewsDetail.getFacebookCount().equals("0")) {
                viewHolder.tvCommentCount.setText("Add a comment");
                viewHolder.tvCommentTitle.setVisibility(View.GONE);
            } else {
                viewHolder.tvCommentTitle.setText("Join the conversation");
                final String title = mContext.getResources().getQuantityString(R.plurals.load_comment_title, Integer.valueOf(mNewsDetail.getFacebookCount()), mNewsDetail.getFacebookCount());
                viewHolder.tvCommentTitle.setVisibility(View.VISIBLE);
                viewHolder.tvCommentCount.setText(title);
            }
        }
    }

    private void configureNewsSectionHeaderViewHolder(NewsSectionHeaderViewHolder newsSectionHeaderViewHolder, int position) {
        // The title is fixed text; position is not used.
        newsSectionHeaderViewHolder.mSubSectionTitle.setText("You might also like...");
    }

    private void configureNewsSubItemViewHolder(@NonNull NewsItemViewHolder holder, int position) {
        // Image, title and click target all come from the News held in this row.
        News news = (News) mDataList.get(position).getObject();
        ViewUtils.loadImage(mContext,
                ViewUtils.getImageURLWithDimen(news.getImageUrl(), (Activity) mContext),
                holder.mImage);
        holder.mTitle.setText(news.getName());
        final int pos = position;
        holder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read again at click time with the position captured at bind, so this
                // opens whatever News sits at that index in the list held when the click happens.
                News news = (News) mDataList.get(pos).getObject();
                NewsDetailFlowController.launchNewsDetailActivity(mContext, news);
            }
        });
    }

    private void configureNewsEventSubItemViewHolder(@NonNull NewsEventSubItemViewHolder holder, @NonNull final int position) {
        final News.RankedEvent rankedEvent = (News.RankedEvent) mDataList.get(position).getObject();
        holder.mSubItemTitle.setText(rankedEvent.getTitle());
        holder.mSubItemDate.setText(rankedEvent.getDate());
        holder.mSubItemVenue.setText(rankedEvent.getVenueName());
        holder.mSubItemDescription.setText(rankedEvent.getDescription());

        // The label reflects the local flag only. Clicks flip the flag first and then call the
        // service, so the label changes whether or not the request succeeds. Without a user no
        // request is sent, so the flag stays unset.
        holder.mEventAddedTitle.setText(mContext.getString(rankedEvent.isEventAdded() ? R.string.remove_from_my_events : R.string.add_to_my_events));
        holder.mAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankedEvent.isEventAdded()) {
                    rankedEvent.setEventAdded(false);
                    // Removal is sent whether or not a user is stored.
                    removeEvent(rankedEvent);
                } else {
                    rankedEvent.setEventAdded(LocalStore.userExists());
                    addEvent(rankedEvent);
                }
                // Rebinds only this row, so the label is recomputed from the flag just set.
                notifyItemChanged(position);
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen receives a new Event built from the ranked event's id and
                // title, with an empty third value.
                Event event = new Event(rankedEvent.getEventId(), rankedEvent.getTitle(), "");
                EventDetailFlowController.launchEventDetailActivity(mContext, event);
            }
        });
    }

    /**
     * Both callbacks are empty, so neither success nor failure changes the flag the caller already
     * set.
     */
    private void addEvent(News.RankedEvent mEvent) {
        if (LocalStore.userExists()) {
            UserActionServices.addEventBookmark(mContext, new UserActionServices.UserActionAPI() {
                @Override
                public void requestSuccessResponse(boolean isSuccess) {
                }

                @Override
                public void requestErrorResponse(String errorResponse) {
                }
            }, mEvent.getEventId());
        } else {
            // Without a user, the caller has left the flag unset, and only the login screen opens
            // with action id 11. No bookmark request is sent.
            Intent intent = new Intent(mContext, ActivityLoginDialog.class);
            intent.putExtra("ActionId", ActivityLoginDialog.EVENT_SAVE);
            mContext.startActivity(intent);
        }
    }

    /**
     * Unlike addEvent there is no user check here; the callbacks are empty, so a failure does not
     * restore the flag the caller cleared.
     */
    private void removeEvent(News.RankedEvent mRankedEvent) {
        AccountServices.removeSavedEvents(mContext, new AccountServices.DeleteUserItemAPI() {
            @Override
            public void requestListSuccessResponse(boolean isSuccess) {
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        }, mRankedEvent.getEventId());
    }

    private void configureBestOfItemViewHolder(BestOfItemViewHolder holder, int position) {
        // The captured bestofitem is the same object for both buttons' listeners below, so each
        // click reads and flips the current flags on it.
        final Bestofitem bestofitem = (Bestofitem) mDataList.get(position).getObject();

        String imageUrl = ViewUtils.getImageURLWithDimen(bestofitem.getImageUrl(), (Activity) mContext);
        ViewUtils.loadImage(mContext, imageUrl, holder.ivBestOfItem);

        // Rank is shown as its decimal string; rank 2 shows "2".
        holder.tvIndex.setText(String.valueOf(bestofitem.getRank()));
        holder.tvBestOfItemTitle.setText(bestofitem.getName());
        holder.tvBestOfItemDesc.setText(bestofitem.getDescription());

        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, Place.fromBestOf(bestofitem), false);
            }
        });

        // Button text and icon colour both follow isFavourite as it stands at bind time.
        holder.btnAddToFavourite.setText(bestofitem.isFavourite() ? mContext.getString(R.string.action_unmark_favourite) : mContext.getString(R.string.action_add_to_favourites));
        holder.btnAddToFavourite.setIconColor(bestofitem.isFavourite());
        // Writes back the same object reference read above, so the row's model keeps pointing at
        // this item.
        mDataList.get(position).setObject(bestofitem);
        holder.btnAddToFavourite.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // Both branches send the change, or ask for login with action id 5, and still flip
                // the favourite flag locally, whether or not a user exists. notifyDataSetChanged
                // rebinds every row, so the button text and colour follow the new flag.
                if (bestofitem.isFavourite()) {
                    // Action id 5 routes to deleteFavourite or markFavourite inside
                    // authenticateUserBeforeAction; delete is true here because the item was a
                    // favourite before the flip below.
                    authenticateUserBeforeAction(bestofitem.getListing(), 5, mContext, true);
                    bestofitem.setFavourite(false);
                    mDataList.get(position).setObject(bestofitem);
                    NewsDetailAdapter.this.notifyDataSetChanged();
                } else {
                    authenticateUserBeforeAction(bestofitem.getListing(), 5, mContext, false);
                    bestofitem.setFavourite(true);
                    mDataList.get(position).setObject(bestofitem);
                    NewsDetailAdapter.this.notifyDataSetChanged();
                }

            }
        });

        /** For Add to Do Button*/
        holder.btnAddToDo.setText(bestofitem.isAddedToTodo() ? mContext.getString(R.string.action_unmark_todo)
                : mContext.getString(R.string.action_add_to_do));
        // Button text and icon colour follow isAddedToTodo at bind time, in the same way as the
        // favourite button.
        holder.btnAddToDo.setIconColor(bestofitem.isAddedToTodo());
        mDataList.get(position).setObject(bestofitem);
        holder.btnAddToDo.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {

                // Unlike the favourite button, the flag flips and every row rebinds before the
                // request; delete is fixed by the branch, so this order does not change which call
                // is sent. Action id 6 routes to the to-do calls.
                if (bestofitem.isAddedToTodo()) {

                    bestofitem.setAddedToTodo(false);
                    mDataList.get(position).setObject(bestofitem);
                    notifyDataSetChanged();
                    authenticateUserBeforeAction(bestofitem.getListing(), 6, mContext, true);
                } else {

                    bestofitem.setAddedToTodo(true);
                    mDataList.get(position).setObject(bestofitem);
                    notifyDataSetChanged();
                    authenticateUserBeforeAction(bestofitem.getListing(), 6, mContext, false);
                }
            }
        });
    }

    /**
     * When a user is stored, the favourite (action id 5) or to-do (6) is added, or removed when
     * delete is true, straight away. Otherwise the listener is registered before the login
     * activity starts, and actionId is passed as the "ActionId" extra; a successful login then
     * sends the action.
     */
    public void authenticateUserBeforeAction(final int objectId, int actionId, final Context context, final boolean delete) {
        // With a user stored, only ids 5 and 6 do anything; any other id leaves the switch without
        // a request.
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
        } else {
            // objectId, context and delete are captured, but the action id comes from the login
            // callback; if no user is stored when it runs, the else branch opens login again.
            final ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
                @Override
                public void authenticationSuccess(int actionId) {
                    authenticateUserBeforeAction(objectId, actionId, context, delete);
                }
            };
            // Registered before startActivity so the listener is in place by the time the login
            // screen reports success.
            ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
            Intent intent = new Intent(context, ActivityLoginDialog.class);
            intent.putExtra("ActionId", actionId);
            context.startActivity(intent);
        }
    }

    /**
     * On success the favourite list held by mUserActionStatus is refreshed, the same object
     * deleteFavourite later asks for ids; errors are ignored.
     */
    public void markFavourite(int objectId, final Context context) {
        UserActionServices.addPlaceFavourite(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean isSuccess) {
                mUserActionStatus.refreshFavouriteList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        }, objectId);
    }

    /**
     * Removal sends the id that getFavouriteId returns for the listing, not the listing id itself,
     * so it depends on the favourite list held by mUserActionStatus.
     */
    public void deleteFavourite(int objectId, final Context context) {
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

    /**
     * On success the to-do list held by mUserActionStatus is refreshed; errors are ignored.
     */
    public void markTodo(int objectId, final Context context) {
        UserActionServices.addPlaceTodo(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean isSuccess) {
                mUserActionStatus.refreshTodoList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        }, objectId);
    }

    /**
     * Removal sends the id that getTodoId returns for the listing, so it depends on the to-do list
     * held by mUserActionStatus.
     */
    public void deleteTodo(int objectId, final Context context) {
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

    /**
     * Its constructor finds the header views, sizes the image and registers that image with the
     * adapter through setMainImageView.
     */
    public class NewsDetailViewHolder extends RecyclerView.ViewHolder {

        private FloatingActionButton mShare;
        private FloatingActionButton mBookmark;
        private ImageView mNewsImage;
        private TextView mNewsTitle;


        public NewsDetailViewHolder(View itemView) {
            super(itemView);
            mShare = (FloatingActionButton) itemView.findViewById(R.id.fabSubItemShare);
            mBookmark = (FloatingActionButton) itemView.findViewById(R.id.fabBookmark);
            // Both buttons start invisible; binding sets their icon, tag and listeners but not
            // their visibility.
            mShare.setVisibility(View.INVISIBLE);
            mBookmark.setVisibility(View.INVISIBLE);
            mNewsImage = (ImageView) itemView.findViewById(R.id.ivNews);
            // Layout parameters come from ViewUtils for this activity, so the image box is sized
            // before any image loads.
            mNewsImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) mContext));
            setMainImageView(mNewsImage);
            mNewsTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    public class NewsBodyViewHolder extends RecyclerView.ViewHolder {
        private TextView mAuthor;
        private TextView mDate;
        private WebView mWebView;

        public NewsBodyViewHolder(View itemView) {
            super(itemView);
            this.mAuthor = (TextView) itemView.findViewById(R.id.tvReviewAuthorMetaData);
            this.mDate = (TextView) itemView.findViewById(R.id.tvReviewDateMetaData);
            mWebView = (WebView) itemView.findViewById(R.id.webView);
            // JavaScript is enabled and UTF-8 set as the default encoding before
            // onCreateViewHolder loads the body HTML into this view.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // Registers this web view as the adapter's article web view, replacing any earlier
            // one.
            setArticleWebView(mWebView);
        }
    }

    public class NewsSectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mSubSectionTitle;

        public NewsSectionHeaderViewHolder(View itemView) {
            super(itemView);
            mSubSectionTitle = (TextView) itemView.findViewById(R.id.tvSubSectionTitle);
        }
    }

    /**
     * The row view doubles as the click target that opens the event, while the add-event layout
     * has its own listener.
     */
    public class NewsEventSubItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mSubItemTitle;
        private TextView mSubItemDescription;
        private TextView mSubItemDate;
        private TextView mSubItemVenue;
        private View mView;
        private RelativeLayout mAddEvent;
        private TextView mEventAddedTitle;

        public NewsEventSubItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mSubItemTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mSubItemDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            // The typeface is created from the font asset each time a holder of this type is
            // built.
            mSubItemDescription.setTypeface(Typeface.createFromAsset(mSubItemDescription.getContext().getAssets(), "fonts/Merriweather-Light.ttf"));
            mSubItemDate = (TextView) itemView.findViewById(R.id.tvSubItemDate);
            mSubItemVenue = (TextView) itemView.findViewById(R.id.tvSubItemVenue);
            mAddEvent = (RelativeLayout) itemView.findViewById(R.id.rlAddEvent);
            mEventAddedTitle = (TextView) itemView.findViewById(R.id.tvEventAddedTitle);
        }
    }

    /**
     * Its two text views are filled once, by setComments when the holder is created.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCommentTitle;
        private TextView tvCommentCount;

        public CommentViewHolder(View itemView) {
            super(itemView);
            tvCommentTitle = (TextView) itemView.findViewById(R.id.tvCommentTitle);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
        }
    }
}
