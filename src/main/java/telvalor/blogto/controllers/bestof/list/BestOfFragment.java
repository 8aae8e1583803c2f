/*
 * Shows the Best Of pages in a ViewPager with a TabLayout. The adapter builds the recent page at
 * index 0 and the alphabetical page at any other index, and it supplies each page's title.
 * setupViewPager runs from onViewCreated, because it needs the inflated pager and tabLayout views.
 * It lets the TabLayout create its tabs from the pager, then replaces each tab's content with a
 * custom view showing the same title. The search menu action opens SearchActivity in best-of mode.
 */
package telvalor.blogto.controllers.bestof.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.controllers.search.SearchActivity;

/**
 * The Best Of section of the drawer: two tabs, the recent best-of articles and all of them from
 * A to Z.
 */
public class BestOfFragment extends BaseFragment {

    /**
     * These values are the pager page indices. TAB_COUNT must equal the number of pages.
     */
    public class BestOfTabs {
        /**
         * getCount returns this value, and setupWithViewPager creates one tab per page, so it also
         * sets the number of tabs.
         */
        public static final int TAB_COUNT = 2;
        public static final int RECENT_TAB = 0;
        public static final int ALPHABETICAL_TAB = 1;
    }

    private ViewPagerAdapterTitled mPagerAdapter;
    private ViewPager mPager;
    private TabLayout mTabLayout;

    public static BestOfFragment newInstance() {
        return new BestOfFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager(view);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_best_of_tabs;
    }

    private void setupViewPager(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The tabs are fragments inside this one, so they belong to the child fragment manager.
        mPagerAdapter = new ViewPagerAdapterTitled(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mTabLayout.setupWithViewPager(mPager);
        // Custom views go on the tabs that setupWithViewPager has just created.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // getTabView takes its text from getPageTitle, so the custom view shows the same title
            // the tab was created with.
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            // Tells SearchActivity to search best-of articles.
            intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SearchViews.BESTOF_SEARCH);
            startActivity(intent);
            return true;
        }
        // Other menu items go to BaseFragment.
        return super.onOptionsItemSelected(item);
    }

    public class ViewPagerAdapterTitled extends FragmentPagerAdapter {

        public ViewPagerAdapterTitled(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than RECENT_TAB gets the alphabetical page; for example, position
            // 1 yields BestOfAlphabeticalFragment. FragmentPagerAdapter calls this only when the
            // child manager holds no fragment for that position yet.
            return position == BestOfTabs.RECENT_TAB ? BestOfRecentFragment.newInstance() : BestOfAlphabeticalFragment.newInstance();
        }

        @Override
        public int getCount() {
            return BestOfTabs.TAB_COUNT;
        }

        @Override
        public String getPageTitle(int position) {
            // Uses the same split as getItem: position 0 gets latest_best_of, and every other
            // position gets all_search.
            return position == BestOfTabs.RECENT_TAB ? getString(R.string.latest_best_of) : getString(R.string.all_search);
        }

        public View getTabView(int position) {
            // Inflating with a null parent drops the layout_ attributes of tab_indicator's root;
            // the tab then sizes the view itself.
            View tab = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
            TextView tv = (TextView) tab.findViewById(R.id.tabTitle);
            tv.setText(getPageTitle(position));
            return tab;
        }
    }
}
