package telvalor.blogto.controllers.account.todo;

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
import telvalor.blogto.models.UserToDo;

import java.util.ArrayList;
import java.util.List;

public class ToDoListFragment extends BaseFragment {
    NavigationActivity menuActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private ToDoListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The next page's URL as returned with the last non-empty page. null means start from the
     * first page.
     */
    private String mNextUrl;
    /**
     * Blocks scroll-triggered loads while a request is in flight.
     */
    private Boolean mIsLoading;
    /**
     * The same list object is passed to the adapter. addAll or clear here, followed by
     * notifyDataSetChanged, changes what is shown.
     */
    private List<ToDoListViewModel> mList = new ArrayList<>();

    /**
     * The raw to-dos from every loaded page, kept for the map screen.
     */
    private List<UserToDo> mToDoList = new ArrayList<>();

    public static ToDoListFragment newInstance() {
        return new ToDoListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onPrepareOptionsMenu, and the invalidate makes the activity prepare the menu
        // again so the location item is shown.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        setupRecycleView();
        setupDataRefresh();
        // Sets mIsLoading to true before the first load, so scrolling cannot start a second
        // request until that load answers.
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
        setAccountEmptyStateTitle(getString(R.string.todo_placeholder_title));
        setAccountEmptyStateDescription(getString(R.string.todo_placeholder_description));
        setAccountEmptyStateIcon(R.drawable.ic_account_todo);
    }

    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The footer spinner starts hidden. The scroll listener turns it on only when it requests
        // another page.
        mAdapter = new ToDoListAdapter(getContext(), mList, false, toDoItemsChangedListener, mOnEmptyListListener);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setupDataRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        // Clearing mNextUrl makes the next request fetch the first page, and the empty notify
        // removes stale rows before it answers.
        mNextUrl = null;
        mList.clear();
        mToDoList.clear();
        mAdapter.notifyDataSetChanged();
        loadData(true);
    }


    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    /**
     * Stops both loading indicators. If the list is empty, it shows the empty state or the network
     * error state.
     */
    private void onItemsLoadComplete(boolean isNetworkAvailable) {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        if (isNetworkAvailable)
            showAccountEmptyState(mList.isEmpty());
        else
            showNetworkErrorState(mList.isEmpty());
    }

    private void loadData(boolean isRefreshing) {
        // Hides any earlier network error before the new request starts.
        showNetworkErrorState(false);
        ToDoListViewDataFactory.initiateDataProvider(getActivity(), mNextUrl, isRefreshing, new ToDoListViewDataFactory.OnToDoListDataBuilderListener() {
            @Override
            public void onFetchDataSuccess(List<ToDoListViewModel> list, List<UserToDo> toDoList, String nextUrl) {
                // An empty page adds no rows. The lists, mNextUrl and the loading flag stay as
                // they were, and the empty state shows only when no rows are left.
                if (toDoList.size() == 0) {
                    mAdapter.isPaginating = false;
                    mAdapter.notifyDataSetChanged();
                    onItemsLoadComplete(true);
                } else {
                    // Each page arrives with its own section headers and footer row, appended
                    // after the rows already shown.
                    mList.addAll(list);
                    mToDoList.addAll(toDoList);
                    mNextUrl = nextUrl;
                    mAdapter.notifyDataSetChanged();
                    mIsLoading = false;
                    mAdapter.isPaginating = false;
                    onItemsLoadComplete(true);
                }
            }

            @Override
            public void onFetchDataFailure(String errorMessage) {
                // Loading is released, so a later scroll asks for the page again.
                mIsLoading = false;
                mAdapter.isPaginating = false;
                mAdapter.notifyDataSetChanged();
                // Only this exact message shows the network error state. Any other failure is
                // treated like an empty result.
                if (errorMessage.equals("NoInternetConnection")) {
                    onItemsLoadComplete(false);
                } else {
                    onItemsLoadComplete(true);
                }
            }
        });
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // How many rows are attached, how many the adapter holds, and the first one visible.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisibleItems = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!mIsLoading && mNextUrl != null) {
                // Loads when the last visible row is within two of the end. With 5 visible, the
                // first at 14 and 20 in total, 5 + 2 + 14 = 21, which is at least 20, so it loads.
                if ((visibleItemCount + 2) + pastVisibleItems >= totalItemCount) {
                    // findFirstVisibleItemPosition returns -1 when no row is visible. An empty
                    // string or the text "null" also counts as no next page.
                    if (pastVisibleItems >= 0 && !mNextUrl.isEmpty() && !mNextUrl.equals("null")) {
                        mIsLoading = true;
                        mAdapter.isPaginating = true;
                        loadData(false);
                    }
                }
            }
        }
    };

    ToDoListAdapter.OnToDoItemsChangedListener toDoItemsChangedListener = new ToDoListAdapter.OnToDoItemsChangedListener() {
        @Override
        public void onToDoItemToggled() {
            // A toggled or removed item can change the grouping and counts, so the whole list is
            // reloaded.
            refreshData();
        }
    };

    ToDoListAdapter.OnEmptyListListener mOnEmptyListListener = new ToDoListAdapter.OnEmptyListListener() {
        @Override
        public void onListEmpty() {
            showAccountEmptyState(true);
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setupMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupMenu(Menu menu) {
        // Expects the activity's menu to contain action_location.
        MenuItem locationItem = menu.findItem(R.id.action_location);
        locationItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isAccepted = false;

        switch (item.getItemId()) {
            case R.id.action_location:
                // mToDoList is created as an ArrayList, so the raw cast holds. It covers the
                // to-dos from every page loaded so far.
                MapFlowController.launchMapActivity(getActivity(), (ArrayList) mToDoList, MapFlowController.MODULE_TYPE_TODO_PLACES, MapFlowController.MARKER_COUNT_MULTIPLE);
                isAccepted = true;
                break;
            default:
                isAccepted = super.onOptionsItemSelected(item);
                break;
        }

        return isAccepted;
    }
}
