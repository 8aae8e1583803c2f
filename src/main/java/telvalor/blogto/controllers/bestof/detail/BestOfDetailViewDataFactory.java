/*
 * Builds the row list for one best-of detail screen and hands it to a listener several times as
 * asynchronous service calls finish. initiateDataProvider adds a header row and fetches the full
 * article. Signed-in users then go through a chain: favourites, then to-dos, then ranking rows,
 * then the Facebook comment count. Signed-out users go straight to ranking rows and the comment
 * count. The comment step appends comment and related rows, then fetches recent articles. Every
 * callback appends to the same shared list and passes that same list to
 * onFetchBestOfDetailDataSuccess, so the listener sees it grow.
 */
package telvalor.blogto.controllers.bestof.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailView.SectionDataType;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailView.ViewTypes;
import telvalor.blogto.models.Bestofitem;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.BestOfServices;
import telvalor.blogto.services.FacebookCommentCountServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ConnectivityUtil;
import telvalor.blogto.utilities.UserActionStatus;

import java.util.ArrayList;
import java.util.List;

public class BestOfDetailViewDataFactory {

    private static final String TAG = BestOfDetailViewDataFactory.class.getSimpleName();
    private final boolean mIsMainList = false;
    /**
     * Always false; passed as the refresh argument of the favourites request.
     */
    private final boolean mIsRefreshing = false;
    /**
     * Latches after the first successful to-do response, so later responses cannot append a second
     * set of ranking rows or start another comment fetch.
     */
    private boolean toDoSuccess = false;

    private Bestofmention mBestOf;
    private UserActionStatus mUserActionStatus;

    private List<BestOfDetailView> list;
    private OnBestOfDetailDataBuilderListener mListener;

    /**
     * Both lists start empty, so a signed-out user's ranking rows get false for both favourite and
     * to-do.
     */
    private List<UserFavourite> mFavouriteList = new ArrayList<>();
    private List<UserToDo> mTodoList = new ArrayList<>();
    private Context mContext;

    public interface OnBestOfDetailDataBuilderListener {
        void onFetchBestOfDetailDataSuccess(Bestofmention bestOf, List<BestOfDetailView> listData);

        void onFetchDataFailure(String errorMessage);
    }

    /**
     * Entry point, and it must run before any other method: it resets the list and adds the header
     * before the first request so that the header sits at index 0.
     */
    public void initiateDataProvider(@NonNull final Context context, @NonNull final Bestofmention bestOf, @NonNull final OnBestOfDetailDataBuilderListener listener) {

        mContext = context;
        this.mBestOf = bestOf;
        mUserActionStatus = new UserActionStatus();
        this.mListener = listener;
        list = new ArrayList<>();

        setUpHeader();
        fetchBestOfDetailData();
    }

    private void fetchBestOfDetailData() {

        BestOfServices.BestOfArticleAPI callback = new BestOfServices.BestOfArticleAPI() {
            @Override
            public void requestArticleSuccessResponse(@NonNull final Bestofmention mBestOf) {

                BestOfDetailViewDataFactory.this.mBestOf = mBestOf;
                // Index 0 is always the header added in initiateDataProvider; its payload is
                // swapped for the full article object returned by the service.
                list.get(0).setObject(BestOfDetailViewDataFactory.this.mBestOf);
                setupListWithBestOfArticle();

                if (LocalStore.userExists()) {
                    // The listener is notified before the ranking rows exist, so the header and
                    // article can show while the account lists load.
                    mListener.onFetchBestOfDetailDataSuccess(BestOfDetailViewDataFactory.this.mBestOf, list);
                    fetchFavouriteListData();
                } else {
                    setupListWithBestOfItems();
                    mListener.onFetchBestOfDetailDataSuccess(BestOfDetailViewDataFactory.this.mBestOf, list);
                    // Without a valid connection the chain stops here, and the comments, related
                    // and recent sections are never added.
                    if (ConnectivityUtil.hasValidConnection(mContext))
                        fetchFacebookCommentsCount();
                }
            }

            @Override
            public void requestErrorResponse(@NonNull final String errorResponse) {
                mListener.onFetchDataFailure(errorResponse);
            }
        };

        // The id is turned into a string by concatenating it with an empty string.
        BestOfServices.getBestOfArticle(mContext, callback, mBestOf.getId() + "");
    }

    private void fetchFacebookCommentsCount() {

        FacebookCommentCountServices.FacebookCommentCountAPI callback = new FacebookCommentCountServices.FacebookCommentCountAPI() {
            @Override
            public void success(final String count) {

                mBestOf.setFacebookCount(count);
                setupListWithFBComments();
                setupListWithRelatedItems();

                mListener.onFetchBestOfDetailDataSuccess(mBestOf, list);
                fetchLatestBestOfArticle();
            }

            @Override
            public void failure() {

                // A failed count is stored as null; both outcomes then append the same sections in
                // the same order.
                mBestOf.setFacebookCount(null);
                setupListWithFBComments();
                setupListWithRelatedItems();

                mListener.onFetchBestOfDetailDataSuccess(mBestOf, list);
                fetchLatestBestOfArticle();
            }
        };

        FacebookCommentCountServices.getCount(mContext, mBestOf.getShareUrl(), callback);
    }

    private void fetchLatestBestOfArticle() {
        BestOfServices.BestOfMentionRecentAPI callback = new BestOfServices.BestOfMentionRecentAPI() {

            @Override
            public void requestListSuccessResponse(@NonNull List<Bestofmention> mBestOfMentionList, String nextUrl) {
                setupListWithLatestBestOf(mBestOfMentionList);
                mListener.onFetchBestOfDetailDataSuccess(mBestOf, list);
            }

            // Errors are ignored, so the list keeps no recent section and the listener is not
            // called again.
            @Override
            public void requestErrorResponse(@NonNull String errorResponse) {
            }
        };
        BestOfServices.getBestOfRecentList(mContext, callback, null, null, false, false, false);
    }

    private void setUpHeader() {
        list.add(new BestOfDetailView(ViewTypes.HEADER_VIEW, SectionDataType.HEADER_SECTION, mBestOf));
    }

    private void setupListWithBestOfArticle() {
        list.add(new BestOfDetailView(ViewTypes.ARTICLE_VIEW, SectionDataType.ARTICLE_SECTION, mBestOf));
    }

    private void setupListWithBestOfItems() {

        // A null or empty item list adds no ranking rows.
        if (mBestOf.getBestOfItems() != null && mBestOf.getBestOfItems().size() != 0) {

            for (int counter = 0; counter < mBestOf.getBestOfItems().size(); counter++) {

                Bestofitem listing = mBestOf.getBestOfItems().get(counter);
                int listingId = listing.getListing();

                //Add isFavourite and isToDo to each BestOfItem
                boolean isTodo = false, isFavourite = false;

                // Every entry is scanned, with no early exit: a flag becomes true if any to-do or
                // favourite refers to the same listing id as this item.
                for (int i = 0; i < mTodoList.size(); i++) {
                    if (mTodoList.get(i).getListing().getId() == listingId)
                        isTodo = true;
                }

                for (int i = 0; i < mFavouriteList.size(); i++) {
                    if (mFavouriteList.get(i).getListing().getId() == listingId)
                        isFavourite = true;
                }

                listing.setAddedToTodo(isTodo);
                listing.setFavourite(isFavourite);

                list.add(new BestOfDetailView(ViewTypes.BEST_OF_RANKING, SectionDataType.BEST_OF_RANKING, listing));
            }
        }
    }

    private void fetchFavouriteListData() {

        AccountServices.FavouriteListAPI favouriteListAPI = new AccountServices.FavouriteListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserFavourite> userFavouriteArrayList, String nextUrl) {
                // On failure the previous list is kept (empty at first) and the chain still goes
                // on to the to-dos.
                mFavouriteList = userFavouriteArrayList;
                fetchToDoListData();
            }

            @Override
            public void requestErrorResponse(final String errorResponse) {
                fetchToDoListData();
            }
        };

        AccountServices.getFavouritePlaceLists(mContext, favouriteListAPI, null, mIsRefreshing);
    }

    private void fetchToDoListData() {

        AccountServices.ToDoListAPI callback = new AccountServices.ToDoListAPI() {
            @Override
            public void requestListSuccessResponse(final List<UserToDo> mTodoList, String nextUrl) {

                /**
                 * Only the first successful response is handled
                 */
                if (!toDoSuccess) {
                    toDoSuccess = true;
                    // The parameter shadows the field, so the field is reached through the outer
                    // instance and refilled in place rather than replaced.
                    BestOfDetailViewDataFactory.this.mTodoList.clear();
                    BestOfDetailViewDataFactory.this.mTodoList.addAll(mTodoList);
                    setupListWithBestOfItems();
                    mListener.onFetchBestOfDetailDataSuccess(mBestOf, list);
                    if (ConnectivityUtil.hasValidConnection(mContext))
                        fetchFacebookCommentsCount();
                }
            }

            @Override
            public void requestErrorResponse(final String errorResponse) {
                // On failure the listener gets the list as it stands, without ranking rows, and no
                // comment fetch starts.
                mListener.onFetchBestOfDetailDataSuccess(mBestOf, list);
            }
        };
        AccountServices.getToDoLists(mContext, callback, null, true);
    }

    private void setupListWithFBComments() {
        // The comments row carries an empty string as its payload.
        list.add(new BestOfDetailView(ViewTypes.COMMENTS_VIEW, SectionDataType.COMMENTS, ""));
    }

    private void setupListWithRelatedItems() {

        // The title row is added for any non-null related list, including an empty one.
        if (mBestOf.getRelatedArticles() != null) {
            list.add(new BestOfDetailView(ViewTypes.SECTION_TITLE_VIEW, SectionDataType.RELATED_BEST_OF, mContext.getResources().getString(R.string.bestof_detail_you_may_also_like)));
            for (int counter = 0; counter < mBestOf.getRelatedArticles().size(); counter++)
                list.add(new BestOfDetailView(ViewTypes.SUB_ITEM_VIEW, SectionDataType.RELATED_BEST_OF, mBestOf.getRelatedArticles().get(counter)));
        }
    }


    private void setupListWithLatestBestOf(List<Bestofmention> latestBestOfMentionList) {
        // The title is added even when the response is empty. Up to two articles whose id differs
        // from the current one follow it. With ids 5, 7, 9, 11 and current id 7, rows for 5 and 9
        // are added.
        list.add(new BestOfDetailView(ViewTypes.SECTION_TITLE_VIEW, SectionDataType.RECENT_BEST_OF, mContext.getResources().getString(R.string.latest_best_of)));
        int counter = 0;
        for (int i = 0; i < latestBestOfMentionList.size(); i++) {
            if (mBestOf.getId() != latestBestOfMentionList.get(i).getId() && counter < 2) {
                counter++;
                list.add(new BestOfDetailView(ViewTypes.SUB_ITEM_VIEW, SectionDataType.RECENT_BEST_OF, latestBestOfMentionList.get(i)));

            }
        }
    }
}
