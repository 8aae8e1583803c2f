/*
 * Loads the user's saved events page by page into a list shared with SavedEventsAdapter and shows
 * them with swipe-to-refresh. onViewCreated wires up the views, the adapter, the scroll listener
 * and refresh, then requests the first page. Each reply appends rows, stores the next-page URL and
 * clears the loading flag. Scrolling near the end requests the next page while that flag is clear
 * and a next URL exists, and a refresh clears the URL and the list before starting again. When
 * loading ends, or when the adapter empties the list, the account empty state or the network error
 * state is shown.
 */
package telvalor.blogto.controllers.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.controllers.main.NavigationActivity;
import telvalor.blogto.models.UserEvent;
import telvalor.blogto.services.AccountServices;

import java.util.ArrayList;
import java.util.List;

public class SavedEventsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Keeps the scroll listener from starting a second page request; it is boxed, so it must be
     * set before the first scroll callback unboxes it.
     */
    private Boolean mIsLoading;
    /**
     * Next-page URL from the last reply. Null asks the service for the first page, and null, an
     * empty string or the text "null" stops further paging.
     */
    private String mNextUrl;

    /**
     * Shared with the adapter as the same list object: loads append to it, refresh clears it and
     * the adapter removes from it on delete.
     */
    private List<UserEvent> mUserEventList = new ArrayList<>();

    NavigationActivity menuActivity;

    public static SavedEventsFragment newInstance() {
        return new SavedEventsFragment();
    }

    /**
     * Events callback and listeners
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Two rows are added to the visible count so the next page starts early. With 10
            // events (12 rows) and 5 children visible from position 5, 7 + 5 >= 12 triggers a
            // load.
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!mIsLoading) {
                if (mNextUrl != null && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0
                        && !mNextUrl.isEmpty() && !mNextUrl.equals("null")) {
                    // Set before the request so later scroll events skip; the footer flag takes
                    // effect only when the footer is next bound.
                    mIsLoading = true;
                    ((SavedEventsAdapter)mAdapter).isPaginating = true;
                    loadData(false);
                }
            }
        }
    };

    SavedEventsAdapter.OnEmptyListListener mOnEmptyListListener = new SavedEventsAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {
            // Reached when the adapter deletes the last saved event.
            showAccountEmptyState(true);
        }
    };

    /**
     * -------------------------------------------------------------------------
     * Start business logic
     * -------------------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupUI finds the views the next steps use, and
        // setInitialPaginationValues marks a load in progress before loadData(true) fetches the
        // first page with mNextUrl still null.
        setupUI(view);
        setupRecycleView();
        setupDataRefresh();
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

    private void setupUI(View view){
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setAccountEmptyStateTitle(getString(R.string.saved_events_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.saved_events_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_account_events);
    }

    private void setupRecycleView(){
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new SavedEventsAdapter(getContext(), mUserEventList, false, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setupDataRefresh(){
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mNextUrl makes the next load fetch the first page. The list is cleared
                // and the adapter notified before the request, so old rows leave the screen at
                // once.
                mNextUrl = null;
                mUserEventList.clear();
                mAdapter.notifyDataSetChanged();
                loadData(true);
            }
        });
    }

    private void setInitialPaginationValues(){
        mIsLoading = true;
    }

    private void onItemsLoadComplete(boolean networkAvailable) {
        // Stop the loading indicators and show the matching empty state
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        // The list's emptiness is the value passed; network availability only chooses which of the
        // two states gets it.
        if(networkAvailable){
            showAccountEmptyState(mUserEventList.isEmpty());
        } else {
            showNetworkErrorState(mUserEventList.isEmpty());
        }
    }

    private void loadData(boolean isSwipeToRefresh){
       // The network error state is passed false at the start of every load, whether first page or
       // next.
       showNetworkErrorState(false);

        AccountServices.getSavedEventsList(getActivity(), new AccountServices.UserEventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<UserEvent> array, String nextUrl) {
                // Results are appended, not replaced, so pages add up; a refresh must clear the
                // list first, as onRefresh does.
                mUserEventList.addAll(array);
                mNextUrl = nextUrl;
                ((SavedEventsAdapter)mAdapter).isPaginating = false;
                mAdapter.notifyDataSetChanged();
                mIsLoading = false;
                onItemsLoadComplete(true);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                // A failed page can be asked for again by the next scroll; the footer stops.
                mIsLoading = false;
                ((SavedEventsAdapter)mAdapter).isPaginating = false;
                mAdapter.notifyDataSetChanged();
                // Only the exact text "NoInternetConnection" selects the network error state; any
                // other error ends the load like a success.
                if(errorResponse.equals("NoInternetConnection")) {
                    onItemsLoadComplete(false);
                } else {
                    onItemsLoadComplete(true);
                }
            }
        }, mNextUrl, isSwipeToRefresh);
    }
}
