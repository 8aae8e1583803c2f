/*
 * Runs the search screen: with an empty query it shows one list of default suggestions chosen by
 * the search type in the intent, and once text is typed it hides that list and shows five tabs of
 * live results. Default suggestions come from chained service callbacks that append headers and
 * rows to mSearchList, the list shared with the adapter. Each keystroke sends a search whose
 * response is split into per-tab lists; the selected tab's fragment gets its list at once, other
 * tabs when selected, through fragments tracked by the pager adapter.
 */
package telvalor.blogto.controllers.search;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.Search;
import telvalor.blogto.services.EventListingServices;
import telvalor.blogto.services.SearchDefaultResultsServices;
import telvalor.blogto.services.SearchServices;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.DistanceCalculator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    public static final String SEARCH_TYPE = "SearchType";
    public static final int SEARCH_DEFAULT_DISPLAY_SIZE = 4;
    public static final int SEARCH_DEFAULT_RECENTLY_VIEWED_SIZE = 3;

    /**
     * Must equal the number of SearchViews positions, 0 to 4; getCount returns it, and
     * getPageTitle and getTabView name only those five positions.
     */
    public static final int SEARCH_TAB_COUNT = 5;

    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing list of the default-suggestions adapter; the adapter holds this same list, so it is
     * only cleared or appended to, and changes need notifyDataSetChanged to show.
     */
    private List<SearchViewModel> mSearchList = new ArrayList<>();
    private ViewPager mPager;
    private ViewPagerAdapterTitled mPagerAdapter;
    private int mSearchType;
    private Drawable upArrow;

    private Toolbar mToolbar;
    private EditText mSearchText;
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;

    /**
     * Rebuilt from each search response: every hit goes into the all list and into at most one
     * category list, and refreshSearchResult hands the matching list to a tab's fragment.
     */
    private List<SearchViewModel> mAllSearchResult = new ArrayList<>();
    private List<SearchViewModel> mPlacesSearchResult = new ArrayList<>();
    private List<SearchViewModel> mBestOfSearchResult = new ArrayList<>();
    private List<SearchViewModel> mNewsSearchResult = new ArrayList<>();
    private List<SearchViewModel> mEventsSearchResult = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search);

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A missing extra gives 0, ALL_SEARCH, for which loadDefaultData loads nothing.
        mSearchType = getIntent().getIntExtra(SEARCH_TYPE,0);

        // Order matters: setupUI hides the pager and tab layout and shows the recycler view, so
        // both setups must run first, and loadDefaultData's callbacks use the progress bar that
        // setupUI finds.
        setupViewPager();
        setupRecycleView();
        setupUI();
        loadDefaultData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the toolbar up again on every resume; mToolbar is found in setupUI during onCreate,
        // which runs before the first onResume.
        setupToolBar();
    }

    private void setupUI() {
        mToolbar = findViewById(R.id.toolbar);
        setupToolBar();

        // The query starts empty, so the default list is shown and the result tabs stay hidden
        // until text is typed.
        mTabLayout.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        mSearchText = mToolbar.findViewById(R.id.etSearch);
        mSearchText.addTextChangedListener(searchTextWatcher);

        mProgressBar = findViewById(R.id.pb);
    }

    private void setupToolBar() {
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Tints the back arrow white; SRC_ATOP keeps the arrow's shape and replaces its colour.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets mSearchList itself, so later appends to that list reach it after
        // notifyDataSetChanged.
        mAdapter = new SearchAdapter(this, mSearchList,false);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupViewPager() {
        mPager = findViewById(R.id.pager);
        setupPagerAdapter(mPager);

        mTabLayout = findViewById(R.id.tabLayout);
        // Creates one tab per pager page, so it must run after the pager has its adapter and
        // before formatTabLayout replaces each tab's view.
        mTabLayout.setupWithViewPager(mPager);

        formatTabLayout();
    }

    private void formatTabLayout() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Tab views are built by getTabView from the same strings getPageTitle returns, so
            // both must change together.
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }
    }

    private void setupPagerAdapter(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapterTitled(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                refreshSearchResult(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text switches back to the default list; any text shows the tabs instead, so
            // typing one letter hides the recycler view and shows the tab layout and pager.
            mTabLayout.setVisibility(mSearchText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            mPager.setVisibility(mSearchText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            mRecyclerView.setVisibility(mSearchText.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);

            // Sends a request on every change, including when the text is deleted back to empty.
            searchResults();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void searchResults() {
        SearchServices.search(getApplicationContext(), new SearchServices.SearchAPI() {
            @Override
            public void requestListSuccessResponse(List<Search> array) {

                // Every answer replaces the earlier results, so a query without hits shows none.
                mAllSearchResult.clear();
                mNewsSearchResult.clear();
                mEventsSearchResult.clear();
                mBestOfSearchResult.clear();
                mPlacesSearchResult.clear();

                for (int i = 0; i < array.size(); i++) {
                    Search item = array.get(i);

                    boolean isBestOf = false;
                    // Names of eight or more characters count as best-of when their first eight
                    // are exactly "The Best": "The Best Pizza" and "The Bestival Guide" both
                    // match, while "Tacos" is too short and never does.
                    if (item.getName().length() >= 8) {
                        isBestOf = item.getName().substring(0, 8).equals("The Best");
                    }

                    // Item types: 0 = place listing, 3 = best-of article, 2 = news article
                    int type;
                    // The listing model name is checked first, so a listing whose name starts with
                    // "The Best" still counts as a place; every other model is best-of or news by
                    // its name.
                    if (item.getModelName().equals("listing")) {
                        type = SearchViewModel.ObjectTypes.PLACE_ITEM;
                    } else if (isBestOf) {
                        type = SearchViewModel.ObjectTypes.BEST_OF_ITEM;
                    } else {
                        type = SearchViewModel.ObjectTypes.NEWS_ITEM;
                    }

                    int id;
                    // Listings are identified by listing id and every other model by article id.
                    if (item.getModelName().equals("listing")) {
                        id = item.getListingId();
                    } else {
                        id = item.getArticleId();
                    }

                    // Every hit is added to the all list, and the switch below adds a separate
                    // copy to one category list; no hit gets the event type here.
                    mAllSearchResult.add(new SearchViewModel(item.getName(), "", id, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, type));

                    switch (type) {
                        case SearchViewModel.ObjectTypes.PLACE_ITEM:
                            mPlacesSearchResult.add(new SearchViewModel(item.getName(), "", id, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, type));
                            break;
                        case SearchViewModel.ObjectTypes.NEWS_ITEM:
                            mNewsSearchResult.add(new SearchViewModel(item.getName(), "", id, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, type));
                            break;
                        case SearchViewModel.ObjectTypes.BEST_OF_ITEM:
                            mBestOfSearchResult.add(new SearchViewModel(item.getName(), "", id, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, type));
                            break;
                    }
                }

                // Only the selected tab is refreshed now; the others get their lists through
                // onPageSelected.
                int currentViewPagerPosition = mTabLayout.getSelectedTabPosition();
                refreshSearchResult(currentViewPagerPosition);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, mSearchText.getText().toString());
    }

    private void refreshSearchResult(int position) {
        // Null when the page at this position has not been instantiated or was destroyed; then
        // nothing is pushed.
        Fragment fragment = mPagerAdapter.getRegisteredFragment(position);

        if (fragment != null) {
            // Positions are the SearchViews constants; each fragment is cast to SearchFragment
            // because getItem only creates SearchFragment instances.
            switch (position) {
                case SearchViews.ALL_SEARCH:
                    ((SearchFragment)fragment).updateSearchResults(mAllSearchResult);
                    break;
                case SearchViews.PLACES_SEARCH:
                    ((SearchFragment)fragment).updateSearchResults(mPlacesSearchResult);
                    break;
                case SearchViews.BESTOF_SEARCH:
                    ((SearchFragment)fragment).updateSearchResults(mBestOfSearchResult);
                    break;
                case SearchViews.NEWS_SEARCH:
                    ((SearchFragment)fragment).updateSearchResults(mNewsSearchResult);
                    break;
                case SearchViews.EVENTS_SEARCH:
                    ((SearchFragment)fragment).updateSearchResults(mEventsSearchResult);
                    break;
            }
        }
    }

    private void loadDefaultData() {
        // ALL_SEARCH shows no defaults; the places type starts with recently reviewed places,
        // which then loads recently viewed items and nearby places.
        switch (mSearchType){
            case SearchViews.ALL_SEARCH:
                break;
            case SearchViews.PLACES_SEARCH:
                loadRecentlyReviewed();
                break;
            case SearchViews.BESTOF_SEARCH:
                loadBestOfDefaultData();
                break;
            case SearchViews.NEWS_SEARCH:
                loadNewsDefaultData();
                break;
            case SearchViews.EVENTS_SEARCH:
                loadEventDefaultData();
                break;
        }
    }

    private void loadEventDefaultData() {
        // Starts a fresh default list; the event callbacks then append today's events, upcoming
        // events and recently viewed items in that order.
        mSearchList.clear();

        EventListingServices.getEventLists(this, new EventListingServices.EventsListAPI() {

            @Override
            public void requestListSuccessResponse(List<Event> array, String nextURL) {

                // Shows at most five events: eight returned gives size 5, three gives 3; an empty
                // response adds no header and no rows.
                int size = 5;
                if (!array.isEmpty()) {
                    if (array.size() <= 5) {
                        size = array.size();
                    }
                    mSearchList.add(new SearchViewModel(getString(R.string.todays_top_events), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));

                    for (int i = 0; i < size; i++) {
                        mSearchList.add(new SearchViewModel(array.get(i).getTitle(), "", array.get(i).getId().intValue(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.EVENT_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Called on success and error alike, so the next section loads whether or not
                // today's events arrived, and the progress bar is hidden either way.
                loadUpcomingEvents();
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                loadUpcomingEvents();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }, DateFormatHelper.getTodaysDate(), false, false);

    }

    private void loadUpcomingEvents() {
        EventListingServices.getFeaturedUpcomingEvent(new EventListingServices.EventsListAPI() {
            @Override
            public void requestListSuccessResponse(List<Event> array, String nextURL) {

                int size = 5;
                if (!array.isEmpty()) {
                    if (array.size() <= 5) {
                        size = array.size();
                    }
                    // Lands after today's events because this request starts only once the first
                    // one has finished.
                    mSearchList.add(new SearchViewModel(getString(R.string.upcoming_events), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));

                    for (int i = 0; i < size; i++) {
                        mSearchList.add(new SearchViewModel(array.get(i).getTitle(), "", array.get(i).getId().intValue(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.EVENT_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Recently viewed items come last for the events type.
                loadRecentlyViewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                loadRecentlyViewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadBestOfDefaultData() {
        // Best-of defaults: clear, then the latest best-of mentions, then recently reviewed
        // places, which chain on to recently viewed items and nearby places.
        mSearchList.clear();

        SearchDefaultResultsServices.getLatestInBestOfList(this, new SearchDefaultResultsServices.BestOfAPI() {
            @Override
            public void requestListSuccessResponse(List<Bestofmention> array) {
                if (!array.isEmpty()) {
                    mSearchList.add(new SearchViewModel(getString(R.string.latest_best_of), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));
                    // Every returned mention is shown, with no cap of five as for events.
                    for (int i = 0; i < array.size(); i++) {
                        mSearchList.add(new SearchViewModel(array.get(i).getName(), "", array.get(i).getId(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.BEST_OF_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                loadRecentlyReviewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                loadRecentlyReviewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadNewsDefaultData() {
        // Same sequence as best-of, starting with trending articles instead.
        mSearchList.clear();

        SearchDefaultResultsServices.getTrendingNewsList(this, new SearchDefaultResultsServices.NewsAPI() {
            @Override
            public void requestListSuccessResponse(List<News> array) {
                if (!array.isEmpty()) {
                    mSearchList.add(new SearchViewModel(getString(R.string.trending_articles), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));
                    for (int i = 0; i < array.size(); i++) {
                        mSearchList.add(new SearchViewModel(array.get(i).getName(), "", array.get(i).getId().intValue(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.NEWS_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                loadRecentlyReviewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                loadRecentlyReviewed();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadPlacesDefaultData() {
        // Does not clear the list; it is called from loadRecentlyReviewed's success callback after
        // the other sections, and it inserts its block at the top.
        SearchDefaultResultsServices.getNearbyPlacesList(this, new SearchDefaultResultsServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array) {
                if (!array.isEmpty()) {
                    // The header goes to index 0 and each place to i + 1, so the nearby block
                    // lands above everything listed: with [R-header, r1] and places p1, p2 the
                    // list becomes [N-header, p1, p2, R-header, r1].
                    mSearchList.add(0,new SearchViewModel(SearchActivity.this.getString(R.string.nearby), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));
                    for (int i = 0; i < array.size(); i++) {
                        // The second field holds the distance text computed from the place's
                        // coordinates, where recently reviewed rows hold the address.
                        mSearchList.add(i + 1, new SearchViewModel(array.get(i).getName(), DistanceCalculator.distance(SearchActivity.this.getApplicationContext(), array.get(i).getCoordinates().getLatitude(), array.get(i).getCoordinates().getLongitude()), array.get(i).getId(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.PLACE_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        });
    }

    private void loadRecentlyReviewed(){
        // The callbacks append, so this section follows whatever the caller already added.
        SearchDefaultResultsServices.getRecentlyReviewedPlacesList(this, new SearchDefaultResultsServices.PlacesAPI() {
            @Override
            public void requestListSuccessResponse(List<Place> array) {
                if (!array.isEmpty()) {
                    mSearchList.add(new SearchViewModel(SearchActivity.this.getString(R.string.recently_reviewed), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));
                    for (int i = 0; i < array.size(); i++) {
                        mSearchList.add(new SearchViewModel(array.get(i).getName(), array.get(i).getAddress(), array.get(i).getId(), SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.PLACE_ITEM));
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // On success, recently viewed items are appended after the reviewed places, the
                // progress bar is hidden, and nearby places are requested last even though they
                // are inserted at the top.
                loadRecentlyViewed();
                mProgressBar.setVisibility(View.INVISIBLE);
                loadPlacesDefaultData();
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
                // On error only recently viewed items are added; nearby places are not requested.
                loadRecentlyViewed();
            }
        });
    }

    private void loadRecentlyViewed() {
        // Reads the items DefaultSearchResults stored; they are shown under a header only when at
        // least one exists.
        List<SearchViewModel> list = DefaultSearchResults.getRecentlyViewedList();
        if (!list.isEmpty()) {
            mSearchList.add(new SearchViewModel(this.getString(R.string.recently_viewed), "", 0, SearchAdapter.ViewTypes.HEADER_VIEW, SearchViews.ALL_SEARCH));
            mSearchList.addAll(list);
        }
    }

    /**
     * Tab positions of the pager and values for the SEARCH_TYPE intent extra.
     */
    public class SearchViews {
        public static final int ALL_SEARCH = 0;
        public static final int PLACES_SEARCH = 1;
        public static final int BESTOF_SEARCH = 2;
        public static final int NEWS_SEARCH = 3;
        public static final int EVENTS_SEARCH = 4;

    }

    public class ViewPagerAdapterTitled extends FragmentStatePagerAdapter {
        /**
         * Live fragments by pager position, filled in instantiateItem and emptied in destroyItem,
         * so refreshSearchResult only reaches pages that currently exist.
         */
        SparseArray<Fragment> myPagerFragments = new SparseArray<>();
        /**
         * Constructor of the class
         */
        public ViewPagerAdapterTitled(FragmentManager manager) {
            super(manager);
        }

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
            return SEARCH_TAB_COUNT;
        }

        /**
         * @return a new SearchFragment for every position
         */
        @Override
        public Fragment getItem(int position) {
            return SearchFragment.newInstance();
        }

        /**
         * @return the title displayed for every tab position
         */
        @Override
        public String getPageTitle(int position) {
            // Stays null for any position outside 0 to 4.
            String title = null;
            switch (position) {
                case SearchViews.ALL_SEARCH:
                    title = getResources().getString(R.string.all_search);
                    break;

                case SearchViews.PLACES_SEARCH:
                    title = getResources().getString(R.string.place_menu);
                    break;

                case SearchViews.BESTOF_SEARCH:
                    title = getResources().getString(R.string.best_of_menu);
                    break;

                case SearchViews.NEWS_SEARCH:
                    title = getResources().getString(R.string.news_search);
                    break;

                case SearchViews.EVENTS_SEARCH:
                    title = getResources().getString(R.string.events_menu);
                    break;
            }
            return title;
        }

        public View getTabView(int position) {
            // Inflated with no parent, so the layout params on the XML root are not applied.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator_search, null);
            TextView tv = v.findViewById(R.id.tabTitle);
            switch (position) {
                case SearchViews.ALL_SEARCH:
                    tv.setText(SearchActivity.this.getString(R.string.all_search));
                    break;
                case SearchViews.PLACES_SEARCH:
                    tv.setText(SearchActivity.this.getString(R.string.place_menu));
                    break;

                case SearchViews.BESTOF_SEARCH:
                    tv.setText(SearchActivity.this.getString(R.string.best_of_menu));
                    break;

                case SearchViews.NEWS_SEARCH:
                    tv.setText(SearchActivity.this.getString(R.string.news_search));
                    break;

                case SearchViews.EVENTS_SEARCH:
                    tv.setText(SearchActivity.this.getString(R.string.events_menu));
                    break;
            }
            return v;
        }

        public Fragment getRegisteredFragment(int position) {
            return myPagerFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded after the superclass creates or reuses the fragment, so
            // getRegisteredFragment returns the instance actually shown.
            myPagerFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unregistered before the superclass removes the fragment, so a destroyed page is no
            // longer updated.
            myPagerFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
