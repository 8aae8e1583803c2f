/*
 * Shows one news article in a scrolling list: it starts from the News object passed in the
 * launching intent and fills the list with view models fetched in pages through
 * NewsDetailViewDataFactory. onCreate fixes the order: read the intent, build the adapter, build
 * the menu, start the first fetch, then register the login listener. Scrolling near the end asks
 * for the next page with the stored next URL. Each success replaces mNews, appends rows and
 * records a recently viewed entry. A bottom sheet menu shares the article or toggles its bookmark,
 * and the menu click and the login callback share the bookmark state and label.
 */
package telvalor.blogto.controllers.news.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseImageDetailActivity;
import telvalor.blogto.controllers.search.DefaultSearchResults;
import telvalor.blogto.controllers.search.SearchAdapter;
import telvalor.blogto.controllers.search.SearchViewModel;
import telvalor.blogto.models.News;
import telvalor.blogto.services.BookmarkHelper;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customdialog.BottomSheetListAdapter;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseImageDetailActivity {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();
    private News mNews;
    private String mImageURL;
    private int mNewsId;
    private String mNewsTitle;
    /**
     * Backing list for the adapter; every successful fetch appends to it, and the factory also
     * receives it.
     */
    List<NewsDetailViewModel> mList = new ArrayList<>();
    NewsDetailAdapter mAdapter;
    private String mNextUrl;
    /**
     * Guards pagination so only one page is requested at a time; onScrolled unboxes it, and
     * onCreate assigns it.
     */
    private Boolean mIsLoading;
    BottomSheetListDialog mMenuList;
    ArrayList<String> mMenuListData = new ArrayList<>();
    /**
     * Holds only "Bookmarked" or "AddBookmark", and picks which bookmark label the menu shows.
     */
    String isNewsBookmarked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the adapter, the menu and the fetch all read mNews.
        setupMainObject();
        setupRecyclerView();
        setupMenu();
        // The first fetch passes false with a null next URL, so no row is trimmed before the first
        // rows are added.
        fetchNewsDetailData(false);
        // Marks a load as in flight so scrolling cannot start a second request before the first
        // page's callback clears the flag.
        setInitialPaginationValues();
        ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
    }

    private void setupMainObject() {
        //Reading article object data from the intent before the API call completes
        Intent intent = this.getIntent();
        mNews = intent.getExtras().getParcelable("object");
        mNewsId = mNews.getId();
        mNewsTitle = mNews.getName();
        mImageURL = mNews.getImageUrl();
        setTitle(mNewsTitle);
    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    @Override
    protected void setAsRecentlyViewed() {
        // Re-runs after every successful page, formatting the publish date from the
        // "yyyy-MM-dd'T'hh:mm:ss" pattern into "MMMM dd" for the entry.
        SearchViewModel recentlyViewed = new SearchViewModel(mNewsTitle, DateFormatHelper.getFormattedDate(mNews.getDatePublished(), "MMMM dd", "yyyy-MM-dd'T'hh:mm:ss"), mNewsId, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.NEWS_ITEM);
        DefaultSearchResults.addRecentlyViewed(recentlyViewed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle to the article WebView so it resumes with the screen;
        // onPause mirrors this.
        if(mAdapter.getArticleWebView() != null) {
            mAdapter.getArticleWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdapter != null && mAdapter.getArticleWebView() != null) {
            mAdapter.getArticleWebView().onPause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_more) {
            mMenuList.show(getSupportFragmentManager(), "news");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView() {
        mAdapter = new NewsDetailAdapter(this, mList, mNews, false);
        getRecyclerView().setAdapter(mAdapter);
        getRecyclerView().addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Adding 2 starts loading two rows early; with 5 children, first visible position 13
            // and 20 items, 7 + 13 = 20 >= 20, so the next page is requested.
            int visibleItemCount = getLayoutManager().getChildCount() + 2;
            int totalItemCount = getLayoutManager().getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
            // A null next URL means the server offered no further page, so scrolling stops
            // fetching.
            if (!mIsLoading && mNextUrl != null) {
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                    //Paginate
                    mIsLoading = true;
                    // Tells the adapter a page is in progress before the request starts.
                    mAdapter.isPaginating = true;
                    fetchNewsDetailData(true);
                }
            }
        }
    };

    private void fetchNewsDetailData(boolean isLatestList) {
        NewsDetailViewDataFactory.initiateDataProvider(this, mNews, mNextUrl, new NewsDetailViewDataFactory.OnNewsDetailDataBuilderListener() {
            @Override
            public void onFetchNewsDetailDataSuccess(String nextUrl, News news, List<NewsDetailViewModel> viewModelList) {
                mNews = news;

                // On a paginated load the last existing row is dropped before the new rows are
                // appended; on an empty list or the first load, nothing is removed.
                if (mList.size() != 0 && isLatestList) {
                    mList.remove(mList.size() - 1);
                }
                mList.addAll(viewModelList);
                // Hands the same accumulated list back and redraws everything, because the removal
                // and the append change positions.
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();

                // The flag is cleared here and on a failure, so a failed page is asked for again
                // on the next scroll.
                mNextUrl = nextUrl;
                mIsLoading = false;
                setAsRecentlyViewed();
            }

            @Override
            public void onFetchDataFailure(String errorMessage) {
                // Clearing the flag without touching mNextUrl lets the next scroll retry the same
                // page.
                mIsLoading = false;
            }
        }, isLatestList, mList);
    }

    private void setupMenu() {
        // The insertion order must match NewsMenuItemKey: share at index 0, bookmark at index 1.
        // The bookmark state is kept as a string and compared by value in the click handler.
        isNewsBookmarked = BookmarkHelper.isBookmarked(mNews.getId()) ? "Bookmarked" : "AddBookmark";
        mMenuListData.add(getString(R.string.bottom_list_menu_share));
        // The label offers the opposite action: remove when already bookmarked, save otherwise.
        mMenuListData.add(getString(isNewsBookmarked.equals("Bookmarked") ? R.string.bottom_list_menu_remove_article : R.string.bottom_list_menu_save_article));
        mMenuList = BottomSheetListDialog.newInstance(mMenuListData);
        mMenuList.setMenuItemClickListener(onBottomListMenuItemClicked);
    }

    private BottomSheetListAdapter.OnBottomListMenuItemClicked onBottomListMenuItemClicked = new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
        @Override
        public void onClick(int position) {
            // The sheet closes before the chosen action runs, whichever item was tapped.
            mMenuList.dismiss();
            switch (position) {
                case NewsMenuItemKey.MENU_OPTION_SHARE:
                    ShareUtility.shareItem(mNews.getImageUrl(), mNewsTitle, mNews.getShareUrl(), NewsDetailActivity.this);
                    break;
                case NewsMenuItemKey.MENU_OPTION_BOOKMARK:
                    if (isNewsBookmarked.equals("Bookmarked")) {
                        BookmarkHelper.deleteBookmark(mNews.getId(), null, NewsDetailActivity.this);
                        isNewsBookmarked = "AddBookmark";
                        // Overwrites index 1 in place so the bookmark label keeps matching the new
                        // state.
                        mMenuListData.set(NewsMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_save_article));
                    } else {
                        BookmarkHelper.addBookmark(mNews.getId(), null, NewsDetailActivity.this);
                        isNewsBookmarked = "Bookmarked";
                        mMenuListData.set(NewsMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_remove_article));
                    }
                    break;
            }
        }
    };

    public class NewsMenuItemKey {
        /**
         * These values are the positions of the items in mMenuListData, so setupMenu's insertion
         * order must follow them.
         */
        public static final int MENU_OPTION_SHARE = 0;
        public static final int MENU_OPTION_BOOKMARK = 1;
    }

    ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
        @Override
        public void authenticationSuccess(int actionId) {
            // A login asked for by another action, such as saving an event row, saves no article.
            if (actionId != ActivityLoginDialog.NEWS_SAVE_ARTICLE) {
                return;
            }
            // Completes the save that needed a login, flipping the state and the label the same
            // way the menu's add branch does.
            BookmarkHelper.addBookmark(mNews.getId(), null, NewsDetailActivity.this);
            isNewsBookmarked = "Bookmarked";
            mMenuListData.set(NewsMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_remove_article));
        }
    };
}
