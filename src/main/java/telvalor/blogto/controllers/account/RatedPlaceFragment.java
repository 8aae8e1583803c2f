/*
 * Runs the account screen that lists the places the user has rated. It owns the list of ratings,
 * hands that same list to a RatedPlaceAdapter, and fills it page by page from AccountServices. The
 * first page loads when the view is created. Later pages load from the scroll listener, using the
 * next URL the previous response returned. A swipe refresh clears the list and starts again from
 * the first page. mIsLoading and mNextUrl together decide when a page may be requested, and
 * onItemsLoadComplete stops the spinners and chooses between the empty state and the network error
 * state.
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
import telvalor.blogto.models.UserRated;
import telvalor.blogto.services.AccountServices;

import java.util.ArrayList;
import java.util.List;

public class RatedPlaceFragment extends BaseFragment {
    private RatedPlaceAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter: this fragment appends pages to it and the adapter removes entries
     * from it.
     */
    private List<UserRated> mUserRatedList = new ArrayList<>();
    /**
     * URL of the next page from the last response. It is null before the first load and after a
     * refresh, which keeps the scroll listener from requesting a page until a response arrives.
     */
    private String mNextUrl;
    /**
     * Starts true so scrolling cannot request a page before the first load. The success and error
     * callbacks set it back to false.
     */
    private Boolean mIsLoading;
    NavigationActivity menuActivity;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Called by the adapter when its last rating is removed, so the empty state shows without a
     * reload.
     */
    RatedPlaceAdapter.OnEmptyListListener mOnEmptyListListener = new RatedPlaceAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {
            showAccountEmptyState(true);
        }
    };

    public static RatedPlaceFragment newInstance() {
        return new RatedPlaceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Rebuilds the activity's menu so that onPrepareOptionsMenu runs for this fragment and
        // hides the location action.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
        setupRecycleView();
        setupDataRefresh();
        // Must run before any scroll callback: mIsLoading is a Boolean that stays null until here,
        // and the scroll check unboxes it.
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

        setAccountEmptyStateTitle(getString(R.string.rated_places_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.rated_places_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_rating_default);
    }

    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter casts this Context to an Activity, and the false makes its footer spinner
        // start hidden.
        mAdapter = new RatedPlaceAdapter(getContext(), mUserRatedList,
                false, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mNextUrl makes loadData ask for the first page, and it also stops
                // scroll paging until the response sets the URL again.
                mNextUrl = null;
                mUserRatedList.clear();
                mAdapter.notifyDataSetChanged();
                loadData(true);
            }
        });
    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Adding 2 starts the next page two positions before the last item shows. With
                    // 20 ratings there are 22 items; with the first visible position at 12 and 8
                    // children on screen, 12+8+2=22 meets the total and a page loads.
                    int visibleItemCount = mLayoutManager.getChildCount() + 2;
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // A next URL that is null, the text "null" or empty means there is no further
                    // page.
                    if (!mIsLoading && mNextUrl != null &&
                            (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                            firstVisibleItemPosition >= 0 && !mNextUrl.equals("null") &&
                            !mNextUrl.isEmpty()) {
                        mIsLoading = true;
                        // This flag is read when the footer is bound, so the spinner shows only
                        // once the footer is rebound.
                        mAdapter.isPaginating = true;
                        loadData(false);
                    }
                }
            };

    /**
     * Runs after each load, successful or not. It stops both spinners, and each state is shown
     * only while the list has no entries.
     */
    private void onItemsLoadComplete(boolean didLoadSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        if (didLoadSuccess) {
            showAccountEmptyState(mUserRatedList.isEmpty());
        } else {
            showNetworkErrorState(mUserRatedList.isEmpty());
        }

    }

    private void loadData(boolean isRefreshing) {
        // Hides any earlier network error before the new request starts.
        showNetworkErrorState(false);
        AccountServices.getRatedPlaceLists(getActivity(),
                new AccountServices.RatedListAPI() {
                    @Override
                    public void requestListSuccessResponse(List<UserRated> items, final String nextUrl) {
                        // Pages are appended, so a refresh depends on the list being cleared
                        // before loadData runs.
                        mUserRatedList.addAll(items);
                        mNextUrl = nextUrl;
                        mAdapter.isPaginating = false;
                        mAdapter.notifyDataSetChanged();
                        mIsLoading = false;
                        onItemsLoadComplete(true);
                    }

                    @Override
                    public void requestErrorResponse(String errorMessage) {
                        // A failed page can be asked for again by the next scroll; the footer
                        // stops.
                        mIsLoading = false;
                        mAdapter.isPaginating = false;
                        mAdapter.notifyDataSetChanged();
                        // Only the "NoInternetConnection" message leads to the network error
                        // state; any other error is handled like a successful load that added
                        // nothing.
                        if (errorMessage.equals("NoInternetConnection")) {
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

    /**
     * Expects the menu to contain action_location: findItem returns null when the item is missing,
     * and setVisible would then throw.
     */
    private void setupMenu(Menu menu) {
        MenuItem mapItem = menu.findItem(R.id.action_location);
        mapItem.setVisible(false);
    }
}
