/*
 * Loads the news categories from the server, adds an "All Categories" entry in front of them, and
 * shows them in a list. A tap saves the chosen category in LocalStore, with null standing for all
 * categories, calls the static ApplyFilterInterface listener and closes the screen. The caller has
 * to register that listener through setApplyFilterListener before this screen is used, because
 * onItemClick only calls it when it is non-null.
 */
package telvalor.blogto.controllers.news.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.NewsCategory;
import telvalor.blogto.services.NewsListingServices;
import telvalor.blogto.services.storage.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display the News Category list and filter when its clicked.
 */
public class NewsFilterActivity extends BaseActivity {

    private static int NO_MENU = 0;
    /**
     * Because this field is static, it outlives this activity instance and is shared by every
     * instance.
     */
    private static ApplyFilterInterface mApplyFilterListener;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NewsFilterAdapter mAdapter;
    /**
     * The adapter gets this same list instance, both in setupUI and again through setCategoryData.
     */
    private List<NewsCategory> filterList = new ArrayList<>();

    public static void setApplyFilterListener(ApplyFilterInterface listener) {
        mApplyFilterListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI has to run before getCategoryList, because the success callback uses mAdapter.
        setupUI();
        getCategoryList();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_news_filter;
    }


    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    /**
     * Method to get the news category list from server
     */
    private void getCategoryList() {
        NewsListingServices.getNewsCategoryList(NewsFilterActivity.this, new NewsListingServices.NewsFilterListAPI() {
            @Override
            public void requestListSuccessResponse(List<NewsCategory> array) {
                // The empty id marks "All Categories". onItemClick turns it into null, and the
                // adapter ticks row 0 when the stored filter is null.
                filterList.add(new NewsCategory("", "All Categories"));
                filterList.addAll(array); //add All categories option in 0th position

                mAdapter.setCategoryData(filterList);
                mAdapter.notifyDataSetChanged(); //to reload recycler view
            }

            // On an error nothing is shown, so the list stays empty.
            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        });
    }

    /**
     * To setup the UI components
     */
    private void setupUI() {

        //Recycler view setup
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new NewsFilterAdapter(this, filterList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
    * onItemClickListener
    * */
    NewsFilterAdapter.OnItemClickListener onItemClickListener = new NewsFilterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, NewsCategory mCategoryFilters) {
            LocalStore.setNewsCategoryFilters(mCategoryFilters.getId().isEmpty() ? null:mCategoryFilters);//If its "All Categories" option store null.

            // The filter is stored before this call, so the listener sees the new selection when
            // it reloads.
            if(mApplyFilterListener!=null)
                mApplyFilterListener.applyFilter();
            finish();
        }
    };


    /**
     * To call back apply filter to news fragment
     */
    public interface ApplyFilterInterface {
        void applyFilter();
    }
}
