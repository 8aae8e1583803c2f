/*
 * Robolectric tests drive the app's "Best of" screen from the navigation drawer and check its
 * recent and A-Z tabs, a list's detail screen, offline caching, and the service error callbacks.
 * Each UI test launches the app and calls openBestOf, then reaches the tab fragments through tab,
 * which looks inside the hosting fragment's child manager. Loads are asynchronous, so every
 * assertion first waits with AppRun.waitFor and then compares the texts gathered by rows or
 * listRows. A tap is checked by reading the next started intent from the activity's shadow, and
 * AppRun.start runs the detail when its contents matter. The last test calls BestOfServices
 * directly with a Got recorder while swapping the blogto.server system property, and restores it
 * afterwards.
 */
package telvalor.blogto.controllers.bestof;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.bestof.list.BestOfAlphabeticalFragment;
import telvalor.blogto.controllers.bestof.list.BestOfRecentFragment;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.services.BestOfServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recent and A-Z best-of lists and a best-of list's detail, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BestOfJobsTest {

    /**
     * Three is fewer than the four titles in RECENT, so the first load stops short and only a
     * scroll can fetch the fourth; paging is exercised only while PAGE stays below the list size.
     */
    private static final int PAGE = 3;
    /**
     * The recent tab must show exactly this order once every page has loaded.
     */
    private static final List<String> RECENT = Arrays.asList("The Best Pizza in Toronto", "The Best Cocktail Bars in Toronto",
            "The Best Coffee Shops in Toronto", "The Best Brunch in Toronto");

    /** The stub server's data holds fewer best-of lists than its default page: the app gets pages of PAGE. */
    @Rule
    public final ExternalResource pages = AppRun.articlePages(PAGE);

    @Test
    public void theRecentTabPagesThroughTheServersListsRefreshesAndOpensOne() throws Exception {
        Activity activity = AppRun.launch();
        openBestOf(activity);
        RecyclerView list = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        // Waiting for at least PAGE rows means the first page has landed, without assuming the
        // next page hasn't arrived yet.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= PAGE);
        assertEquals(RECENT.subList(0, PAGE), rows(list).subList(0, PAGE));
        // A 5000-pixel scroll goes past the end of the three loaded rows, which makes the tab
        // request the next page.
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        assertEquals(RECENT, rows(list));

        // A refresh installs a new adapter, so a change in adapter identity shows that the
        // refreshed data has arrived.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        AppRun.pullToRefresh(recent(activity).getView().findViewById(R.id.swipeRefreshLayout));
        AppRun.waitFor(() -> list.getAdapter() != shown);
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        // Pending work gets time to finish, so the equality below would catch any rows that a late
        // load adds twice.
        AppRun.idleFor(300);
        assertEquals(RECENT, rows(list));

        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so the list
        // scrolls back to the top and idles before the tap.
        list.scrollToPosition(0);
        AppRun.idleFor(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BestOfDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theAToZTabGroupsTheListsByFirstLetterIndexesThemAndOpensOne() throws Exception {
        Activity activity = AppRun.launch();
        openBestOf(activity);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ListView list = alphabetical(activity).getView().findViewById(R.id.listView);
        // The adapter holds four lists, but the rows show seven texts because the first row of
        // each letter group also shows that letter.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 4);

        assertEquals(Arrays.asList("B", "The Best Brunch in Toronto", "C", "The Best Cocktail Bars in Toronto",
                "The Best Coffee Shops in Toronto", "P", "The Best Pizza in Toronto"), listRows(list));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Index 0 stands for digits and symbols, so 'C' is section 3 and 'Z' is section 26.
        String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        assertEquals(1, index.getPositionForSection(sections.indexOf('C')));
        // 'D' has no lists, so it resolves to 1, the start of the nearest earlier letter that has
        // lists (C); likewise 'Z' resolves to 3, the P group.
        assertEquals(1, index.getPositionForSection(sections.indexOf('D')));
        assertEquals(3, index.getPositionForSection(sections.indexOf('Z')));

        // The row is built outside the ListView, so the click working here shows that getView
        // itself attaches the title's listener.
        View pizza = list.getAdapter().getView(3, null, list).findViewById(R.id.tvTitle);
        pizza.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BestOfDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aBestOfListShowsTheServersArticleRankedPlacesAndOtherLists() throws Exception {
        Activity activity = AppRun.launch();
        openBestOf(activity);
        RecyclerView list = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= PAGE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();

        BestOfDetailActivity detail = AppRun.start(BestOfDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        // The detail's rows live in a RecyclerView whose id is scrollView.
        RecyclerView rows = detail.findViewById(R.id.scrollView);
        // "Latest Best of" heads the last section, so its presence means the whole detail has
        // loaded.
        AppRun.waitFor(() -> rows(rows).contains("Latest Best of"));
        // Joining the rows with "|" lets the checks below test order and adjacency, such as a rank
        // number directly before its place name.
        String shown = String.join("|", rows(rows));
        assertTrue(shown, shown.startsWith("The Best Pizza in Toronto|By Maya Chen|"));
        assertTrue(shown, shown.contains("|1|Slice Theory|Crisp slices and a rotating vegan pie."));
        assertTrue(shown, shown.contains("|2|Crust & Co|Neapolitan pies from a wood-fired oven."));
        assertTrue(shown, shown.contains("|14 comments|"));
        assertTrue(shown, shown.contains("|You may also like|The Best Cocktail Bars in Toronto|"));
        assertTrue(shown, shown.endsWith("|Latest Best of|The Best Cocktail Bars in Toronto|The Best Coffee Shops in Toronto"));
        // This detail has no main image, so its image view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ivMain).getVisibility());
    }

    @Test
    public void offlineTheListsShowTheirCachesWithoutPagingOrTheNetworkErrorAndOnlyCachedDetailsOpen() throws Exception {
        // Going offline before launch means nothing is cached yet, so both tabs can only show the
        // empty state.
        AppRun.online(false);
        Activity activity = AppRun.launch();
        openBestOf(activity);
        View recentError = recent(activity).getView().findViewById(R.id.llEmptyState);
        View alphabeticalError = alphabetical(activity).getView().findViewById(R.id.llEmptyState);
        AppRun.waitFor(() -> recentError.getVisibility() == View.VISIBLE && alphabeticalError.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No internet connection"), AppRun.texts(recentError));
        assertEquals(Arrays.asList("No internet connection"), AppRun.texts(alphabeticalError));

        // Online, both lists load and are kept, and so is the detail of an opened list.
        AppRun.online(true);
        openBestOf(activity);
        RecyclerView list = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        ListView aToZ = alphabetical(activity).getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= PAGE && aToZ.getAdapter().getCount() == 4);
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        list.scrollToPosition(0);
        AppRun.idleFor(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();
        // Opening this detail while online is what stores it for the offline check further down.
        BestOfDetailActivity detail = AppRun.start(BestOfDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView detailRows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> rows(detailRows).contains("Latest Best of"));
        detail.finish();

        AppRun.online(false);
        openBestOf(activity);
        RecyclerView cached = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        ListView cachedAToZ = alphabetical(activity).getView().findViewById(R.id.listView);
        // Offline, the recent cache holds all four lists, both pages and not just the first.
        AppRun.waitFor(() -> cached.getAdapter().getItemCount() == 4 && cachedAToZ.getAdapter().getCount() == 4);
        assertEquals(RECENT, rows(cached));
        cached.scrollBy(0, 5000);
        AppRun.idleFor(500);
        // Offline, scrolling past the cached end adds no rows.
        assertEquals(4, cached.getAdapter().getItemCount());
        // The empty state stays hidden while cached rows are shown, even though the network is
        // down.
        assertEquals(View.GONE, recent(activity).getView().findViewById(R.id.llEmptyState).getVisibility());

        // The kept detail opens offline and ends after its ranked places; another list doesn't open.
        cached.scrollToPosition(0);
        AppRun.idleFor(100);
        cached.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();
        detail = AppRun.start(BestOfDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView offlineRows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> rows(offlineRows).contains("Slice Theory"));
        String shown = String.join("|", rows(offlineRows));
        assertTrue(shown, shown.contains("|2|Crust & Co|"));
        // Offline, the detail ends after its ranked places, without the "You may also like"
        // section.
        assertFalse(shown, shown.contains("You may also like"));

        // Row 1 was never opened, so it has no cached detail: the tap only shows a toast and
        // starts nothing.
        cached.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llClick).performClick();
        assertEquals("No data available. Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anErrorStatusOrAFailedBestOfRequestReachesTheErrorListeners() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        // The property is saved so the finally block can restore it for the tests that follow.
        String server = System.getProperty("blogto.server");
        try {
            // every path answers 404, then no server answers at all
            String[] bases = {AppRun.server().baseUrl() + "/gone", "http://127.0.0.1:1"};
            for (int i = 0; i < bases.length; i++) {
                // got is never cleared, so the expected total grows: 3 after the first base, 6
                // after the second.
                int answers = 3 * (i + 1);
                System.setProperty("blogto.server", bases[i]);
                BestOfServices.getBestOfRecentList(app, new Got("recent", got), null, null, false, false, false);
                // Only the second call passes an alphabetical listener, and it also sets the first
                // flag to true.
                BestOfServices.getBestOfRecentList(app, null, new Got("a-z", got), null, true, false, false);
                BestOfServices.getBestOfArticle(app, new Got("article", got), "999999");
                // All three answers from one base must arrive before the property changes, which
                // keeps entries 0 to 2 as the 404 round.
                AppRun.waitFor(() -> got.size() == answers);
            }
        } finally {
            System.setProperty("blogto.server", server);
        }
        // Callbacks arrive in any order, so the 404 entries are sorted before being compared with
        // a fixed list.
        Collections.sort(got.subList(0, 3));
        assertEquals(List.of("a-z retrofit2.HttpException: HTTP 404 Not Found", "article retrofit2.HttpException: HTTP 404 Not Found",
                "recent retrofit2.HttpException: HTTP 404 Not Found"), got.subList(0, 3));
        // The connection-failure messages are matched by substring, because their text after the
        // exception name isn't fixed.
        for (String failed : got.subList(3, 6)) assertTrue(failed, failed.contains("java.net.ConnectException"));
    }

    // ---------------------------------------------------------------- helpers

    /** Notes each answer under its name: a list or article as the name alone, an error after it. */
    private static class Got implements BestOfServices.BestOfMentionRecentAPI, BestOfServices.BestOfMentionAlphabeticalAPI,
            BestOfServices.BestOfArticleAPI {
        private final String name;
        private final List<String> got;

        Got(String name, List<String> got) {
            this.name = name;
            this.got = got;
        }

        /**
         * A success adds the bare name, so an unexpected success fails the error assertions
         * instead of passing silently.
         */
        @Override public void requestListSuccessResponse(List<Bestofmention> lists, String next) { got.add(name); }
        @Override public void requestArticleSuccessResponse(Bestofmention list) { got.add(name); }
        @Override public void requestErrorResponse(String error) { got.add(name + " " + error); }
    }

    /** Taps "Best of" in the navigation drawer. */
    private static void openBestOf(Activity activity) {
        AppRun.drawerRow(activity.findViewById(R.id.rvMenu), "Best of").performClick();
        // The wait lasts until both tab fragments exist and have views, because tab returns null
        // until the host has created its view.
        AppRun.waitFor(() -> recent(activity) != null && recent(activity).getView() != null
                && alphabetical(activity) != null && alphabetical(activity).getView() != null);
    }

    private static Fragment recent(Activity activity) {
        return tab(activity, BestOfRecentFragment.class);
    }

    private static Fragment alphabetical(Activity activity) {
        return tab(activity, BestOfAlphabeticalFragment.class);
    }

    private static Fragment tab(Activity activity, Class<? extends Fragment> type) {
        // The Best-of screen is the fragment in R.id.content, and the tabs are its child
        // fragments.
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        // Returning null here, rather than throwing, lets callers poll this inside waitFor while
        // the screen is still opening.
        if (host == null || host.getView() == null) return null;
        for (Fragment tab : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) return tab;
        }
        return null;
    }

    /** The texts the list's rows show, trimmed. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Trimming makes the comparisons ignore any padding the row layouts add around their text.
        for (String text : AppRun.rows(list)) texts.add(text.trim());
        return texts;
    }

    private static List<String> listRows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with no recycled view, so rows off screen are read too, and
            // one row can add several texts (a letter header and a title).
            texts.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
