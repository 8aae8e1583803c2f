package telvalor.blogto.controllers.bestof;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.bestof.list.BestOfAlphabeticalFragment;
import telvalor.blogto.controllers.bestof.list.BestOfRecentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14: the recent and A-Z best-of lists and a best-of list's detail, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BestOfJobsTest {

    private static final int PAGE = 3;
    private static final List<String> RECENT = Arrays.asList("The Best Pizza in Toronto", "The Best Cocktail Bars in Toronto",
            "The Best Coffee Shops in Toronto", "The Best Brunch in Toronto");
    private HttpServer pager;

    /**
     * The stub server's data holds fewer best-of lists than its default page, so the app is pointed
     * at a pass-through that asks the stub server for article lists in pages of PAGE; the stub
     * server's own next links then lead the app straight back to it.
     */
    @Before
    public void pageArticleLists() throws IOException {
        String stub = AppRun.server().baseUrl();
        pager = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pager.createContext("/", ex -> forward(ex, stub));
        pager.start();
        System.setProperty("blogto.server", "http://127.0.0.1:" + pager.getAddress().getPort());
    }

    @After
    public void stopPaging() {
        System.setProperty("blogto.server", AppRun.server().baseUrl());
        pager.stop(0);
    }

    @Test
    public void theRecentTabPagesThroughTheServersListsRefreshesAndOpensOne() throws Exception {
        Activity activity = AppRun.launch();
        openBestOf(activity);
        RecyclerView list = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= PAGE);
        assertEquals(RECENT.subList(0, PAGE), rows(list).subList(0, PAGE));
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        assertEquals(RECENT, rows(list));

        RecyclerView.Adapter<?> shown = list.getAdapter();
        pullToRefresh(recent(activity).getView().findViewById(R.id.swipeRefreshLayout));
        AppRun.waitFor(() -> list.getAdapter() != shown);
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        idleFor(300);
        assertEquals(RECENT, rows(list));

        list.scrollToPosition(0);
        idleFor(100);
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
        AppRun.waitFor(() -> list.getAdapter().getCount() == 4);

        assertEquals(Arrays.asList("B", "The Best Brunch in Toronto", "C", "The Best Cocktail Bars in Toronto",
                "The Best Coffee Shops in Toronto", "P", "The Best Pizza in Toronto"), listRows(list));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        assertEquals(1, index.getPositionForSection(sections.indexOf('C')));
        assertEquals(1, index.getPositionForSection(sections.indexOf('D')));
        assertEquals(3, index.getPositionForSection(sections.indexOf('Z')));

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
        RecyclerView rows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> rows(rows).contains("Latest Best of"));
        String shown = String.join("|", rows(rows));
        assertTrue(shown, shown.startsWith("The Best Pizza in Toronto|By Maya Chen|"));
        assertTrue(shown, shown.contains("|1|Slice Theory|Crisp slices and a rotating vegan pie."));
        assertTrue(shown, shown.contains("|2|Crust & Co|Neapolitan pies from a wood-fired oven."));
        assertTrue(shown, shown.contains("|14 comments|"));
        assertTrue(shown, shown.contains("|You may also like|The Best Cocktail Bars in Toronto|"));
        assertTrue(shown, shown.endsWith("|Latest Best of|The Best Cocktail Bars in Toronto|The Best Coffee Shops in Toronto"));
        assertEquals(View.GONE, detail.findViewById(R.id.ivMain).getVisibility());
    }

    @Test
    public void offlineTheListsShowTheirCachesWithoutPagingOrTheNetworkErrorAndOnlyCachedDetailsOpen() throws Exception {
        online(false);
        Activity activity = AppRun.launch();
        openBestOf(activity);
        View recentError = recent(activity).getView().findViewById(R.id.llEmptyState);
        View alphabeticalError = alphabetical(activity).getView().findViewById(R.id.llEmptyState);
        AppRun.waitFor(() -> recentError.getVisibility() == View.VISIBLE && alphabeticalError.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No internet connection"), AppRun.texts(recentError));
        assertEquals(Arrays.asList("No internet connection"), AppRun.texts(alphabeticalError));

        // Online, both lists load and are kept, and so is the detail of an opened list.
        online(true);
        openBestOf(activity);
        RecyclerView list = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        ListView aToZ = alphabetical(activity).getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= PAGE && aToZ.getAdapter().getCount() == 4);
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> rows(list).size() == 4);
        list.scrollToPosition(0);
        idleFor(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();
        BestOfDetailActivity detail = AppRun.start(BestOfDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView detailRows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> rows(detailRows).contains("Latest Best of"));
        detail.finish();

        online(false);
        openBestOf(activity);
        RecyclerView cached = recent(activity).getView().findViewById(R.id.rvBestOfRecent);
        ListView cachedAToZ = alphabetical(activity).getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> cached.getAdapter().getItemCount() == 4 && cachedAToZ.getAdapter().getCount() == 4);
        assertEquals(RECENT, rows(cached));
        cached.scrollBy(0, 5000);
        idleFor(500);
        assertEquals(4, cached.getAdapter().getItemCount());
        assertEquals(View.GONE, recent(activity).getView().findViewById(R.id.llEmptyState).getVisibility());

        // The kept detail opens offline and ends after its ranked places; another list doesn't open.
        cached.scrollToPosition(0);
        idleFor(100);
        cached.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llClick).performClick();
        detail = AppRun.start(BestOfDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView offlineRows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> rows(offlineRows).contains("Slice Theory"));
        String shown = String.join("|", rows(offlineRows));
        assertTrue(shown, shown.contains("|2|Crust & Co|"));
        assertFalse(shown, shown.contains("You may also like"));

        cached.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llClick).performClick();
        assertEquals("No data available. Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps "Best of" in the navigation drawer. */
    private static void openBestOf(Activity activity) {
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().equals("Best of")) {
                title.performClick();
                AppRun.waitFor(() -> recent(activity) != null && recent(activity).getView() != null
                        && alphabetical(activity) != null && alphabetical(activity).getView() != null);
                return;
            }
        }
        throw new AssertionError("no Best of row in " + AppRun.texts(menu));
    }

    private static Fragment recent(Activity activity) {
        return tab(activity, BestOfRecentFragment.class);
    }

    private static Fragment alphabetical(Activity activity) {
        return tab(activity, BestOfAlphabeticalFragment.class);
    }

    private static Fragment tab(Activity activity, Class<? extends Fragment> type) {
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        if (host == null || host.getView() == null) return null;
        for (Fragment tab : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) return tab;
        }
        return null;
    }

    /** The texts the list's rows show, each row bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            for (String text : AppRun.texts(row.itemView)) texts.add(text.trim());
        }
        return texts;
    }

    private static List<String> listRows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** What the layout does when the user pulls the list down far enough. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void forward(HttpExchange ex, String stub) throws IOException {
        URI uri = ex.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (uri.getRawPath().endsWith("/articles/") && !query.contains("limit=")) {
            query += (query.isEmpty() ? "" : "&") + "limit=" + PAGE;
        }
        HttpURLConnection to = (HttpURLConnection) new URL(stub + uri.getRawPath() + (query.isEmpty() ? "" : "?" + query)).openConnection();
        int code = to.getResponseCode();
        byte[] body = (code < 400 ? to.getInputStream() : to.getErrorStream()).readAllBytes();
        ex.getResponseHeaders().set("Content-Type", to.getContentType());
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
