/*
 * Shows a paged, refreshable list of places for one section of a place's detail screen: nearby
 * places, places of the same type or subtype, or places in its neighbourhood. onCreate reads the
 * section from a PlaceDetailViewModel passed as JSON in the "object" extra and the place from
 * CurrentPlace, then loadData picks the PlacesListingServices call for that section. Every success
 * handler funnels into dispatchUIRefreshOnResponseSuccess, which appends place rows plus one
 * load-more footer to the lists the adapter shows. The scroll listener calls loadData again with
 * mNextUrl, and pull-to-refresh calls it with the lists and URL reset.
 */
package telvalor.blogto.controllers.places.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailViewModel;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.PlacesListingServices;

import java.util.ArrayList;
import java.util.List;

public class PlacesMoreActivity extends BaseActivity {

  /**
   * Returned by getOptionsMenu in place of a menu resource id.
   */
  private static int NO_MENU = 0;
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private PlacesAdapter mAdapter;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private ProgressBar mProgressBar;
  /**
   * Next-page URL from the last success; null for the first page and after a refresh.
   */
  private String mNextUrl;
  /**
   * True from onCreate until the first success and again while a page is requested; failures leave
   * it set.
   */
  private Boolean mIsLoading;
  private List<PlaceListViewModel> mDataList = new ArrayList<>();
  private List<Place> mRawList = new ArrayList<>();
  /**
   * Supplies the section type that decides which list loadData fetches.
   */
  private PlaceDetailViewModel mPlaceDetailViewModel;
  private Place mPlace;

  @Override protected int getContentView() {
    return R.layout.activity_places_more;
  }

  @Override protected int getOptionsMenu() {
    return NO_MENU;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Getting the data.
    Intent intent = getIntent();
    // The extra must be present, since getExtras() and getString are used without a check; Gson
    // rebuilds the view model from the JSON text.
    String stringOjbect = intent.getExtras().getString("object");
    mPlaceDetailViewModel = new Gson().fromJson(stringOjbect, PlaceDetailViewModel.class);
    mPlace = CurrentPlace.getCurrentPlace();
    // The first request is sent before the setup calls below assign the views, adapter and scroll
    // listener that the response handlers use, and setInitialPaginationValues sets mIsLoading only
    // after it.
    loadData();
    setupUI();
    setupRecycleView();
    setupDataRefresh();
    setInitialPaginationValues();
  }

  private void setupUI() {
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    mProgressBar = (ProgressBar) findViewById(R.id.pb);
    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
  }

  private void setupRecycleView() {
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mAdapter = new PlacesAdapter(this, mDataList, mRawList, true);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
  }

  private void setupDataRefresh() {
    mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        mRawList.clear();
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        mNextUrl = null;
        loadData();
      }
    });
  }

  private void setInitialPaginationValues() {
    mIsLoading = true;
  }

  private void onItemsLoadComplete() {
    mSwipeRefreshLayout.setRefreshing(false);
    mProgressBar.setVisibility(View.GONE);
  }

  private void loadData() {
    // A section type matching none of the four branches loads nothing. The subtype and
    // neighbourhood branches set the title from mPlace on every page load; the other two keep the
    // existing title.
    if (mPlaceDetailViewModel.getSectiontype() == PlaceDetailViewModel.SectionTypes.NEARBY_SECTION) {
      fetchNearbyPlaceData();
    } else if (mPlaceDetailViewModel.getSectiontype() == PlaceDetailViewModel.SectionTypes.SUB_TYPE_SECTION) {
      fetchSubCategoryPlaceData();
      setTitle(mPlace.getType().getName()+ " / " + mPlace.getSubType().getName());
    } else if (mPlaceDetailViewModel.getSectiontype() == PlaceDetailViewModel.SectionTypes.TYPE_SECTION) {
      fetchCategoryPlaceData();
    } else if (mPlaceDetailViewModel.getSectiontype() == PlaceDetailViewModel.SectionTypes.NEIGHBOURHOOD_SECTION) {
      fetchNeighbourhoodPlaceData();
      setTitle(mPlace.getDefaultNeighborhood().getName());
    }
  }

  /**
   * Each fetch passes mPlace and mNextUrl and routes both callbacks to the shared success and
   * failure handlers, so the four fetches differ only in the service call.
   */
  private void fetchNearbyPlaceData() {
    PlacesListingServices.getNearbyPlacesList(this, new PlacesListingServices.PlacesAPI() {
      @Override public void requestListSuccessResponse(List<Place> response, String nextUrl) {
        dispatchUIRefreshOnResponseSuccess(response, nextUrl);
      }

      @Override public void requestErrorResponse(String errorResponse) {
        dispatchUIRefreshOnResponseFailure();
      }
    }, mPlace, mNextUrl, false);
  }

  private void fetchSubCategoryPlaceData() {
    PlacesListingServices.getSubCategoryPlacesList(this, new PlacesListingServices.PlacesAPI() {
      @Override public void requestListSuccessResponse(List<Place> response, String nextUrl) {
        dispatchUIRefreshOnResponseSuccess(response, nextUrl);
      }

      @Override public void requestErrorResponse(String errorResponse) {
        dispatchUIRefreshOnResponseFailure();
      }
    }, mPlace, mNextUrl, false, true);
  }

  private void fetchCategoryPlaceData() {
    PlacesListingServices.getCategoryPlacesList(this, new PlacesListingServices.PlacesAPI() {
      @Override public void requestListSuccessResponse(List<Place> response, String nextUrl) {
        dispatchUIRefreshOnResponseSuccess(response, nextUrl);
      }

      @Override public void requestErrorResponse(String errorResponse) {
        dispatchUIRefreshOnResponseFailure();
      }
    }, mPlace, mNextUrl, false);
  }

  private void fetchNeighbourhoodPlaceData() {
    PlacesListingServices.getNeighbourhoodPlacesList(this, new PlacesListingServices.PlacesAPI() {
      @Override public void requestListSuccessResponse(List<Place> response, String nextUrl) {
        dispatchUIRefreshOnResponseSuccess(response, nextUrl);
      }

      @Override public void requestErrorResponse(String errorResponse) {
        dispatchUIRefreshOnResponseFailure();
      }
    }, mPlace, mNextUrl, false, true);
  }

  /**
   * Replaces the previous footer with the new places and a fresh footer: a first page of 10 places
   * gives 11 rows, and a second page of 10 removes the footer and ends with 21. An empty page
   * still leaves one footer row. After a refresh the lists are empty, so nothing is removed.
   */
  private void dispatchUIRefreshOnResponseSuccess(List<Place> response, String nextUrl) {
    mRawList.addAll(response);
    if (mDataList.size() != 0) {
      mDataList.remove(mDataList.size() - 1);
    }
    for (int i = 0; i < response.size(); i++) {
      mDataList.add(new PlaceListViewModel(PlaceListViewModel.ViewTypes.PLACE_ITEM_VIEW, PlaceListViewModel.SectionTypes.PLACE_ITEM_SECTION, response.get(i)));
    }

    mDataList.add(new PlaceListViewModel(PlaceListViewModel.ViewTypes.LOAD_MORE_VIEW, PlaceListViewModel.SectionTypes.LOAD_MORE_SECTION, null)); // Footer item at the end of the list.
    mNextUrl = nextUrl;
    mAdapter.isPaginating = false;
    mAdapter.notifyDataSetChanged();
    mIsLoading = false;
    onItemsLoadComplete();
  }

  private void dispatchUIRefreshOnResponseFailure() {
    // mIsLoading stays set, so no further page is requested until a refresh succeeds.
    Toast.makeText(this, "Oops. Network error!", Toast.LENGTH_SHORT).show();
    onItemsLoadComplete();
  }

  private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Same two-row look-ahead as the main places list: a page loads once the first visible
      // position plus the on-screen rows plus two reaches the item count, and only while mNextUrl
      // names a further page.
      int numberOfVisibleItem = mLayoutManager.getChildCount() + 2;
      int lastItemPosition = mLayoutManager.getItemCount();
      int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      if (!mIsLoading && mNextUrl != null && (numberOfVisibleItem + firstVisibleItemPosition >= lastItemPosition) && firstVisibleItemPosition >= 0 && !(mNextUrl.equals("null")) && !(mNextUrl.isEmpty())) {
        mIsLoading = true;
        mAdapter.isPaginating = true;
        // loadData reuses the section from mPlaceDetailViewModel, so paging stays within the same
        // section.
        loadData();
      }
    }
  };

}
