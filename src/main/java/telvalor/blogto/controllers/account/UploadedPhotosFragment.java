/*
 * Hosts the uploaded-photos list: it owns the row list that UploadedPhotosAdapter displays, fills
 * it page by page from AccountServices.getUploadedPhotos, and switches between the list, empty and
 * network-error states. The first load runs from onViewCreated. A swipe clears the list and
 * reloads from the first page, and scrolling near the end requests the page named by mNextUrl.
 * mIsLoading gates the scroll trigger, and the footer row is removed before each page is appended
 * and added back after it. The toolbar's location action is hidden and consumed while this
 * fragment is shown.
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
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.services.AccountServices;

import java.util.ArrayList;
import java.util.List;

public class UploadedPhotosFragment extends BaseFragment {

    /**
     * URL of the next page from the last successful response. Null means the next request is for
     * the first page, which is also when a header row is added.
     */
    private String mNextUrl;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private UploadedPhotosAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * The same list object the adapter holds, so every change made here must be followed by an
     * adapter notify.
     */
    private List<AccountListViewModel> mDataList = new ArrayList<>();
    /**
     * True while the first load or a scroll-triggered page request is outstanding; it blocks
     * further scroll-triggered loads.
     */
    private Boolean mIsLoading;

    NavigationActivity menuActivity;

    public UploadedPhotosFragment() {

    }

    public static UploadedPhotosFragment newInstance() {
        return new UploadedPhotosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and the location item can be hidden.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
        setupRecycleView();
        setupDataRefresh();
        // Set before the first request so that scroll events during it do not ask for another
        // page.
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

        setAccountEmptyStateTitle(getString(R.string.uploaded_photo_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.uploaded_photo_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_menu_camera);
    }

    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new UploadedPhotosAdapter(getContext(), mDataList, false, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mNextUrl makes the reload fetch the first page and add the header row
                // again.
                mNextUrl = null;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                loadData(true);
            }
        });
    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    private void onItemsLoadComplete(boolean isNetworkAvailable) {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        if (isNetworkAvailable) {
            // Two rows or fewer means at most the header and footer, so no photos are listed. For
            // example, an empty first page leaves only the footer (size 1), and the empty state is
            // shown.
            showAccountEmptyState(mDataList.size() > 2 ? false : true);
        } else {
            showNetworkErrorState(mDataList.size() > 2 ? false : true);
        }
    }

    private void loadData(final boolean isRefreshing) {
        // Todo: show loading indicator
        showNetworkErrorState(false);
        // mNextUrl is null for the first page. isRefreshing is true for the first load and a swipe
        // refresh, and false for scroll pagination.
        AccountServices.getUploadedPhotos(getActivity(), new AccountServices.UploadedPhotosListAPI() {

            @Override
            public void requestListSuccessResponse(List<UserPhoto> array, String nextURL, int count) {
                if (mDataList.size() != 0) {
                    // Removing the 'LOADING' View
                    mDataList.remove(mDataList.size() - 1);
                }

                // Add header if we are on first page
                if (mNextUrl == null && !array.isEmpty()) {
                    mDataList.add(new AccountListViewModel(AccountListViewModel.ViewTypes.HEADER_VIEW, count));
                }

                for (int i = 0; i < array.size(); i++) {
                    mDataList.add(new AccountListViewModel(AccountListViewModel.ViewTypes.ITEM_VIEW, array.get(i)));
                }
                mDataList.add(new AccountListViewModel(AccountListViewModel.ViewTypes.LOAD_MORE_VIEW, null)); // Referring to the 'LOADING' View

                // The scroll listener later checks this to decide whether another page exists.
                mNextUrl = nextURL;
                mAdapter.notifyDataSetChanged();
                mIsLoading = false;
                mAdapter.isPaginating = false;
                onItemsLoadComplete(true);
            }

            @Override
            public void requestErrorResponse(String string_error) {
                // Loading is released, so a later scroll asks for the page again.
                mIsLoading = false;
                mAdapter.isPaginating = false;
                mAdapter.notifyDataSetChanged();
                // Only this exact error string counts as a connectivity failure; any other error
                // shows the empty state when the list has no photos.
                if (string_error.equals("NoInternetConnection")) {
                    onItemsLoadComplete(false);
                } else {
                    onItemsLoadComplete(true);
                }
            }
        }, mNextUrl, isRefreshing);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The two extra rows make loading start slightly before the last row is on screen. For
            // example, with 20 rows, 5 children and first visible 13: 7 + 13 = 20 ≥ 20, so the
            // next page is requested.
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!mIsLoading) {
                // mNextUrl must be a real URL: null, empty, and the literal string "null" all mean
                // there is no further page.
                if (mNextUrl != null && (visibleItemCount + firstVisibleItemPos) >= totalItemCount && firstVisibleItemPos >= 0 && !mNextUrl.isEmpty() && !mNextUrl.equals("null")) {
                    mIsLoading = true;
                    // The adapter reads this when the footer next binds, which shows its spinner.
                    mAdapter.isPaginating = true;
                    loadData(false);
                }
            }
        }
    };

    UploadedPhotosAdapter.OnEmptyListListener mOnEmptyListListener = new UploadedPhotosAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {
            // The adapter calls this after deletes leave no photos in the list.
            showAccountEmptyState(true);
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setupMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_location);
        // The location action is not offered on this screen.
        menuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_location) {
            // Consumed here, so the location action does nothing while this fragment is shown.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
