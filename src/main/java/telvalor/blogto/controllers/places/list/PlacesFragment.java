/*
 * Shows the paged list of places in a RecyclerView, with pull-to-refresh, filter and search menu
 * items, and the device location stored through FilterHelper. onViewCreated wires the views and
 * adapter, then setupLocationTracking either starts location updates and loads the first page or
 * asks for permission, whose result loads the list with the tracked location or the
 * FilterHelper.setTorontoLocation fallback. loadData asks PlaceListViewDataFactory for a page and
 * appends it to mDataList and mRawList, the lists given to the adapter. The scroll listener
 * requests the next page through mNextUrl, guarded by mIsLoading, while a refresh or an applied
 * filter clears the lists and reloads from the first page.
 */
package telvalor.blogto.controllers.places.list;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import telvalor.blogto.controllers.places.filters.FilterHelper;
import telvalor.blogto.controllers.places.filters.PlacesFilterActivity;
import telvalor.blogto.controllers.search.SearchActivity;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.ViewUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

public class PlacesFragment extends BaseFragment {

  /**
   * Request code for the location permission prompt; onRequestPermissionsResult handles only this
   * code and passes any other to super.
   */
  public static int LOCATION_PERMISSION = 1001;
  private static final String TAG = PlacesFragment.class.getSimpleName();
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private PlacesAdapter mAdapter;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private ProgressBar mProgressBar;
  /**
   * URL of the next page from the last successful load; null before the first load and after a
   * refresh or filter change. The scroll listener also treats an empty string or the text "null"
   * as no further page.
   */
  private String mNextUrl;
  /**
   * Blocks new page requests while true; set at view creation and whenever a page is requested,
   * and cleared only by a successful load, so a failed load leaves paging stopped until a refresh
   * or filter change succeeds.
   */
  private Boolean mIsLoading;
  /**
   * Rows shown by the adapter, which receives this list and mRawList in setupRecycleView; both are
   * changed in place and followed by notifyDataSetChanged, never reassigned.
   */
  private List<PlaceListViewModel> mDataList = new ArrayList<>();
  private List<Place> mRawList = new ArrayList<>();
  public MenuItem mFilterMenuItem;
  /**
   * True once onCreateOptionsMenu has built the menu and mFilterMenuItem exists; read by onResume.
   */
  public boolean initialMenuLoaded;

  NavigationActivity menuActivity;

  public static PlacesFragment newInstance() {
    return new PlacesFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Enables this fragment's menu items and has the activity rebuild its menu so they appear.
    setHasOptionsMenu(true);
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupUI(view);
    setupRecycleView();
    setupLocationTracking();
    setupDataRefresh();
    // Runs after setupLocationTracking may already have started a load, so mIsLoading stays true
    // until that load's success callback clears it.
    setInitialPaginationValues();

    menuActivity = (NavigationActivity) getActivity();
    // Cleared here so onResume only retints once onCreateOptionsMenu has run for this view.
    initialMenuLoaded = false;

    // Registered through a static method of PlacesFilterActivity, so filters applied on that
    // screen reload this list.
    PlacesFilterActivity.setFilterListener(onFilterAppliedListener);
  }

  @Override protected int getFragmentLayout() {
    return R.layout.fragment_place;
  }

  @Override public void onResume() {
    super.onResume();

    // Retints the filter icon on return, for example from PlacesFilterActivity, but only after the
    // menu exists; before that onCreateOptionsMenu does the tinting.
    if (initialMenuLoaded) {
      applyFilterStateToMenuIcon();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Location updates started in setupLocationTracking end with the view that started them.
    SmartLocation.with(getContext()).location().stop();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == LOCATION_PERMISSION) {
      // A grant on the first result starts tracking; a denial or an empty result array from an
      // interrupted request falls back to a fixed location from FilterHelper and still loads the
      // list.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // setupLocationTracking loads the list itself.
        setupLocationTracking();
      } else {
        FilterHelper.setTorontoLocation(getActivity());
        loadData(true);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Needs ACCESS_FINE_LOCATION already granted; then each location update is stored through
   * FilterHelper and the first page loads at once, without waiting for a fix. Otherwise it only
   * requests fine and coarse permission, and loading waits for onRequestPermissionsResult.
   */
  private void setupLocationTracking() {
    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      SmartLocation.with(getContext()).location().start(new OnLocationUpdatedListener() {
        @Override public void onLocationUpdated(Location location) {
          FilterHelper.setCurrentLocation(getActivity(), location);
        }
      });
      loadData(true);
    } else {
      requestPermissions(new String[] {
              Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
      }, LOCATION_PERMISSION);
    }
  }

  private void setupUI(View view) {
    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
  }

  private void setupRecycleView() {
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mAdapter = new PlacesAdapter(getContext(), mDataList, mRawList, false);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
  }

  private void setupDataRefresh() {
    mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Clearing both lists and the next-page URL makes the reload start from the first page,
        // with no old last row for the success handler to remove.
        mRawList.clear();
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        mNextUrl = null;
        loadData(true);
      }
    });
  }

  private void setInitialPaginationValues() {
    mIsLoading = true;
  }

  private void onItemsLoadComplete() {
    mSwipeRefreshLayout.setRefreshing(false);
    mProgressBar.setVisibility(View.GONE);
    // A list of one row or fewer counts as empty and shows the error state with whatever message
    // loadData set last.
    showNetworkErrorState(mDataList.size() <= 1);
  }

  /**
   * Hides any error state, then asks PlaceListViewDataFactory for the page at mNextUrl; a refresh
   * also scrolls back to the top. Results arrive through the listener, which appends to the shared
   * lists.
   */
  private void loadData(boolean refreshing) {
    showNetworkErrorState(false);

    if (refreshing) {
      mRecyclerView.scrollToPosition(0);
    }

    PlaceListViewDataFactory.initiateDataProvider(getActivity(), new PlaceListViewDataFactory.OnPlaceListDataBuilderListener() {
      @Override public void onFetchPlaceListDataSuccess(String nextUrl, List<PlaceListViewModel> models, List<Place> rawList) {
        mRawList.addAll(rawList);
        // The previous last row is dropped before the new models are appended: a list of 11 rows
        // plus 10 new models ends with 20 rows.
        if (mDataList.size() != 0) {
          mDataList.remove(mDataList.size() - 1);
        }
        mDataList.addAll(models);

        // One row or fewer after the append counts as no results; onItemsLoadComplete then shows
        // this message.
        if (mDataList.size() <= 1) {
          setNetworkErrorStateMessage(getString(R.string.no_filter_results));
        }

        mNextUrl = nextUrl;
        mAdapter.isPaginating = false;
        mAdapter.notifyDataSetChanged();
        mIsLoading = false;
        onItemsLoadComplete();
      }

      @Override public void onFetchDataFailure(String errorResponse) {
        // Only the no-connection error sets a message; other errors keep the message set before.
        // mIsLoading and isPaginating are left unchanged here.
        if (errorResponse.equals("NoInternetConnection")) {
          setNetworkErrorStateMessage(getString(R.string.not_connected_to_internet));
        }
        onItemsLoadComplete();
      }
    }, mNextUrl, refreshing, true);
  }

  private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Loads the next page once the end is within two rows of the screen: with 20 items, 6 rows
      // on screen and the first visible at 12, 6 + 2 + 12 = 20 meets the count. A first position
      // of -1, when nothing is shown, is rejected, and the URL checks stop paging at the last
      // page.
      int numberOfVisibleItem = mLayoutManager.getChildCount() + 2;
      int lastItemPosition = mLayoutManager.getItemCount();
      int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      if (!mIsLoading && mNextUrl != null && (numberOfVisibleItem + firstVisibleItemPosition >= lastItemPosition) && firstVisibleItemPosition >= 0 && !(mNextUrl.equals("null")) && !(mNextUrl.isEmpty())) {
        // Set before the request so further scroll events do not start a second load of the same
        // page; the success handler resets both flags.
        mIsLoading = true;
        mAdapter.isPaginating = true;
        loadData(false);
      }
    }
  };

  /**
   * Called when filters are applied in PlacesFilterActivity: clears the lists and paging state,
   * retints the filter icon and reloads from the first page.
   */
  PlacesFilterActivity.OnFilterApplied onFilterAppliedListener = new PlacesFilterActivity.OnFilterApplied() {
    @Override public void onFilterApplied() {
      mRawList.clear();
      mDataList.clear();
      mAdapter.notifyDataSetChanged();
      mNextUrl = null;
      applyFilterStateToMenuIcon();
      loadData(true);
    }
  };

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.places_list_menu, menu);
    mFilterMenuItem = menu.findItem(R.id.action_filter);
    // Tinted on every build of the menu, since invalidating the menu inflates the item anew.
    mFilterMenuItem.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp, LocalStore.filtersApplied() ? R.color.colorAccent : R.color.toolBarColor));
    initialMenuLoaded = true;

    super.onCreateOptionsMenu(menu, inflater);
  }

  private void applyFilterStateToMenuIcon() {
    // Does nothing until the menu exists; invalidating the menu makes the activity rebuild it,
    // which runs onCreateOptionsMenu and tints the icon again.
    if (mFilterMenuItem != null) {
      mFilterMenuItem.setIcon(ViewUtils.tintedDrawable(getActivity(), R.drawable.ic_filter_list_black_24dp, LocalStore.filtersApplied() ? R.color.colorAccent : R.color.toolBarColor));
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean eventHandled = true;
    int id = item.getItemId();

    // Filter and search items open their screens and count as handled, search in places mode; any
    // other item goes to the superclass.
    if (id == R.id.action_filter) {
      Intent intent = new Intent(getContext(), PlacesFilterActivity.class);
      startActivity(intent);
    } else if (id == R.id.action_search) {
      Intent intent = new Intent(getContext(), SearchActivity.class);
      intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SearchViews.PLACES_SEARCH);
      startActivity(intent);
    } else {
      eventHandled = super.onOptionsItemSelected(item);
    }
    return eventHandled;
  }

}
