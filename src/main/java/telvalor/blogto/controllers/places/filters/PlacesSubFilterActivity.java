/*
 * Shows one level of the places filter, either the category list or the sub-category list, chosen
 * by the "filterType" intent extra, and writes the user's pick into the PlacesFilter kept by
 * LocalStore. onCreate builds the RecyclerView and adapter first, then asks
 * PlacesFilterListService for the matching list, and the success callback swaps that list into the
 * adapter. A tap reads the stored filter, updates it, saves it back and closes the screen. Picking
 * a specific category instead starts a sub-category fetch, whose result only records whether
 * sub-categories exist before closing.
 */
package telvalor.blogto.controllers.places.filters;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.Category;
import telvalor.blogto.models.PlaceType;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.services.PlacesFilterListService;
import telvalor.blogto.services.storage.LocalStore;

import java.util.ArrayList;
import java.util.List;

public class PlacesSubFilterActivity extends BaseActivity{


    private RecyclerView mRecyclerView;
    private PlacesFilterAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts empty so the adapter can be built before any response arrives; each successful fetch
     * replaces it with the returned list.
     */
    private List<?> filterList = new ArrayList<>();
    /**
     * Holds the filterType extra; it is checked both when loading and again when a sub-category
     * response arrives, so the same callback behaves differently per screen.
     */
    private int mFilterType;
    private static int NO_MENU = 0;
    /**
     * Row position 0 is treated as the "all" entry in both lists and clears the selection at that
     * level.
     */
    private static int ALL_SELECTED = 0;
    private PlaceType mCategory;
    private Category mSubCategory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must exist; a missing "filterType" key yields 0.
        mFilterType = getIntent().getExtras().getInt("filterType");
        // setupUI must run first, because the fetch callbacks call mAdapter.
        setupUI();
        getDataFromAPIService();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_places_sub_filter;
    }

    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    // 0 = category list, 1 = sub category list
    private void getDataFromAPIService() {
        // Any other filter type loads nothing, leaving the list empty.
        if(mFilterType == PlacesFilterActivity.FilterTypes.CATEGORY_FILTER) {
            getCategoryList();
        } else if(mFilterType == PlacesFilterActivity.FilterTypes.SUB_CATEGORY_FILTER) {
            getSubCategoryList();
        }
    }

    private void getCategoryList() {

        PlacesFilterListService.getPlacesFilterLists(PlacesSubFilterActivity.this, new PlacesFilterListService.PlacesFilterAPI() {
            @Override
            public void requestSuccessResponse(List<?> array) {
                filterList = array;
                mAdapter.setSubFilterData(filterList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }

            // specify filter type to get in get method
        }, PlacesFilterListService.FilterType.PLACE_CATEGORIES);
    }

    private void getSubCategoryList() {

        PlacesFilterListService.getPlacesFilterLists(PlacesSubFilterActivity.this, new PlacesFilterListService.PlacesFilterAPI() {
            @Override
            public void requestSuccessResponse(List<?> array) {

                // Reached when a specific category was tapped on the category screen: the response
                // is not shown, it only sets hasSubCategory (true for at least one sub-category,
                // false for an empty list) and closes the screen.
                if(mFilterType == PlacesFilterActivity.FilterTypes.CATEGORY_FILTER) {
                    PlacesFilter params = LocalStore.getFilters();
                    params.setHasSubCategory(array.size() != 0);
                    LocalStore.setFilters(params);
                    finish();
                } else if(mFilterType == PlacesFilterActivity.FilterTypes.SUB_CATEGORY_FILTER) {
                    filterList = array;
                    mAdapter.setSubFilterData(filterList);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }

            // specify filter type to get in get method
        }, PlacesFilterListService.FilterType.PLACE_SUB_CATEGORIES);
    }

    private void setupUI(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PlacesFilterAdapter(this,filterList,onItemClickListener, null);
        mRecyclerView.setAdapter(mAdapter);
    }

    PlacesFilterAdapter.OnItemClickListener onItemClickListener = new PlacesFilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object object) {

            PlacesFilter params = LocalStore.getFilters();

            if(object instanceof PlaceType){

                // The tapped position is stored for every category tap, including 0.
                params.setCategorySelectedPosition(position);
                if(position == ALL_SELECTED) {
                    params.setCategory(null);
                    params.setSubCategory(null);
                    // Choosing all categories also clears the sub-category and its availability
                    // flag, so no stale sub-category survives.
                    params.setHasSubCategory(false);

                    LocalStore.setFilters(params);
                    finish();
                } else {
                    mCategory = (PlaceType) object;
                    params.setCategory(mCategory);
                    // A new category drops any earlier sub-category choice.
                    params.setSubCategory(null);

                    // Saved before the sub-category fetch starts; the activity stays open until
                    // that response finishes it.
                    LocalStore.setFilters(params);
                    getSubCategoryList();
                }

            } else if(object instanceof Category){

                params.setSubCategorySelectedPosition(position);
                // Position 0 clears only the sub-category and keeps the category; either way the
                // screen closes after saving.
                if(position == ALL_SELECTED) {
                    params.setSubCategory(null);
                } else {
                    mSubCategory = (Category) object;
                    params.setSubCategory(mSubCategory);
                }

                LocalStore.setFilters(params);
                finish();
            }

        }
    };
}
