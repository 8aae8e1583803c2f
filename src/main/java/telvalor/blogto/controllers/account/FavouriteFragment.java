/*
 * Loads the user's favourite places page by page through AccountServices into a list that the
 * adapter also holds, so appending to or clearing it and calling notify updates the rows directly.
 * mNextUrl carries the next page's address between responses, mIsLoading keeps the scroll listener
 * from asking for a page while one is in flight, and swipe-to-refresh clears both list and cursor
 * and loads from the start. onViewCreated sets up views, adapter, refresh handler, loading flag
 * and first load in that order, since each step uses fields the earlier ones set.
 */
package telvalor.blogto.controllers.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.controllers.main.NavigationActivity;
import telvalor.blogto.flowcontrollers.MapFlowController;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.services.AccountServices;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private FavouriteAdapter mAdapter;
    private List<UserFavourite> mFavouriteList = new ArrayList<>();
    /**
     * Null means the first page; a response may set it to null, empty or the literal "null", and
     * each of those stops further paging.
     */
    private String mNextUrl;
    /**
     * Null until setInitialPaginationValues runs. Each response, success or error, sets it back
     * to false.
     */
    private Boolean mIsLoading;

    NavigationActivity menuActivity;

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Adding 2 makes the next page load two rows before the end. E.g. 22 rows (20
            // favourites plus header and footer), first visible 14, 6 on screen: 6 + 2 + 14 = 22
            // reaches 22, so a load starts.
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (!mIsLoading) {
                if (mNextUrl != null && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    if (!mNextUrl.equals("null") && !mNextUrl.isEmpty()) {
                        // Set before the request so further scroll events during it don't start a
                        // duplicate load.
                        mIsLoading = true;
                        // The footer spinner reads this flag when it next binds; no notify call is
                        // made here.
                        mAdapter.isPaginating = true;
                        loadData(false);
                    }
                }
            }
        }
    };

    FavouriteAdapter.OnEmptyListListener mOnEmptyListListener = new FavouriteAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {
            showAccountEmptyState(true);
        }
    };

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu plus invalidation make the host rebuild its menu, so
        // onPrepareOptionsMenu runs and shows the location item.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        setupRecycleView();
        setupDataRefresh();
        // Unboxing a null mIsLoading in onScrolled would throw, so this has to run before any
        // scroll; true also blocks paging until the first page answers.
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
    }

    private void setupUI(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setAccountEmptyStateTitle(getString(R.string.favourite_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.favourite_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_account_favourite);
    }

    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new FavouriteAdapter(getContext(), mFavouriteList, false, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes loadData fetch the first page; the list is cleared and
                // notified before the request so rows never bind indexes that no longer exist.
                mNextUrl = null;
                mFavouriteList.clear();
                mAdapter.notifyDataSetChanged();
                loadData(true);
            }
        });
    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    private void onItemsLoadComplete(boolean isNetworkAvailable) {
        // Stops the refresh and initial spinners, then shows the empty or the network-error
        // placeholder only when the list has nothing in it.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        if (isNetworkAvailable) {
            showAccountEmptyState(mFavouriteList.isEmpty());
        } else {
            showNetworkErrorState(mFavouriteList.isEmpty());
        }
    }

    private void loadData(boolean isRefreshing) {
        // Hides any earlier network-error placeholder before each request.
        showNetworkErrorState(false);
        AccountServices.getFavouritePlaceLists(getActivity(), new AccountServices.FavouriteListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserFavourite> array, String nextUrl) {
                // Pages are appended, so a refresh relies on the list having been cleared first.
                mFavouriteList.addAll(array);
                mNextUrl = nextUrl;
                mAdapter.isPaginating = false;
                mAdapter.notifyDataSetChanged();
                mIsLoading = false;
                onItemsLoadComplete(true);
            }

            @Override
            public void requestErrorResponse(String error_msg) {
                // A failed page can be asked for again by the next scroll; the footer stops.
                mIsLoading = false;
                mAdapter.isPaginating = false;
                mAdapter.notifyDataSetChanged();
                // NoInternetConnection is the error text that selects the network-error
                // placeholder; any other error falls back to the ordinary empty-state check.
                if (error_msg.equals("NoInternetConnection")) {
                    onItemsLoadComplete(false);
                } else {
                    onItemsLoadComplete(true);
                }
            }
        }, mNextUrl, isRefreshing);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setupMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupMenu(Menu menu) {
        MenuItem locationItem = menu.findItem(R.id.action_location);
        locationItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        int id = item.getItemId();
        if (id == R.id.action_location) {
            // mFavouriteList is an ArrayList, so the raw cast succeeds; the map gets every loaded
            // favourite with multiple markers.
            MapFlowController.launchMapActivity(getActivity(), (ArrayList) mFavouriteList, MapFlowController.MODULE_TYPE_FAVOURITE_PLACES, MapFlowController.MARKER_COUNT_MULTIPLE);
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
