/*
 * Shows a paged, pull-to-refresh list of news items in a RecyclerView, loading each page through
 * NewsListingServices. The first page is requested from onResume while no adapter exists.
 * Scrolling near the end requests the page at mNextUrl, and refreshing or applying a filter resets
 * mNextUrl to null so that the next answer replaces the list instead of extending it. A request
 * counter drops answers that a later request has replaced. The filter icon is tinted by whether
 * LocalStore holds news category filters, and the fragment registers itself with
 * NewsFilterActivity as the receiver of applyFilter.
 */
package telvalor.blogto.controllers.news.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.controllers.main.NavigationActivity;
import telvalor.blogto.controllers.search.SearchActivity;
import telvalor.blogto.models.News;
import telvalor.blogto.services.NewsListingServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseFragment implements NewsFilterActivity.ApplyFilterInterface
{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private NewsAdapter mAdapter;
    /**
     * Starts empty for the placeholder adapter; the first successful answer replaces it with the
     * returned list, and later pages are appended to that list.
     */
    private List<News> mNewsList = new ArrayList<>();
    /**
     * Stays true from onViewCreated until the first page is answered, so scrolling before then
     * cannot start a page request. It must be set before the first scroll event, because the scroll
     * listener unboxes it.
     */
    private Boolean mIsLoading;
    /**
     * Null means the next answer starts a new list; after each answer it holds the URL of the next
     * page, and the scroll listener treats null, "null" and an empty string as no further page.
     */
    private String mNextUrl;
    /** Counts the requests made, so an answer to one that a later refresh or filter replaced is dropped. */
    private int mRequests;
    private MenuItem mFilterMenuItem;


    NavigationActivity menuActivity;


    public static NewsListFragment newInstance()
    {

        return new NewsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Rebuilds the activity's menu so that this fragment's options are added to it.
        getActivity().supportInvalidateOptionsMenu();

        // Registers this fragment with NewsFilterActivity as its ApplyFilterInterface, through
        // which applyFilter is reached.
        NewsFilterActivity.setApplyFilterListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // setupUI must run first, because the recycler view and refresh setup use the views it
        // looks up.
        setupUI(view);
        setupRecycleView(view);
        setupDataRefresh();
        setInitialPaginationValues();

        menuActivity = (NavigationActivity) getActivity();
    }

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_news;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter stays null until a first page has arrived, so a later resume reloads only if no
        // page has been shown yet.
        if (mAdapter == null) {
            loadData(true);
        }
    }

    //region Setup UI
    private void setupUI(View view)
    {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void setupRecycleView(View view)
    {
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        // Kept in a field so the scroll listener can read child and item counts from it.
        mLayoutManager= new LinearLayoutManager(getActivity());;
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A placeholder adapter over the empty list; mAdapter is only assigned once the first page
        // arrives.
        mRecyclerView.setAdapter(new NewsAdapter(getContext(),mNewsList,true));

        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // Count two extra items as visible so the next page is requested before the end is reached
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // Only one page request is made at a time: mIsLoading is set before the request and
            // cleared only when it is answered.
            if (!mIsLoading && mNextUrl != null)
            {
                // Example: 10 children on screen count as 12; with the first visible position at 8
                // and 20 items, 12 + 8 >= 20 starts the next page. The check
                // firstVisibleItemPosition >= 0 skips the case where no item is laid out (-1).
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0
                        && !mNextUrl.equals("null") && !mNextUrl.isEmpty())
                {
                    mIsLoading = true;
                    // mAdapter is not null here, because mNextUrl is only set by a successful
                    // answer, which also creates the adapter.
                    mAdapter.isPaginating = true;
                    loadData(false);

                }
            }
        }
    };

    public void setupDataRefresh()
    {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Clearing mNextUrl makes loadData ask for the first page and makes its answer
                // replace the list.
                mNextUrl = null;
                loadData(true);
            }
        });
    }

    private void setInitialPaginationValues()
    {
        // Blocks scroll-triggered paging until the first page is answered.
        mIsLoading = true;
    }
    //endregion


    private void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        // The error state shows when no item is loaded.
        showNetworkErrorState(mNewsList.isEmpty());
    }

    private void loadData(final boolean refreshing) {
        // The error state is hidden while a request is in flight and shown again only if the list
        // is still empty afterwards.
        showNetworkErrorState(false);
        // Captured by the callbacks below, which compare it with mRequests when they run.
        final int request = ++mRequests;
        NewsListingServices.getNewsLists(getActivity(), new NewsListingServices.NewsListAPI() {
        @Override
        public void requestListSuccessResponse(List<News> array, String nextUrl) {
            // A page that was still loading when the list was refreshed or filtered neither
            // replaces nor joins the new list.
            if (request != mRequests) {
                return;
            }

            // A null mNextUrl marks a first-page answer: the list and a new adapter replace the
            // old ones; otherwise the page is appended to the current list.
            if(mNextUrl == null) {
                mNewsList = array;
                mAdapter = new NewsAdapter(NewsListFragment.this.getContext(), mNewsList, false);
                mRecyclerView.setAdapter(mAdapter);
            }
            else {
                mNewsList.addAll(array);
            }

            // Stored for the next scroll-triggered request.
            mNextUrl = nextUrl;

            mAdapter.notifyDataSetChanged();

            mIsLoading = false;
            onItemsLoadComplete();
        }
        @Override
        public void requestErrorResponse(String errorResponse) {
            if (request != mRequests) {
                return;
            }
            // Only the "NoInternetConnection" error sets a message; other errors keep the message
            // already set.
            if (errorResponse.equals("NoInternetConnection")) {
                setNetworkErrorStateMessage(getString(R.string.not_connected_to_internet));
            }
            // A failed page is asked for again on the next scroll.
            mIsLoading = false;
            onItemsLoadComplete();
        }
        }, mNextUrl, refreshing, true);
    }


    // region Option Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.places_list_menu, menu);
        mFilterMenuItem = menu.findItem(R.id.action_filter);
        // Tinted on every build of the menu, since invalidating the menu inflates the item anew.
        mFilterMenuItem.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp, LocalStore.getNewsCategoryFilters() != null ? R.color.colorAccent : R.color.toolBarColor));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The search item is made visible and tinted each time the menu is prepared.
        setupMenu(menu);
        super.onPrepareOptionsMenu(menu);

    }

    private void applyFilterStateToMenuIcon() {
        // The item is null until onCreateOptionsMenu has run, so no tint is applied before the
        // menu exists.
        if(mFilterMenuItem != null)
        {
            mFilterMenuItem.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp, LocalStore.getNewsCategoryFilters() != null ? R.color.colorAccent : R.color.toolBarColor));
            // Invalidating rebuilds the menu, so onCreateOptionsMenu tints the new filter item
            // again.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void setupMenu(Menu menu) {

        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchMenu.setVisible(true);
        searchMenu.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_search_black_24dp, R.color.toolBarColor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isActive;

        int id = item.getItemId();

        // Filter and search items are handled here and return true; any other item is passed to
        // the superclass.
        if (id == R.id.action_filter) {

            Intent filterIntent = new Intent(getContext(), NewsFilterActivity.class);
            startActivity(filterIntent);
            isActive = true;

        } else if(id == R.id.action_search) {

            Intent intent = new Intent(getContext(), SearchActivity.class);
            // Tells SearchActivity to open its news search view.
            intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SearchViews.NEWS_SEARCH);
            startActivity(intent);
            isActive = true;
        } else {
            isActive = super.onOptionsItemSelected(item);
        }

        return isActive;
    }


    // endregion

    @Override
    public void applyFilter() {
        // The filtered list is loaded from the first page and replaces the current one.
        mNextUrl = null;
        loadData(true);
        applyFilterStateToMenuIcon();
    }
}
