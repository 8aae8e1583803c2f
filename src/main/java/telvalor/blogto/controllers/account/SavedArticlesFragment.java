/*
 * Hosts the saved-articles list: it owns the item list shared with SavedArticlesAdapter, fetches
 * pages through AccountServices.getSavedArticleLists, and chooses between the list, an empty-state
 * placeholder and a network-error placeholder. The first page loads from onViewCreated; later
 * pages load as the user scrolls near the end, using the next URL returned with the previous page,
 * while mIsLoading stops a second request from starting. Pull-to-refresh and a new sort order both
 * clear the list and next URL and reload with the current sort key. The sort order is picked in
 * SavedArticleSortingActivity, which calls applySorting through the listener registered in
 * onCreate.
 */
package telvalor.blogto.controllers.account;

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
import telvalor.blogto.models.NewsUserItem;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedArticlesFragment extends BaseFragment implements SavedArticleSortingActivity.SortListInterface {

    /**
     * Gates pagination: true while a request is in flight, set back to false when a page arrives
     * or the request fails.
     */
    private Boolean mIsLoading;
    /**
     * Next page URL from the last successful response; null, empty or the text "null" stops
     * further paging, and it is reset to null before a reload from the start.
     */
    private String mNextUrl;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SavedArticlesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Same list object the adapter shows, so every change here needs a notify call on the adapter.
     */
    private List<NewsUserItem> mNewsUserItems = new ArrayList<>();

    /**
     * Sort key sent with each request and handed to the sorting screen; starts as most recently
     * saved.
     */
    private String mSortBy = SavedArticleSortingActivity.SORT_RECENTLY_SAVED;

    private MenuItem mSortingMenuItem;
    NavigationActivity menuActivity;

    public static SavedArticlesFragment newInstance() {
        return new SavedArticlesFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();

        // Registered through a static setter so the sorting screen can call applySorting on this
        // fragment.
        SavedArticleSortingActivity.setApplySortingListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        setupRecycleView(view);
        setupDataRefresh();
        // Sets mIsLoading to true before the first load, so scrolling cannot start a page request
        // until the first page arrives or fails.
        setInitialPaginationValues();
        loadData(true);

        menuActivity = (NavigationActivity) getActivity();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_basic_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no adapter exists; onViewCreated creates one and starts its own load.
        if (mAdapter == null) {
            loadData(true);
        }
    }

    private void setupUI(View rootView) {
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = rootView.findViewById(R.id.pb);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);

        setAccountEmptyStateTitle(getString(R.string.saved_articles_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.saved_articles_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_account_bookmark);

    }

    private void setupRecycleView(View rootView) {

        // recycle view
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // false keeps the footer's progress bar hidden until a next page is requested.
        mAdapter = new SavedArticlesAdapter(getContext(), mNewsUserItems, false, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);

        // scroll handling
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    public void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // set next url to be null
                        mNextUrl = null;
                        // Emptied before the reload so the refreshed first page is not appended
                        // after the old items.
                        mNewsUserItems.clear();
                        mAdapter.notifyDataSetChanged();

                        loadData(true);
                    }
                });
    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // +2 for indicators
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView
                    .getLayoutManager()).findFirstVisibleItemPosition();

            if (!mIsLoading) {
                // A further page is asked for only with a usable next URL, a valid first visible
                // position and the end of the list in view.
                if (mNextUrl != null &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0 &&
                        !mNextUrl.equals("null") && !mNextUrl.isEmpty()) {
                    mIsLoading = true;
                    mAdapter.isPaginating = true;
                    loadData(false);
                }
            }
        }
    };

    /**
     * Called by the adapter after the last item is deleted.
     */
    SavedArticlesAdapter.OnEmptyListListener mOnEmptyListListener = new SavedArticlesAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {

            // present the empty view
            showAccountEmptyState(true);
        }
    };

    /**
     * Ends the refresh spinner and progress bar, then shows the matching placeholder only when the
     * list is empty.
     */
    private void onItemsLoadComplete(boolean isNetworkAvailable) {

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        if (isNetworkAvailable) {
            // network available

            // decide to display empty view placeholder or not
            showAccountEmptyState(mNewsUserItems.isEmpty());

        } else {
            // display network error placeholder
            showNetworkErrorState(mNewsUserItems.isEmpty());
        }
    }

    /**
     * shouldClearData and the current next URL and sort key are passed straight to the service.
     */
    private void loadData(boolean shouldClearData) {

        // reset no internet placeholder state
        showNetworkErrorState(false);

        AccountServices.getSavedArticleLists(getActivity(),
                new AccountServices.NewsListAPI() {
                    @Override
                    public void requestListSuccessResponse(List<NewsUserItem> array, String nextUrl) {

                        // Appends, so page two follows page one; refresh and sorting empty the
                        // list before asking again.
                        mNewsUserItems.addAll(array);
                        mNextUrl = nextUrl;
                        mAdapter.isPaginating = false;
                        mAdapter.notifyDataSetChanged();
                        mIsLoading = false;

                        onItemsLoadComplete(true);
                    }

                    @Override
                    public void requestErrorResponse(String error) {

                        // A failed page can be asked for again by the next scroll; the footer
                        // stops.
                        mIsLoading = false;
                        mAdapter.isPaginating = false;
                        mAdapter.notifyDataSetChanged();

                        // The service reports a lost connection by this exact error text; any
                        // other error is treated like a load with the network available.
                        if (error.equals("NoInternetConnection")) {
                            // network error while page loading

                            // display network error placeholder
                            onItemsLoadComplete(false);
                        } else {

                            // other backend error
                            onItemsLoadComplete(true);
                        }
                    }

                }, mNextUrl, mSortBy, shouldClearData);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_articles_sort_menu, menu);
        mSortingMenuItem = menu.findItem(R.id.action_sort_saved_articles);
        // Tints the sort icon to the toolbar color.
        mSortingMenuItem.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp, R.color.toolBarColor));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort_saved_articles) {
            // The sorting screen needs the current order to tick it; the choice comes back
            // through applySorting.
            Intent intent = new Intent(getContext(), SavedArticleSortingActivity.class);
            intent.putExtra("sortBy", mSortBy);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the sorting screen with the chosen key; resets the list and next URL so the reload
     * starts from the first page in the new order.
     */
    @Override
    public void applySorting(String sortBy) {

        // reset items related variables
        mNewsUserItems.clear();
        mAdapter.notifyDataSetChanged();
        mNextUrl = null;
        mSortBy = sortBy;

        loadData(true);
    }
}
