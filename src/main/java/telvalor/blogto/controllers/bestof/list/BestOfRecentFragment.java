/*
 * Shows a paged list of best-of mentions in a RecyclerView, with pull-to-refresh. onViewCreated
 * finds the views, installs an adapter over the empty list, blocks scroll paging, then loads the
 * first page. loadData sends mNextUrl to BestOfServices. On success, a null mNextUrl means the
 * answer replaces the list behind a new adapter; otherwise the page is appended. Scrolling near
 * the end loads the next page, and a refresh clears mNextUrl to start over. mRequests tags each
 * call so that only the newest answer is applied.
 */
package telvalor.blogto.controllers.bestof.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.services.BestOfServices;

import java.util.ArrayList;
import java.util.List;

public class BestOfRecentFragment extends BaseFragment {

    private RecyclerView                mRecyclerView;
    private RecyclerView.LayoutManager  mLayoutManager;
    private BestOfRecentAdapter mAdapter;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout          mSwipeRefreshLayout;
    /**
     * Starts empty for the first adapter. A first-page answer replaces this reference with the
     * returned list, and later pages are appended to that list.
     */
    private List<Bestofmention>     mBestOfList = new ArrayList<>();

    /**
     * Stops the scroll listener from starting a second page request. It is true from
     * setInitialPaginationValues until the first answer, and again while a scroll-started page is
     * loading.
     */
    private Boolean                     mIsLoading;
    /**
     * Null means the next answer is a first page that replaces the list. Otherwise it holds the
     * server's link to the next page; the listener treats an empty string or the text "null" as
     * having no more pages.
     */
    private String                      mNextUrl;
    /** Counts the requests made, so an answer to one that a later refresh replaced is dropped. */
    private int                         mRequests;

    /**
     * Only the adapter installed in setupRecyclerViewAdapter gets this true value; the adapters
     * built for loaded data are created with false.
     */
    private static final boolean mIsMainList = true;

    public static BestOfRecentFragment newInstance() {
        return new BestOfRecentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
        setupRecyclerViewAdapter();
        setupDataRefresh();
        setInitialPaginationValues();
        loadData(true);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_best_of_recent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupUI(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvBestOfRecent);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
    }

    private void setupRecyclerViewAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager((getActivity()));
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This adapter is not stored in mAdapter, which is first assigned when a first page
        // arrives.
        mRecyclerView.setAdapter(new BestOfRecentAdapter(getContext(), mBestOfList, mIsMainList));
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Adding 2 asks for the next page two rows before the end. Example: 10 rows loaded, 5
            // on screen and the first at position 3 gives 7 + 3 = 10 >= 10, so it loads; without
            // the 2 it would wait until position 5.
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();

            // Make Sure to initialize mRecyclerView variable before adding this even listener
            int firstVisibleItem = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // findFirstVisibleItemPosition returns -1 when nothing is shown, so the >= 0 test
            // skips that case.
            if (!mIsLoading && (mNextUrl != null)
                    && (visibleItemCount + firstVisibleItem) >= totalItemCount
                    && firstVisibleItem >= 0
                    && !mNextUrl.equals(("null"))
                    && !mNextUrl.isEmpty()){

                    // Set before the call so that further scroll events fired while this page
                    // loads start no duplicate request.
                    mIsLoading = true;
                    // mNextUrl is only set by a success, which has assigned mAdapter, so mAdapter
                    // is set by the time this runs.
                    mAdapter.isPaginating = true;
                    loadData(false);

            }
        }

    };

    private void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With mNextUrl null, the service is asked for the first page and the success
                // branch replaces the list and adapter. The new request number also drops any page
                // answer still pending.
                mNextUrl = null;
                loadData(true);
            }
        });
    }

    /**
     * Clears both spinners. The network error state shows when the list holds at most one item, so
     * it hides again after any answer with more.
     */
    private void onItemsLoadComplete() { //Call this method inside your available request api method.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        showNetworkErrorState(mBestOfList.size() <= 1);
    }

    private void setInitialPaginationValues() {
        // Scroll paging stays off until the first answer, success or error, sets this back to
        // false.
        mIsLoading = true;
    }

    /**
     * The service reads mNextUrl as it stands at call time; refreshing is passed through
     * unchanged.
     */
    private void loadData(boolean refreshing) {
        showNetworkErrorState(false);
        // Each call takes a new number, and its callbacks act only while that number is still the
        // latest.
        final int request = ++mRequests;

        BestOfServices.getBestOfRecentList(getContext(),
            new BestOfServices.BestOfMentionRecentAPI() {
                @Override
                public void requestListSuccessResponse(List<Bestofmention> array, String nextUrl) {
                    // A page that was still loading when the list was refreshed neither replaces
                    // nor joins the new list.
                    if (request != mRequests)
                        return;
                    // Null here means the initial load or a refresh, so the list and adapter start
                    // fresh.
                    if(mNextUrl == null){
                        mBestOfList = array;
                        mAdapter = new BestOfRecentAdapter(getContext(), mBestOfList, false);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mBestOfList.addAll(array);
                    }

                    // A null or "null" link from the server stops further scroll paging until a
                    // refresh.
                    mNextUrl = nextUrl;
                    // Needed for the appended case, where the adapter already holds mBestOfList
                    // and would not otherwise redraw.
                    mAdapter.notifyDataSetChanged();
                    mIsLoading = false;

                    onItemsLoadComplete();
                }

                @Override
                public void requestErrorResponse(String errorResponse) {
                    if (request != mRequests)
                        return;
                    // Only this exact error text sets the not-connected message; any other error
                    // leaves the message as it was.
                    if(errorResponse.equals("NoInternetConnection"))
                        setNetworkErrorStateMessage(getString(R.string.not_connected_to_internet));

                    // A failed page is asked for again on the next scroll.
                    mIsLoading = false;
                    onItemsLoadComplete();
                }
        }, null, mNextUrl, false, refreshing, true);


    }
}
