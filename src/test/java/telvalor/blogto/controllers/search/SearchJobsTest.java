/*
 * Drives the search screen under Robolectric on a tall 400dp by 3000dp screen, so the RecyclerView
 * lays out every row the tests scan by child index. Each test launches the app with no Facebook
 * access token and sets the Places location, then opens SearchActivity with a SEARCH_TYPE extra
 * and reads the texts of its views. Suggestion sections are read from the RecyclerView beside the
 * pager, and typed searches from the tab pages. A row tap is checked through the next started
 * Intent and the model in its "object" extra. Service tests call SearchDefaultResultsServices and
 * SearchServices directly and wait on their callbacks or on the shared Volley queue.
 */
package telvalor.blogto.controllers.search;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.events.detail.EventDetailActivity;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.controllers.places.filters.FilterHelper;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.Search;
import telvalor.blogto.services.SearchDefaultResultsServices;
import telvalor.blogto.services.SearchServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (suggestions for each search type, live search and its tabs) and recently viewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SearchJobsTest {

    /**
     * The activity returned by AppRun.launch, recreated before every test; it serves as the
     * context for service calls and holds the toolbar the first test starts from.
     */
    private Activity navigation;

    @Before
    public void launchTheApp() throws Exception {
        // Clearing the current access token before launch makes each test start logged out,
        // whatever an earlier test left set.
        AccessToken.setCurrentAccessToken(null);
        navigation = AppRun.launch();
        // the Places screen stores the device's (here the fallback) position for "Nearby"
        FilterHelper.setTorontoLocation(navigation);
    }

    /**
     * Types 1 to 4 each get their own headers in their own order; type 3 is the one the News
     * toolbar sends.
     */
    @Test
    public void eachSearchTypeShowsItsSuggestions() {
        // from the News screen's toolbar
        Toolbar toolbar = navigation.findViewById(R.id.toolbar);
        // The toolbar menu is filled after the activity starts, so the search item is awaited
        // before it is triggered.
        AppRun.waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // Under Robolectric the started activity is only recorded, so the intent is taken here,
        // checked, and then started by hand.
        Intent fromNews = shadowOf(navigation).getNextStartedActivity();
        // getIntExtra falls back to 0 when the extra is missing, so a missing extra fails this
        // check instead of passing.
        assertEquals(3, fromNews.getIntExtra(SearchActivity.SEARCH_TYPE, 0));
        SearchActivity news = AppRun.start(SearchActivity.class, fromNews);
        assertSections(news, "Nearby", "Trending articles", "Recently reviewed");
        // The list holds header texts and row texts together, which is why section headers and
        // item titles are both looked up in it.
        List<String> shown = AppRun.texts(suggestions(news));
        assertTrue(shown.toString(), shown.contains("Things to do in Toronto this week"));
        assertTrue(shown.toString(), shown.contains("Noodle Lantern"));

        assertSections(search(1), "Nearby", "Recently reviewed");
        assertSections(search(2), "Nearby", "Latest Best of", "Recently reviewed");
        SearchActivity events = search(4);
        assertSections(events, "Today's top events", "Upcoming events");
        // rowIn searches only the laid-out children and clicks the row's rlItem, so the event must
        // be on screen.
        rowIn(suggestions(events), "Harbourfront Film Festival").performClick();
        Intent event = shadowOf(events).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(3, ((Event) event.getParcelableExtra("object")).getId().intValue());
    }

    /**
     * Three default-result requests sent back to back must each be answered on their own listener.
     */
    @Test
    public void suggestionListsAskedTogetherEachReachTheirOwnCaller() {
        // Each list is filled by exactly one callback, and the wait below ends only once all three
        // have answered.
        List<String> nearby = new ArrayList<>(), reviewed = new ArrayList<>(), trending = new ArrayList<>();
        SearchDefaultResultsServices.getNearbyPlacesList(navigation, places(nearby));
        SearchDefaultResultsServices.getRecentlyReviewedPlacesList(navigation, places(reviewed));
        SearchDefaultResultsServices.getTrendingNewsList(navigation, new SearchDefaultResultsServices.NewsAPI() {
            @Override public void requestListSuccessResponse(List<News> list) { for (News n : list) trending.add(n.getName()); }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        });
        AppRun.waitFor(() -> !nearby.isEmpty() && !reviewed.isEmpty() && !trending.isEmpty());
        assertTrue(trending.toString(), trending.contains("Things to do in Toronto this week"));
        // Disjointness shows that no article reached a places callback, which would happen if
        // answers were crossed between callers.
        assertTrue(Collections.disjoint(trending, nearby));
        assertTrue(Collections.disjoint(trending, reviewed));
    }

    /**
     * Builds a PlacesAPI that appends each delivered place name to the given list and turns an
     * error callback into an AssertionError.
     */
    private static SearchDefaultResultsServices.PlacesAPI places(List<String> names) {
        return new SearchDefaultResultsServices.PlacesAPI() {
            @Override public void requestListSuccessResponse(List<Place> list) { for (Place p : list) names.add(p.getName()); }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        };
    }

    /**
     * "in" matches items of several kinds; the checks below show how the results are split over
     * the tabs: 0 all, 1 places, 2 best of, 3 news, 4 events.
     */
    @Test
    public void typedTextIsSearchedAndSortedIntoTheTabs() {
        SearchActivity screen = search(3);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Typing hides the suggestions and shows the tabs; type returns only after a request has
        // finished, so the tabs have something to show.
        type(screen, "in");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, suggestions(screen).getVisibility());

        // Tab 0 mixes every kind: the three titles are a place, a best-of and an article.
        List<String> all = tab(screen, 0);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Second Spin Vintage", "The Best Pizza in Toronto", "Things to do in Toronto this week")));

        List<String> places = tab(screen, 1);
        assertTrue(places.toString(), places.contains("Second Spin Vintage"));
        // The best-of hit also contains the query, yet it is kept out of the Places tab.
        assertFalse(places.toString(), places.contains("The Best Pizza in Toronto"));

        List<String> bestOf = tab(screen, 2);
        assertTrue(bestOf.toString(), bestOf.contains("The Best Pizza in Toronto"));
        assertFalse(bestOf.toString(), bestOf.contains("Things to do in Toronto this week"));

        List<String> newsTab = tab(screen, 3);
        assertTrue(newsTab.toString(), newsTab.contains("Things to do in Toronto this week"));
        assertFalse(newsTab.toString(), newsTab.contains("Second Spin Vintage"));
        // events are no hits: the app's search files every hit that is not a place as an article
        assertFalse(newsTab.toString(), newsTab.contains("Pizza Making Workshop"));

        // the Events tab is never filled
        assertEquals(Arrays.asList("No results found"), tab(screen, 4));

        // a tap on a place row opens that place
        tabs.getTabAt(1).select();
        // An always-true condition, so the wait ends at its first check; the same call stands
        // between each tab selection and the page read that follows it.
        AppRun.waitFor(() -> true);
        row(page(screen, 1), "Second Spin Vintage").performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The id of the model carried in the "object" extra proves the row opened the matching
        // item, not just any place screen.
        assertEquals(11, ((Place) opened.getParcelableExtra("object")).getId());

        tabs.getTabAt(2).select();
        AppRun.waitFor(() -> true);
        row(page(screen, 2), "The Best Pizza in Toronto").performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BestOfDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, ((Bestofmention) opened.getParcelableExtra("object")).getId());

        tabs.getTabAt(3).select();
        AppRun.waitFor(() -> true);
        row(page(screen, 3), "Things to do in Toronto this week").performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(106, ((News) opened.getParcelableExtra("object")).getId().intValue());
    }

    /**
     * Two searches sent one after the other: only the later one ("pizza") may be delivered, once,
     * and the earlier answer must reach no callback.
     */
    @Test
    public void aSearchTypedOverAnEarlierOneGetsOnlyItsOwnResults() {
        List<List<String>> earlier = new ArrayList<>(), later = new ArrayList<>();
        AtomicInteger answered = new AtomicInteger();
        ((BlogTOApplication) RuntimeEnvironment.getApplication()).queue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/search/")) answered.incrementAndGet();
        });
        SearchServices.search(navigation, hits(earlier), "lantern");
        SearchServices.search(navigation, hits(later), "pizza");
        AppRun.waitFor(() -> answered.get() == 2);
        assertTrue(earlier.toString(), earlier.isEmpty());
        assertEquals(1, later.size());
        // The single delivery must hold the pizza hit and none of the lantern result.
        assertTrue(later.toString(), later.get(0).contains("The Best Pizza in Toronto") && !later.get(0).contains("Noodle Lantern"));
    }

    /**
     * Records each delivery as its own list of names, so the number of deliveries can be checked
     * as well as their contents.
     */
    private static SearchServices.SearchAPI hits(List<List<String>> deliveries) {
        return new SearchServices.SearchAPI() {
            @Override public void requestListSuccessResponse(List<Search> list) {
                List<String> names = new ArrayList<>();
                for (Search s : list) names.add(s.getName());
                deliveries.add(names);
            }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        };
    }

    @Test
    public void aSearchWithoutHitsShowsNoResultsAndClearedTextShowsTheSuggestions() {
        SearchActivity screen = search(3);
        // A first search with a hit makes the next check show that "No results found" replaces
        // earlier results rather than an empty start.
        type(screen, "lantern");
        assertTrue(tab(screen, 0).contains("Noodle Lantern"));

        type(screen, "zzzz");
        AppRun.waitFor(() -> true);
        // With no hits, tab 0 shows a single "No results found" row.
        assertEquals(Arrays.asList("No results found"), tab(screen, 0));

        // Emptying the field brings back the suggestion list and hides the tabs.
        type(screen, "");
        assertEquals(View.VISIBLE, suggestions(screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void recentlyViewedItemsAreSuggestedNewestFirstAndOpenAgain() {
        // The place is passed with an empty name; the recently viewed row later reads "Slice
        // Theory", so that title comes from the loaded place and not from this intent.
        Intent place = new Intent().putExtra("object", new Place(1, "", null));
        AppRun.start(PlaceDetailActivity.class, place);
        // Opening a detail screen is what adds the entry, and each wait makes sure the first entry
        // is stored before the second screen opens, which fixes their order.
        AppRun.waitFor(() -> DefaultSearchResults.getRecentlyViewedList().size() == 1);
        Intent article = new Intent().putExtra("object", new News(105, "A new ramen shop just opened on Bloor", null));
        AppRun.start(NewsDetailActivity.class, article);
        AppRun.waitFor(() -> DefaultSearchResults.getRecentlyViewedList().size() == 2);

        SearchActivity screen = search(1);
        // Once the list is not empty, type 1 adds a "Recently viewed" section after its two usual
        // ones.
        assertSections(screen, "Nearby", "Recently reviewed", "Recently viewed");
        List<String> shown = AppRun.texts(suggestions(screen));
        // Searching only after the header keeps titles that also appear in other sections from
        // matching.
        List<String> recent = shown.subList(shown.indexOf("Recently viewed"), shown.size());
        // Newest first: the article, viewed second, comes before the place, viewed first.
        assertTrue(recent.toString(), recent.indexOf("A new ramen shop just opened on Bloor") < recent.indexOf("Slice Theory"));

        // The last laid-out child is the oldest entry, the place, because the tall screen lays out
        // the whole list.
        View lastRow = last(suggestions(screen));
        assertEquals("Slice Theory", AppRun.texts(lastRow).get(0));
        lastRow.findViewById(R.id.rlItem).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, ((Place) opened.getParcelableExtra("object")).getId());
    }

    @Test
    public void recentlyViewedKeepsTheThreeNewestWithoutRepeats() {
        for (int id = 1; id <= 4; id++) {
            // Four adds into a list that keeps three; earlier tests' entries have other ids, so
            // they are pushed out as well.
            DefaultSearchResults.addRecentlyViewed(new SearchViewModel("Item " + id, "", id, 0, 0));
        }
        assertEquals(Arrays.asList("Item 4", "Item 3", "Item 2"), titles());
        // Re-adding Item 3 moves it to the front instead of adding a copy: the size stays 3 and
        // Item 2 stays last.
        DefaultSearchResults.addRecentlyViewed(new SearchViewModel("Item 3", "", 3, 0, 0));
        assertEquals(Arrays.asList("Item 3", "Item 4", "Item 2"), titles());
        // Re-adding the oldest entry moves it from last to first.
        DefaultSearchResults.addRecentlyViewed(new SearchViewModel("Item 2", "", 2, 0, 0));
        assertEquals(Arrays.asList("Item 2", "Item 3", "Item 4"), titles());
    }

    // ------------------------------------------------------------------ helpers

    private static List<String> titles() {
        // Titles are kept in the list's own order, newest first, as the assertions compare them.
        List<String> titles = new java.util.ArrayList<>();
        for (SearchViewModel item : DefaultSearchResults.getRecentlyViewedList()) titles.add(item.getTitle());
        return titles;
    }

    /**
     * Starts SearchActivity directly with the given type, without going through a toolbar.
     */
    private static SearchActivity search(int type) {
        return AppRun.start(SearchActivity.class, new Intent().putExtra(SearchActivity.SEARCH_TYPE, type));
    }

    /** The suggestion list (the pager's sibling; the tab pages have lists of the same id). */
    private static RecyclerView suggestions(SearchActivity screen) {
        // Only the direct children of the pager's parent are scanned, and the first RecyclerView
        // among them is taken.
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.pager).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof RecyclerView) return (RecyclerView) frame.getChildAt(i);
        }
        throw new AssertionError("no suggestion list");
    }

    /** Waits until every named section header is shown, then checks their order. */
    private static void assertSections(SearchActivity screen, String... headers) {
        // Sections fill in as their answers arrive, so every header is awaited before the order is
        // read.
        AppRun.waitFor(() -> AppRun.texts(suggestions(screen)).containsAll(Arrays.asList(headers)));
        List<String> shown = AppRun.texts(suggestions(screen));
        // Each neighbouring pair must be in order: for headers A, B, C this checks A before B and
        // B before C; the wait above has made sure no indexOf returns -1.
        for (int i = 1; i < headers.length; i++) {
            assertTrue(shown.toString(), shown.indexOf(headers[i - 1]) < shown.indexOf(headers[i]));
        }
    }

    private static void type(SearchActivity screen, String text) {
        EditText field = screen.findViewById(R.id.etSearch);
        // A fresh flag and listener on each call; any finished request sets the flag, not just a
        // search.
        AtomicBoolean answered = new AtomicBoolean();
        RequestQueue queue = ((BlogTOApplication) RuntimeEnvironment.getApplication()).queue;
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered.set(true);
        // The listener goes on before the text changes, so a fast answer cannot be missed, and it
        // is removed afterwards so later typing starts clean.
        queue.addRequestFinishedListener(listener);
        field.setText(text);
        AppRun.waitFor(answered::get);
        queue.removeRequestFinishedListener(listener);
    }

    private static View page(SearchActivity screen, int position) {
        // Returns the fragment's view, which stays null until the fragment has created it.
        Fragment fragment = ((SearchActivity.ViewPagerAdapterTitled) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).getAdapter()).getRegisteredFragment(position);
        return fragment.getView();
    }

    /** Selects the tab and lists what its page shows. */
    private static List<String> tab(SearchActivity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Two waits: first for the page's view, then for it to show any text, either results or
        // the no-results row.
        AppRun.waitFor(() -> page(screen, position) != null);
        AppRun.waitFor(() -> !AppRun.texts(page(screen, position)).isEmpty());
        return AppRun.texts(page(screen, position));
    }

    private static View row(View page, String title) {
        // Every tab page's list shares the id recyclerView, so it is looked up inside the given
        // page and not in the activity.
        return rowIn(page.findViewById(R.id.recyclerView), title);
    }

    private static View rowIn(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches any text inside the row, then returns its rlItem, the view whose click opens
            // the item.
            if (AppRun.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i).findViewById(R.id.rlItem);
        }
        throw new AssertionError(title + " not shown");
    }

    private static View last(RecyclerView list) {
        // With an empty list the index is -1, and ViewGroup.getChildAt then returns null.
        return list.getChildAt(list.getChildCount() - 1);
    }
}
