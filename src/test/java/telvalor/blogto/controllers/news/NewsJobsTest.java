/*
 * Robolectric tests of the news feed, its category filter and an article page, each run against
 * the stub server that AppRun provides. The screens load asynchronously, so every test starts an
 * activity through AppRun and polls with AppRun.waitFor before it reads row texts. Activities that
 * the app starts are only recorded by Robolectric, so a test takes the recorded intent and starts
 * that activity itself. The pages rule makes the server answer in pages of five, which lets paging
 * show up with the stub data. The last test calls NewsListingServices directly and points it at a
 * failing path by changing the "blogto.server" system property.
 */
package telvalor.blogto.controllers.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.news.detail.NewsDetailAdapter;
import telvalor.blogto.controllers.news.list.NewsFilterActivity;
import telvalor.blogto.models.News;
import telvalor.blogto.models.NewsCategory;
import telvalor.blogto.services.NewsListingServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed, its category filter and an article, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * With pages of five, the first load fills five rows and one scroll to the end adds the next
     * page, taking the feed to the seven rows the tests wait for.
     */
    private static final int PAGE = 5;

    /** The stub server's data holds fewer articles than its default page: the app gets pages of PAGE. */
    @Rule
    public final ExternalResource pages = AppRun.articlePages(PAGE);

    /**
     * A pull-to-refresh must reload the feed from page one rather than append to it, and scrolling
     * to the end must load the next page.
     */
    @Test
    public void theFeedShowsTheServersPagesAndARefreshStartsOver() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polling for more than one item lets the test go on once the first page has arrived.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 1);
        List<String> firstPage = Arrays.asList("The Best Pizza in Toronto", "Things to do in Toronto this week",
                "A new ramen shop just opened on Bloor", "The Best Cocktail Bars in Toronto", "New mural unveiled in Kensington Market");
        assertEquals(firstPage, AppRun.rows(list));

        // Rows alone cannot show that the refresh has finished, because the old and new rows are
        // the same. The test therefore waits for the screen to set a new adapter instance and
        // keeps the old one to compare against.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        AppRun.pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        AppRun.waitFor(() -> list.getAdapter() != shown);
        assertEquals(firstPage, AppRun.rows(list));

        // 5000 pixels is far past the end of five rows, so the list reaches its last item and the
        // next page is requested. The two new articles land at positions 5 and 6.
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> AppRun.rows(list).size() == 7);
        assertEquals(Arrays.asList("The Best Coffee Shops in Toronto", "The Best Brunch in Toronto"), AppRun.rows(list).subList(5, 7));
    }

    /**
     * Going offline before launch means there is no cache yet, so the screen must show the error
     * state with an empty list.
     */
    @Test
    public void offlineTheFeedShowsItsCacheWithoutPagingOrTheNetworkErrorWithoutOne() throws Exception {
        AppRun.online(false);
        Activity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View errorState = activity.findViewById(R.id.llEmptyState);
        AppRun.waitFor(() -> errorState.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No internet connection"), AppRun.texts(errorState));
        assertEquals(0, AppRun.rows(list).size());

        // Back online, a refresh loads page one and a scroll loads page two, and once rows are
        // present the error state is hidden again.
        AppRun.online(true);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        AppRun.pullToRefresh(refresh);
        AppRun.waitFor(() -> AppRun.rows(list).size() == 5);
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> AppRun.rows(list).size() == 7);
        assertEquals(View.GONE, errorState.getVisibility());

        // Offline with seven rows already loaded, a refresh still replaces the adapter but keeps
        // all seven rows. Scrolling to the end then adds nothing: the 500 ms idle gives any page
        // request time to finish, and the count must still be seven.
        AppRun.online(false);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        AppRun.pullToRefresh(refresh);
        AppRun.waitFor(() -> list.getAdapter() != shown);
        assertEquals(7, AppRun.rows(list).size());
        list.scrollBy(0, 5000);
        AppRun.idleFor(500);
        assertEquals(7, AppRun.rows(list).size());

        // An article can't be opened offline.
        list.scrollToPosition(0);
        // After scrolling back to the top, the idle lets the list lay out so that a view holder
        // exists for position 1, the first plain article.
        AppRun.idleFor(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("No data available. Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With no category stored, the filter icon keeps the toolbar colour and the filter lists five
     * entries with "All Categories" checked. Choosing a category closes the filter, reloads the
     * feed with only that category's articles and tints the icon with the accent colour.
     */
    @Test
    public void aCategoryFromTheFilterReloadsTheFeedWithItAndTintsTheFilterIcon() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 1);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The tint is read through the tint helper, which reaches into the icon drawable's state
        // by reflection.
        assertEquals(activity.getColor(R.color.toolBarColor), tint(menu.findItem(R.id.action_filter)));

        NewsFilterActivity filter = openFilter(activity, menu);
        assertEquals(Arrays.asList("All Categories", "Best Of", "Eat & Drink", "City", "Arts"), AppRun.texts(filterList(filter)));
        assertEquals(R.drawable.checkmark, checkMark(filter, 0));
        row(filter, "Best Of").performClick();

        // The filter closes itself on the tap, and the feed reloads once that result comes back to
        // the news screen.
        assertTrue(filter.isFinishing());
        AppRun.waitFor(() -> AppRun.rows(list).size() == 4);
        assertEquals(Arrays.asList("The Best Pizza in Toronto", "The Best Cocktail Bars in Toronto",
                "The Best Coffee Shops in Toronto", "The Best Brunch in Toronto"), AppRun.rows(list));
        assertEquals(activity.getColor(R.color.colorAccent), tint(menu.findItem(R.id.action_filter)));

        // The stored category is checked when the filter opens again; a category of one article
        // shows it alone; "All Categories" undoes it.
        filter = openFilter(activity, menu);
        // Row 0 is "All Categories" and row 1 is "Best Of", the category chosen above.
        assertEquals(R.drawable.checkmark_empty, checkMark(filter, 0));
        assertEquals(R.drawable.checkmark, checkMark(filter, 1));
        row(filter, "Arts").performClick();
        AppRun.waitFor(() -> AppRun.rows(list).size() == 1);
        // A category with a single article still counts as a non-empty result, so the error view
        // stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llEmptyState).getVisibility());
        filter = openFilter(activity, menu);
        row(filter, "All Categories").performClick();
        AppRun.waitFor(() -> AppRun.rows(list).size() == 5);
        assertEquals(activity.getColor(R.color.toolBarColor), tint(menu.findItem(R.id.action_filter)));
    }

    /**
     * A Best Of title opens the Best Of list, while an ordinary article opens its detail screen.
     * That screen's rows then show the title, author, event and comment count that the server
     * sent, and its web view is given the body.
     */
    @Test
    public void aTappedArticleOpensWithTheServersBodyAuthorAndEventsAndBestOfTitlesOpenTheirList() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 1);

        // Position 0 is "The Best Pizza in Toronto", a Best Of title, so the tap starts
        // BestOfDetailActivity instead of the article screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(BestOfDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail activity is started with the very intent the feed recorded, so its extras are
        // the ones the app really passes.
        NewsDetailActivity article = AppRun.start(NewsDetailActivity.class, opened);
        RecyclerView rows = article.findViewById(R.id.scrollView);
        // The "You might also like..." row is used as the sign that the article's rows have been
        // built.
        AppRun.waitFor(() -> AppRun.rows(rows).contains("You might also like..."));

        List<String> shown = AppRun.rows(rows);
        assertEquals("Things to do in Toronto this week", shown.get(0));
        assertTrue(shown.toString(), shown.contains("By Lena Park"));
        assertTrue(shown.toString(), shown.contains("Kensington Market Pedestrian Day"));
        assertTrue(shown.toString(), shown.contains("The Market goes car-free for the day."));
        assertTrue(shown.toString(), shown.contains("9 comments"));
        // The body is not a row text, so it is read from the last loadDataWithBaseURL call that
        // Robolectric recorded on the adapter's web view.
        String body = shadowOf(((NewsDetailAdapter) rows.getAdapter()).getArticleWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("Festivals, markets and live music around the city.") && body.contains("Lena Park"));
    }

    /**
     * Each request must answer only the listener it was given, and each listener adds its own name
     * to the shared list. An error reaches requestErrorResponse as the exception's text.
     */
    @Test
    public void newsRequestsAnswerTheirOwnListenersAndAnErrorStatusReachesTheErrorListener() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        // Both requests run at once and their answers may arrive in either order. The test waits
        // for two entries and sorts them before comparing.
        NewsListingServices.getNewsLists(app, new Got("feed", got), null, false, false);
        NewsListingServices.getMoreNewsArticles(app, new Got("more", got), 2, null, false, false);
        AppRun.waitFor(() -> got.size() == 2);
        Collections.sort(got);
        assertEquals(Arrays.asList("feed", "more"), got);

        got.clear();
        // The article request with id 999999 is sent before the server property changes, and it is
        // expected to end in the same 404 error text as the other two.
        NewsListingServices.getNews(app, new Got("article", got), 999999);
        String server = System.getProperty("blogto.server");
        // Every request issued after this goes to a path under "/gone", where the stub server
        // answers 404. The test expects the exception's text, "retrofit2.HttpException: HTTP 404
        // Not Found", after the listener's name.
        System.setProperty("blogto.server", AppRun.server().baseUrl() + "/gone"); // every path answers 404
        try {
            NewsListingServices.getNewsLists(app, new Got("feed", got), null, false, false);
            NewsListingServices.getNewsCategoryList(app, new Got("categories", got));
            AppRun.waitFor(() -> got.size() == 3);
        } finally {
            // The property is put back in finally, so a timeout in waitFor cannot leave later
            // tests pointed at the failing path.
            System.setProperty("blogto.server", server);
        }
        Collections.sort(got);
        assertEquals(Arrays.asList("article retrofit2.HttpException: HTTP 404 Not Found", "categories retrofit2.HttpException: HTTP 404 Not Found",
                "feed retrofit2.HttpException: HTTP 404 Not Found"), got);
    }

    // ---------------------------------------------------------------- helpers

    /** Notes each answer under its name: a list or article as the name alone, an error after it. */
    private static class Got implements NewsListingServices.NewsListAPI, NewsListingServices.NewsFilterListAPI, NewsListingServices.NewsAPI {
        /**
         * The name is written into the list for a success, and the error text is appended to it
         * for a failure.
         */
        private final String name;
        /**
         * All listeners of one test share this list, so its size shows how many answers have come
         * in so far.
         */
        private final List<String> got;

        Got(String name, List<String> got) {
            this.name = name;
            this.got = got;
        }

        /**
         * One object implements all three listener interfaces, so the same class serves the feed,
         * category and article requests.
         */
        @Override public void requestListSuccessResponse(List<News> articles, String next) { got.add(name); }
        @Override public void requestListSuccessResponse(List<NewsCategory> categories) { got.add(name); }
        @Override public void requestNewsSuccessResponse(News article) { got.add(name); }
        @Override public void requestErrorResponse(String error) { got.add(name + " " + error); }
    }

    /**
     * Selects the toolbar's filter item and checks that the recorded intent targets
     * NewsFilterActivity. It then starts that activity with the intent and waits until all five
     * category rows are laid out, because row() and checkMark() read laid-out children.
     */
    private static NewsFilterActivity openFilter(Activity activity, Menu menu) {
        menu.performIdentifierAction(R.id.action_filter, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsFilterActivity.class.getName(), intent.getComponent().getClassName());
        NewsFilterActivity filter = AppRun.start(NewsFilterActivity.class, intent);
        AppRun.waitFor(() -> filterList(filter).getChildCount() == 5);
        return filter;
    }

    private static RecyclerView filterList(Activity filter) {
        return filter.findViewById(R.id.recyclerView);
    }

    /**
     * Returns the llClick view inside the first row whose texts include the name, since that view
     * is the one that takes the tap. If no row matches, it throws an AssertionError carrying the
     * name.
     */
    private static View row(Activity filter, String name) {
        RecyclerView categories = filterList(filter);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (AppRun.texts(categories.getChildAt(i)).contains(name)) return categories.getChildAt(i).findViewById(R.id.llClick);
        }
        throw new AssertionError(name);
    }

    /**
     * Position counts laid-out children, not adapter positions, and the whole list fits on screen
     * here. The result is the drawable resource that the check mark was inflated from, as
     * Robolectric's shadow records it.
     */
    private static int checkMark(Activity filter, int position) {
        ImageView mark = filterList(filter).getChildAt(position).findViewById(R.id.ivCheckMark);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /** The colour the menu item's icon is tinted with. */
    private static int tint(MenuItem item) throws Exception {
        // MenuItem exposes no getter for the tint. The colour is read from the private mTint field
        // of the icon's constant state, which ties this helper to that platform field name.
        Object state = item.getIcon().getConstantState();
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return ((ColorStateList) tint.get(state)).getDefaultColor();
    }
}
