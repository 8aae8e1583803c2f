/*
 * Runs the places filter screen: Best-of and Latest-reviews checkboxes, a list of filter rows and
 * an Apply button. Edits go into mFilter, while mCurrentFilter keeps the filters stored at launch,
 * and Apply is shown selected whenever the two differ as JSON. Tapping a row saves mFilter to
 * LocalStore before opening a sub-filter screen, and onResume copies the category and location
 * fields back from the store. Apply stores mFilter, calls the static listener and closes the
 * screen.
 */
package telvalor.blogto.controllers.places.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.GetCurrentLocation;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

public class PlacesFilterActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PlacesFilterAdapter mAdapter;
    private CheckBox mSwitchBestOf;
    private CheckBox mSwitchLatestReviews;
    private CheckmarkButton mApply;

    //Instantiate on launch. If no filters applied, these should be the same
    private PlacesFilter mFilter;
    /**
     * Loaded once in onCreate and never reassigned, so it stays the baseline for
     * localFiltersApplied even after a reset.
     */
    private PlacesFilter mCurrentFilter;

    /**
     * Static, so it is shared by every instance; it must be set through setFilterListener before
     * Apply is tapped, because the Apply handler calls it directly.
     */
    private static OnFilterApplied filterAppliedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields start from the stored filters, so they match at launch and Apply starts
        // unselected.
        mCurrentFilter = LocalStore.getFilters();
        mFilter = LocalStore.getFilters();
        setupUI();
    }

    //So we can capture the state on reentry
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in setupUI; refreshing needs it.
        if (mAdapter == null) return;
        // The store is read back first so the rows and Apply state reflect what a sub-filter
        // screen saved.
        captureReturnedFilterParams();
        refreshParams();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_places_filter;
    }

    @Override
    protected int getOptionsMenu() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.places_filter_menu, menu);
        MenuItem resetMenuItem = menu.findItem(R.id.action_clear);
        View actionView = resetMenuItem.getActionView();
        // A custom action view receives the click itself, so the reset is wired here as well as in
        // onOptionsItemSelected.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset overwrites both the stored defaults and the current filters, then reloads
                // mFilter; mCurrentFilter is untouched, so Apply lights up if the launch filters
                // were not the defaults.
                LocalStore.setDefaultFilters(FilterHelper.defaultParams(PlacesFilterActivity.this));
                LocalStore.setFilters(LocalStore.getDefaultFilters());
                mFilter = LocalStore.getFilters();
                refreshParams();
            }
        });
        return true;
    }

    //Reset all filters. Should we show a little warning,
    //particularly for neighbourhood users?
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            LocalStore.setDefaultFilters(FilterHelper.defaultParams(PlacesFilterActivity.this));
            LocalStore.setFilters(LocalStore.getDefaultFilters());
            mFilter = LocalStore.getFilters();
            Log.v("PlacesFilterActivity", "Nearby Selected: " + mFilter.getPlaceLocation().isNearbySelected());
            refreshParams();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only category, sub-category and location are copied; the Best-of and Latest-review flags in
     * mFilter stay as toggled on this screen.
     */
    private void captureReturnedFilterParams() {
        mFilter.setCategory(LocalStore.getFilters().getCategory());
        mFilter.setHasSubCategory(LocalStore.getFilters().isHasSubCategory());
        mFilter.setSubCategory(LocalStore.getFilters().getSubCategory());
        mFilter.setCategorySelectedPosition(LocalStore.getFilters().getCategorySelectedPosition());
        mFilter.setSubCategorySelectedPosition(LocalStore.getFilters().getSubCategorySelectedPosition());
        mFilter.setPlaceLocation(LocalStore.getFilters().getPlaceLocation());
    }

    private void refreshParams() {
        // The adapter rebuilds its rows from the stored filters before it is told to redraw.
        mAdapter.refreshFilterData();
        mAdapter.notifyDataSetChanged();
        // setChecked calls the change listener when the value changes, so these lines can run the
        // Best-of and Latest-reviews handlers.
        mSwitchBestOf.setChecked(LocalStore.getFilters().isShowBestOf());
        mSwitchLatestReviews.setChecked(LocalStore.getFilters().isShowLatestReview());
        mApply.setSelectedState(localFiltersApplied());
    }

    //Starts here
    private void setupUI() {
        // Each checkbox gets its initial state before its listener is attached, so setup fires no
        // handler; the handlers use mApply and mAdapter, which exist once setupUI has finished.
        setupBestOfSwitch();
        setupLatestReviewsSwitch();
        setupApplyButton();
        setupRecyclerView();
    }

    private void setupBestOfSwitch() {
        mSwitchBestOf = (CheckBox) findViewById(R.id.cbBestOf);
        mSwitchBestOf.setChecked(LocalStore.getFilters().isShowBestOf());
        mSwitchBestOf.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchBestOf.setChecked(isChecked);
                mFilter.setShowBestOf(isChecked);
                // Best-of and Latest reviews exclude each other: checking Best-of unchecks Latest
                // reviews, whose handler then runs its unchecked branch, clearing nearby, setting
                // current coordinates and saving mFilter.
                if (mSwitchBestOf.isChecked()) {
                    mSwitchLatestReviews.setChecked(!isChecked);
                    mFilter.setShowLatestReview(!isChecked);
                }
                mApply.setSelectedState(localFiltersApplied());
            }
        });
    }

    private void setupLatestReviewsSwitch() {
        mSwitchLatestReviews = (CheckBox) findViewById(R.id.cbLatestReviews);
        mSwitchLatestReviews.setChecked(LocalStore.getFilters().isShowLatestReview());
        mSwitchLatestReviews.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchLatestReviews.setChecked(isChecked);
                mFilter.setShowLatestReview(isChecked);
                PlaceLocation location;
                // Turning Latest reviews on clears the location in both the store and mFilter,
                // refreshes the rows so location shows "all", and unchecks Best-of through its
                // handler.
                if (mSwitchLatestReviews.isChecked()) {
                    FilterHelper.clearLocationFilterApplied(PlacesFilterActivity.this);
                    mFilter.setPlaceLocation(FilterHelper.defaultLocationParams(PlacesFilterActivity.this));
                    mAdapter.refreshFilterData();
                    mAdapter.notifyDataSetChanged();
                    mSwitchBestOf.setChecked(!isChecked);
                    mFilter.setShowBestOf(!isChecked);
                } else {
                    // Turning it off keeps the chosen location but clears nearby and sets the
                    // coordinates from GetCurrentLocation; unlike other toggles, mFilter is saved
                    // to the store immediately.
                    location = mFilter.getPlaceLocation();
                    location.setNearbySelected(false);
                    location.setLatParam((String) GetCurrentLocation.location(PlacesFilterActivity.this)
                            .get(GetCurrentLocation.LATITUDE));
                    location.setLongParam((String) GetCurrentLocation.location(PlacesFilterActivity.this)
                            .get(GetCurrentLocation.LONGITUDE));
                    mFilter.setPlaceLocation(location);
                    LocalStore.setFilters(mFilter);
                }
                mApply.setSelectedState(localFiltersApplied());
            }
        });
    }

    private void setupApplyButton() {
        mApply = (CheckmarkButton) findViewById(R.id.btnApplyFilter);
        mApply.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Only here is mFilter written as the final filter before the listener is told and
                // the screen closes.
                LocalStore.setFilters(mFilter);
                filterAppliedListener.onFilterApplied();
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The two listeners defined below handle row taps and per-row clears.
        mAdapter = new PlacesFilterAdapter(this, null,
                onItemClickListener, individualFilterClearedListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Values passed as "filterType" to PlacesSubFilterActivity
     */
    public class FilterTypes {
        public static final int CATEGORY_FILTER = 0;
        public static final int SUB_CATEGORY_FILTER = 1;
    }

    /**
     * Row positions in the adapter. The first row is the Category Filter; the second
     * row is the SubCategory Filter if the category has subcategory items,
     * otherwise the Location Filter
     */
    private class FilterPositionTypes {
        public static final int CATEGORY_FILTER = 0;
        public static final int SUBCATEGORY_OR_LOCATION_FILTER = 1;
    }


    //Launch different activity for category items, subcategory items or location items
    //depending on which row of the adapter the user has clicked on
    PlacesFilterAdapter.OnItemClickListener onItemClickListener = new PlacesFilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object item) {
            // The sub-filter screens work from the stored filters, so current edits are saved
            // before any navigation.
            LocalStore.setFilters(mFilter);
            // Positions follow FilterHelper.defaultFilterTypes: 0 is category, 1 is sub-category
            // when hasSubCategory is set and location otherwise, and 2 is location.
            if (position == FilterPositionTypes.CATEGORY_FILTER) {
                //Category Filters
                Intent intent = new Intent(PlacesFilterActivity.this, PlacesSubFilterActivity.class);
                Bundle b = new Bundle();
                b.putInt("filterType", FilterTypes.CATEGORY_FILTER);
                intent.putExtras(b);
                startActivity(intent);
            } else if (position == FilterPositionTypes.SUBCATEGORY_OR_LOCATION_FILTER) {
                //SubCategory Filters OR Location Filters if no subcat
                if (LocalStore.getFilters().isHasSubCategory()) {
                    //SubCategory Filters
                    Intent subCategoryIntent = new Intent(view.getContext(), PlacesSubFilterActivity.class);
                    Bundle bunble = new Bundle();
                    bunble.putInt("filterType", FilterTypes.SUB_CATEGORY_FILTER);
                    subCategoryIntent.putExtras(bunble);
                    startActivity(subCategoryIntent);
                } else {
                    //Location Filters
                    mSwitchLatestReviews.setChecked(false);
                    mFilter.setShowLatestReview(false);
                    LocalStore.setFilters(mFilter);
                    Intent intent = new Intent(PlacesFilterActivity.this, PlacesLocationFilterActivity.class);
                    startActivity(intent);
                }
            } else {
                //Location Filters
                mSwitchLatestReviews.setChecked(false);
                mFilter.setShowLatestReview(false);
                LocalStore.setFilters(mFilter);
                Intent intent = new Intent(PlacesFilterActivity.this, PlacesLocationFilterActivity.class);
                startActivity(intent);
            }
        }
    };

    PlacesFilterAdapter.OnIndividualFilterClearedListener individualFilterClearedListener = new PlacesFilterAdapter.OnIndividualFilterClearedListener() {
        @Override
        public void onFilterCleared(CheckBox cb, int position, boolean isChecked) {
            // Each branch clears the same fields in mFilter and in the store, so a later onResume
            // copy-back and the rows agree.
            if (position == FilterPositionTypes.CATEGORY_FILTER) {
                //Category Filters Cleared
                mFilter.setCategory(null);
                mFilter.setCategory(null);
                mFilter.setSubCategory(null);
                mFilter.setHasSubCategory(false);
                FilterHelper.clearCategoryFilterApplied(PlacesFilterActivity.this);
            } else if (position == FilterPositionTypes.SUBCATEGORY_OR_LOCATION_FILTER) {
                //SubCategory Filters OR Location Filters if no subcat
                if (LocalStore.getFilters().isHasSubCategory()) {
                    //SubCategory Filters Cleared
                    mFilter.setSubCategory(null);
                    mFilter.setHasSubCategory(false);
                    FilterHelper.clearSubCategoryFilterApplied(PlacesFilterActivity.this);
                } else {
                    //Location Filters Cleared
                    mFilter.setPlaceLocation(FilterHelper.defaultLocationParams(PlacesFilterActivity.this));
                    FilterHelper.clearLocationFilterApplied(PlacesFilterActivity.this);
                }
            } else {
                //Location Filters Cleared
                mFilter.setPlaceLocation(FilterHelper.defaultLocationParams(PlacesFilterActivity.this));
                FilterHelper.clearLocationFilterApplied(PlacesFilterActivity.this);
            }
            // Reloads the rows from the store and recomputes the Apply state after the clear.
            refreshParams();
        }
    };

    /**
     * Both objects are serialized as PlacesFilter by the same Gson, so any differing field makes
     * the strings differ; e.g. showBestOf true against false returns true and Apply is selected.
     */
    private boolean localFiltersApplied() {
        Gson mGson = new Gson();
        String currentFiltersJson = mGson.toJson(mCurrentFilter, PlacesFilter.class);
        String appliedFiltersJson = mGson.toJson(mFilter, PlacesFilter.class);
        return !currentFiltersJson.equals(appliedFiltersJson);
    }

    public static void setFilterListener(OnFilterApplied filterListener) {
        // The listener is stored statically, so it outlives this activity.
        filterAppliedListener = filterListener;
    }

    public interface OnFilterApplied {
        void onFilterApplied();
    }
}
