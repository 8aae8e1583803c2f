/*
 * Drives the six lists of the account screen end to end against the stub server. Before each test
 * a fresh Facebook user logs in on a newly launched app, so every list starts empty. Tests fill
 * the lists through the app's own add and upload calls, open a list from the drawer, act on its
 * rows, and compare what the rows show with what the stub server holds, read back with the user's
 * token. Some tests route the app through a local pager server that shrinks pages or fails
 * next-page requests. Others switch the phone offline to check the lists kept in LocalStore.
 */
package telvalor.blogto.controllers.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.account.todo.ToDoListFragment;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.UserPhotoService;
import telvalor.blogto.services.storage.LocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six lists of my account, opened from the drawer after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class AccountListsJobsTest {

    /**
     * Counts logins; together with System.nanoTime it keeps each test's Facebook id distinct from
     * any earlier one.
     */
    private static int logins;

    /**
     * The launched launcher activity; the drawer, toolbar and list fragments are all looked up
     * under it.
     */
    private AppCompatActivity app;
    /**
     * The stub server's token for the logged-in user; server, serverArray and the pager send it so
     * they read this user's lists.
     */
    private String token;

    /**
     * Order matters: the logout clears an SDK login left by an earlier test, and the login comes
     * after launch and focus so the launched app carries the Facebook login on to a stored user
     * with a server token.
     */
    @Before
    public void launchAndLogIn() throws Exception {
        AppRun.facebookLogout();
        app = (AppCompatActivity) AppRun.launch();
        // the phone gives the front window focus; the lists' dialogs show only then
        AppRun.focus(app);
        // a new Facebook user each time, so the stub server's lists start empty
        token = AppRun.logIn("account-" + (++logins) + "-" + System.nanoTime(), "Account Tester");
    }

    /**
     * The SDK's current token and profile outlive the test's application, so the next test would
     * otherwise start logged in.
     */
    @After
    public void logOut() {
        AppRun.facebookLogout();
    }

    /**
     * Listings 1 and 4 are favourited; after Crust & Co is removed the server keeps listing 1, so
     * Slice Theory is listing 1 and Crust & Co is listing 4.
     */
    @Test
    public void favouritePlacesAreListedAndRemoved() {
        add(l -> UserActionServices.addPlaceFavourite(app, l, 1));
        add(l -> UserActionServices.addPlaceFavourite(app, l, 4));
        View list = open("Favourites", FavouriteFragment.class, "Crust & Co");
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2 favourites", "Slice Theory", "210 Augusta Ave", "416-555-0101", "Crust & Co")));

        removeRow(list, "Crust & Co", true);
        // Removal reaches the server on another thread, so the test waits for the server's count
        // instead of reading it at once.
        AppRun.waitFor(() -> server("favourites").size() == 1);
        assertEquals(1, server("favourites").get(0).getAsJsonObject().getAsJsonObject("listing").get("id").getAsInt());
        removeRow(list, "Slice Theory", true);
        AppRun.waitFor(() -> server("favourites").size() == 0);
        // With the last row gone, both the general and the account empty-state layouts show.
        assertEmptyState(list, "No favourites yet");
    }

    /**
     * A delete and two list requests are sent before any reply, and each caller must get only its
     * own answer. "favourite 1" also proves the favourite reply had no next link, as none is
     * appended.
     */
    @Test
    public void listsAskedTogetherEachReachTheirOwnCallerWhileADeleteIsPending() {
        add(l -> UserActionServices.addPlaceFavourite(app, l, 1));
        add(l -> UserActionServices.addPlaceTodo(app, l, 2));
        add(l -> UserActionServices.addNewsBookmark(app, l, 105));
        List<String> got = new ArrayList<>();
        AccountServices.FavouriteListAPI favourites = new AccountServices.FavouriteListAPI() {
            @Override public void requestListSuccessResponse(List<UserFavourite> list, String next) { got.add("favourite " + list.get(0).getListing().getId() + (next == null ? "" : " next " + next)); }
            @Override public void requestErrorResponse(String error) { got.add(error); }
        };
        AccountServices.ToDoListAPI todos = new AccountServices.ToDoListAPI() {
            @Override public void requestListSuccessResponse(List<UserToDo> list, String next) { got.add("to-do " + list.get(0).getListing().getId() + (next == null ? "" : " next " + next)); }
            @Override public void requestErrorResponse(String error) { got.add(error); }
        };
        AccountServices.removeSavedArticles(app, new AccountServices.DeleteUserItemAPI() {
            @Override public void requestListSuccessResponse(boolean isSuccess) { got.add("deleted"); }
            @Override public void requestErrorResponse(String error) { got.add(error); }
        }, server("article-bookmarks").get(0).getAsJsonObject().get("id").getAsInt());
        AccountServices.getFavouritePlaceLists(app, favourites, null, true);
        AccountServices.getToDoLists(app, todos, null, true);
        // Replies may come back in any order, so the test waits for three entries and checks them
        // as a set.
        AppRun.waitFor(() -> got.size() == 3);
        assertTrue(got.toString(), got.containsAll(Arrays.asList("deleted", "favourite 1", "to-do 2")));

        // offline, from the kept lists
        AppRun.waitFor(() -> LocalStore.favouriteListExist() && LocalStore.todoListExist());
        // The test first waits until both lists are kept, so these requests must be answered from
        // LocalStore.
        AppRun.online(false);
        got.clear();
        AccountServices.getFavouritePlaceLists(app, favourites, null, false);
        AccountServices.getToDoLists(app, todos, null, false);
        AppRun.waitFor(() -> got.size() == 2);
        assertTrue(got.toString(), got.containsAll(Arrays.asList("favourite 1", "to-do 2")));
    }

    /**
     * Listings 2 and 9 become to-dos; elsewhere listing 9 shows as Rise Bakery, so Sunday Table is
     * listing 2.
     */
    @Test
    public void toDosAreListedMarkedDoneAndRemoved() {
        add(l -> UserActionServices.addPlaceTodo(app, l, 2));
        add(l -> UserActionServices.addPlaceTodo(app, l, 9));
        View list = open("To-do list", telvalor.blogto.controllers.account.todo.ToDoListFragment.class, "Rise Bakery");
        assertTrue(AppRun.texts(list).contains("To do (2)"));

        View box = row(list, "Sunday Table").findViewById(R.id.cDone);
        // The box is marked pressed before the click, as a finger would leave it.
        box.setPressed(true);
        box.performClick();
        // Marking Sunday Table done moves it under a new "Completed (1)" header, leaving Rise
        // Bakery alone under "To do (1)".
        AppRun.waitFor(() -> AppRun.texts(list).contains("Completed (1)"));
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("To do (1)"));
        assertTrue(shown.toString(), shown.indexOf("Rise Bakery") < shown.indexOf("Completed (1)"));
        assertTrue(shown.toString(), shown.indexOf("Completed (1)") < shown.indexOf("Sunday Table"));

        removeRow(list, "Rise Bakery", true);
        AppRun.waitFor(() -> !AppRun.texts(list).contains("Rise Bakery"));
        // The to-do left on the server is Sunday Table, still marked done.
        assertEquals(1, server("todos").size());
        assertTrue(server("todos").get(0).getAsJsonObject().get("is_done").getAsBoolean());
    }

    /**
     * The first markAsDone runs before the baseline count, so any dispatcher threads started by it
     * are counted. The next two calls, undone then done again, must add none, and the server ends
     * with the to-do done.
     */
    @Test
    public void markingToDosDoneStartsNoNewThreadsEachTime() {
        add(l -> UserActionServices.addPlaceTodo(app, l, 2));
        int todo = server("todos").get(0).getAsJsonObject().get("id").getAsInt();
        markAsDone(todo, "1");
        long dispatchers = dispatchers();
        markAsDone(todo, "0");
        markAsDone(todo, "1");
        assertEquals(dispatchers, dispatchers());
        assertTrue(server("todos").get(0).getAsJsonObject().get("is_done").getAsBoolean());
    }

    /**
     * The done flag goes to the server as the string "1" or "0"; a failure reply throws from the
     * callback, and a success flips the flag that waitFor polls.
     */
    private void markAsDone(int todo, String done) {
        AtomicBoolean marked = new AtomicBoolean();
        AccountServices.markAsDone(app, new AccountServices.UpdateUserItemAPI() {
            @Override public void requestListSuccessResponse(boolean isSuccess) { marked.set(true); }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        }, todo, done);
        AppRun.waitFor(marked::get);
    }

    /** The live threads that send requests, four for each request queue. */
    private static long dispatchers() {
        // Thread.getAllStackTraces lists only live threads, so stopped dispatchers are not
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Articles 107, 105 and 101 are saved in that order, and add waits for each before the next.
     * Newest first therefore puts 101 (The Best Pizza in Toronto) above 105 (the ramen shop) and
     * 107 (the mural).
     */
    @Test
    public void savedArticlesAreListedSortedAndRemoved() {
        add(l -> UserActionServices.addNewsBookmark(app, l, 107));
        add(l -> UserActionServices.addNewsBookmark(app, l, 105));
        add(l -> UserActionServices.addNewsBookmark(app, l, 101));
        View list = open("Saved articles", SavedArticlesFragment.class, "New mural unveiled in Kensington Market");
        // recently saved first
        assertOrder(AppRun.texts(list), "3 saved articles", "The Best Pizza in Toronto", "A new ramen shop just opened on Bloor", "New mural unveiled in Kensington Market");

        Toolbar toolbar = app.findViewById(R.id.toolbar);
        // The sort action starts the sorting screen with the current order in "sortBy";
        // Robolectric only records that intent, so the test starts the screen itself from it.
        toolbar.getMenu().performIdentifierAction(R.id.action_sort_saved_articles, 0);
        Intent sorting = shadowOf(app).getNextStartedActivity();
        assertEquals(SavedArticleSortingActivity.SORT_RECENTLY_SAVED, sorting.getStringExtra("sortBy"));
        SavedArticleSortingActivity sort = AppRun.start(SavedArticleSortingActivity.class, sorting);
        assertEquals(View.VISIBLE, sort.findViewById(R.id.ivCheckMarkRecentlySaved).getVisibility());
        sort.findViewById(R.id.llAlphabeticalSort).performClick();
        assertTrue(sort.isFinishing());
        // Alphabetical order is "A new ramen…", "New mural…", "The Best Pizza…", since A < N < T;
        // the wait ends once the list has been reordered.
        AppRun.waitFor(() -> AppRun.texts(list).indexOf("A new ramen shop just opened on Bloor") < AppRun.texts(list).indexOf("The Best Pizza in Toronto"));
        assertOrder(AppRun.texts(list), "A new ramen shop just opened on Bloor", "New mural unveiled in Kensington Market", "The Best Pizza in Toronto");

        removeRow(list, "New mural unveiled in Kensington Market", true);
        // Two of the three bookmarks remain on the server.
        AppRun.waitFor(() -> server("article-bookmarks").size() == 2);
        assertFalse(AppRun.texts(list).contains("New mural unveiled in Kensington Market"));
    }

    @Test
    public void savedEventsAreListedAndRemoved() {
        add(l -> UserActionServices.addEventBookmark(app, l, 3));
        View list = open("Saved events", SavedEventsFragment.class, "Harbourfront Film Festival");
        // The count header keeps the plural form even for one event.
        assertTrue(AppRun.texts(list).containsAll(Arrays.asList("1 saved events", "Harbourfront Centre")));

        removeRow(list, "Harbourfront Film Festival", true);
        AppRun.waitFor(() -> !AppRun.texts(list).contains("Harbourfront Film Festival"));
        assertEquals(0, server("event-bookmarks").size());
        assertEmptyState(list, "No saved events");
    }

    /**
     * Place 5 is rated 3 and place 8 is rated 2. The row opened below carries id 5, so The Copper
     * Still is place 5 and Bean Theory is place 8.
     */
    @Test
    public void ratedPlacesAreListedReRatedAndRemoved() {
        add(l -> UserActionServices.addPlaceRatings(app, l, 5, 3));
        add(l -> UserActionServices.addPlaceRatings(app, l, 8, 2));
        View list = open("Rated places", RatedPlaceFragment.class, "Bean Theory");
        assertTrue(AppRun.texts(list).contains("2 rated places"));

        row(list, "The Copper Still").findViewById(R.id.rating).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog as it opens leaves place 5 rated 4 on the server, up from 3.
        AppRun.waitFor(() -> rating(5) == 4);

        // a tap on the row opens the place
        row(list, "The Copper Still").findViewById(R.id.rlImageHolder).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened place screen receives the Place as the "object" extra.
        assertEquals(5, ((Place) opened.getParcelableExtra("object")).getId());

        // Rated places are removed without a confirming dialog. The row is gone before any wait,
        // while the server's rating of place 8 drops to 0 only later.
        removeRow(list, "Bean Theory", false);
        assertFalse(AppRun.texts(list).contains("Bean Theory"));
        AppRun.waitFor(() -> rating(8) == 0);
        assertEquals(1, server("ratings").size());
    }

    /**
     * Neither a declined dialog nor a confirmed one sent while offline may change the shown stars
     * or the server's rating of 3.
     */
    @Test
    public void ratedPlaceKeepsItsStarsWhenTheNewRatingIsDeclinedOrFails() {
        add(l -> UserActionServices.addPlaceRatings(app, l, 5, 3));
        View list = open("Rated places", RatedPlaceFragment.class, "The Copper Still");
        RatingView stars = row(list, "The Copper Still").findViewById(R.id.rating);
        stars.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(3, stars.getRating(), 0);

        AppRun.online(false);
        stars.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(3, stars.getRating(), 0);
        assertEquals(3, rating(5));
    }

    /**
     * Each list holds two rows; removing one must update the count header and keep the other row,
     * with its details, shown.
     */
    @Test
    public void eachListRecountsAndKeepsItsOtherRowsAfterARemoval() {
        addTwoToEachList();
        // menu row, the row removed, then what the list shows after it (the event starts at noon)
        String[][] lists = {
                {"Favourites", "Crust & Co", "1 favourites", "Slice Theory"},
                {"Saved articles", "New mural unveiled in Kensington Market", "1 saved articles", "A new ramen shop just opened on Bloor"},
                {"Saved events", "Harbourfront Film Festival", "1 saved events", "Kensington Market Pedestrian Day", "12:00 PM"},
                {"Rated places", "Bean Theory", "1 rated places", "The Copper Still"}};
        for (String[] l : lists) {
            View list = open(l[0], null, l[1]);
            // Only Rated places removes without a confirming dialog, so confirm is false just for
            // that row.
            removeRow(list, l[1], !l[0].equals("Rated places"));
            AppRun.waitFor(() -> !AppRun.texts(list).contains(l[1]));
            assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).containsAll(Arrays.asList(l).subList(2, l.length)));
        }
    }

    /**
     * One row per list is enough here: the test only checks that the old row goes at the pull and
     * comes back with the reply.
     */
    @Test
    public void eachListPulledToRefreshDropsItsOldRowsBeforeTheReply() throws Exception {
        add(l -> UserActionServices.addPlaceFavourite(app, l, 1));
        add(l -> UserActionServices.addNewsBookmark(app, l, 101));
        add(l -> UserActionServices.addEventBookmark(app, l, 3));
        add(l -> UserActionServices.addPlaceRatings(app, l, 5, 3));
        String[][] lists = {{"Favourites", "Slice Theory"}, {"Saved articles", "The Best Pizza in Toronto"},
                {"Saved events", "Harbourfront Film Festival"}, {"Rated places", "The Copper Still"}};
        for (String[] l : lists) {
            View list = open(l[0], null, l[1]);
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            AppRun.pullToRefresh(list.findViewById(R.id.swipeRefreshLayout));
            // the user scrolls before the reply
            rows.scrollBy(0, 1);
            assertFalse(l[0], AppRun.texts(rows).contains(l[1]));
            // The same row returns once the refreshed reply arrives.
            AppRun.waitFor(() -> AppRun.texts(rows).contains(l[1]));
        }
    }

    /**
     * Two rows per list with one item a page means each list needs a next page. Set.add returns
     * true only the first time a path is added, so each list's first next-page request fails and
     * any retry succeeds.
     */
    @Test
    public void eachListLoadsItsNextPageAfterOneFailed() throws IOException {
        addTwoToEachList();
        Set<String> failed = ConcurrentHashMap.newKeySet();
        HttpServer pager = pager(1, failed::add);
        try {
            String[][] lists = {{"Favourites", "favourites"}, {"Saved articles", "article-bookmarks"},
                    {"Saved events", "event-bookmarks"}, {"Rated places", "ratings"}};
            for (String[] l : lists) {
                // No row title is given, since the first page may still be loading when the wait
                // would start.
                View list = open(l[0], null, null);
                RecyclerView rows = list.findViewById(R.id.recyclerView);
                // the second page is asked for as soon as the first is shown, and fails
                AppRun.waitFor(() -> failed.contains("/v2/" + l[1] + "/"));
                // Gives the failure time to reach the list before the layout is shrunk.
                AppRun.idleFor(300);
                // rows taller than the list, as on a small phone: the user scrolls down to the end
                View swipe = list.findViewById(R.id.swipeRefreshLayout);
                // 100 pixels is shorter than the rows, so the scroll below reaches the list's end
                // and asks again for the page that failed.
                swipe.getLayoutParams().height = 100;
                swipe.requestLayout();
                AppRun.waitFor(() -> true);
                rows.scrollBy(0, 5000);
                // The list holds four rows once the retried page has arrived.
                AppRun.waitFor(() -> rows.getAdapter().getItemCount() == 4);
                rows.scrollBy(0, 5000);
                AppRun.waitFor(() -> true);
                // After the second scroll, the pb view in the row at position 3 must be hidden.
                assertEquals(l[0], View.GONE, rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pb).getVisibility());
            }
        } finally {
            // Runs even when an assertion fails, so later tests talk to the stub server and not to
            // a stopped pager.
            System.setProperty("blogto.server", AppRun.server().baseUrl());
            pager.stop(0);
        }
    }

    @Test
    public void uploadedPhotosAreListedWithTheirCountAndRemoved() {
        // The second photo has an empty description, so only the first photo shows a caption text.
        upload(3, "Spicy miso at the counter");
        upload(10, "");
        View list = open("Uploaded photos", UploadedPhotosFragment.class, "Paper Lantern Books");
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2 photos", "Noodle Lantern", "Spicy miso at the counter")));

        removeRow(list, "Noodle Lantern", true);
        // The count header drops from "2 photos" to "1 photos".
        AppRun.waitFor(() -> AppRun.texts(list).contains("1 photos"));
        assertFalse(AppRun.texts(list).contains("Noodle Lantern"));
        // The stub server now holds one photo for this user.
        assertEquals(1, serverArray("/v2/photos/me/?limit=99").size());
    }

    @Test
    public void theLastToDoRemovedLeavesNoRowAndARefreshThatEnds() throws Exception {
        // With one to-do, removing it empties both the list and the server.
        add(l -> UserActionServices.addPlaceTodo(app, l, 9));
        View list = open("To-do list", ToDoListFragment.class, "Rise Bakery");
        removeRow(list, "Rise Bakery", true);
        AppRun.waitFor(() -> server("todos").size() == 0 && list.findViewById(R.id.llAccountEmptyState).getVisibility() == View.VISIBLE);
        assertFalse(AppRun.texts(list).contains("Rise Bakery"));

        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        // The layout is set refreshing first, as a real pull leaves it. The wait then proves that
        // a refresh ending with no rows still clears the indicator.
        swipe.setRefreshing(true);
        AppRun.pullToRefresh(swipe);
        AppRun.waitFor(() -> !swipe.isRefreshing());
        assertEmptyState(list, "Your to-do list is empty");
    }

    /** A screen that shows a few rows, so the lists scroll. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void toDosAndPhotosLoadTheirNextPageOnAScrollAfterAFailedOneAndRefresh() throws Exception {
        // Three to-dos (listings 2, 9 and 7) and three photos, with two items a page, give each
        // list a next page.
        for (int place : new int[]{2, 9, 7}) add(l -> UserActionServices.addPlaceTodo(app, l, place));
        upload(3, "");
        upload(10, "");
        upload(11, "");
        // getAndSet(false) fails exactly one next-page request after each time failNextPage is
        // set, then clears it.
        HttpServer pager = pager(2, path -> failNextPage.getAndSet(false));
        try {
            // a header, two to-dos and a footer a page
            nextPageAfterAFailedOne("To-do list", ToDoListFragment.class, 7);
            // a header, the three photos and a footer
            nextPageAfterAFailedOne("Uploaded photos", UploadedPhotosFragment.class, 5);
        } finally {
            System.setProperty("blogto.server", AppRun.server().baseUrl());
            pager.stop(0);
        }
    }

    /**
     * Opens the list with its first next page failing and scrolls it to its end until all its rows
     * are there; then pulls it to refresh and scrolls back before the reply.
     */
    private void nextPageAfterAFailedOne(String menuTitle, Class<? extends Fragment> screen, int rowsInAll) throws Exception {
        // Set before opening, so the list's first next-page request is the one that fails.
        failNextPage.set(true);
        RecyclerView menu = app.findViewById(R.id.rvMenu);
        // The drawer's lower rows exist as views only once it has been scrolled to them, and open
        // looks for the row among those views.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        View list = open(menuTitle, screen, null);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Each poll scrolls up a little and then far down, so every poll is a fresh scroll to the
        // end. That is what asks again for the page after the failed one.
        BooleanSupplier scrolledToAllRows = () -> {
            rows.scrollBy(0, -100);
            rows.scrollBy(0, 10000);
            return rows.getAdapter().getItemCount() == rowsInAll;
        };
        AppRun.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        AppRun.waitFor(scrolledToAllRows);
        // The flag was consumed, so a next-page request really did fail on the way.
        assertFalse(failNextPage.get());

        AppRun.pullToRefresh(list.findViewById(R.id.swipeRefreshLayout));
        // Scrolling back before the reply checks that the refreshed list again loads every page.
        rows.scrollBy(0, -10000);
        AppRun.waitFor(scrolledToAllRows);
    }

    /** When set, the pager answers the next request for a next page with a server error. */
    private static final AtomicBoolean failNextPage = new AtomicBoolean();

    /**
     * A freshly logged-in user has nothing in any list, so each list must show its own empty-state
     * title.
     */
    @Test
    public void eachListShowsItsEmptyState() {
        String[][] lists = {
                {"Favourites", "No favourites yet"}, {"To-do list", "Your to-do list is empty"},
                {"Saved articles", "No saved articles"}, {"Saved events", "No saved events"},
                {"Rated places", "No rated places"}, {"Uploaded photos", "No uploaded photos"}};
        for (String[] l : lists) {
            View list = open(l[0], null, null);
            AppRun.waitFor(() -> list.findViewById(R.id.llAccountEmptyState).getVisibility() == View.VISIBLE);
            assertEmptyState(list, l[1]);
        }
    }

    @Test
    public void eachListIsKeptForOfflineUse() {
        add(l -> UserActionServices.addPlaceFavourite(app, l, 6));
        add(l -> UserActionServices.addPlaceTodo(app, l, 7));
        add(l -> UserActionServices.addNewsBookmark(app, l, 106));
        add(l -> UserActionServices.addEventBookmark(app, l, 1));
        add(l -> UserActionServices.addPlaceRatings(app, l, 12, 5));
        upload(11, "Racks of denim");
        String[][] lists = {
                {"Favourites", "Old Fort Pub"}, {"To-do list", "Gilded Owl"},
                {"Saved articles", "Things to do in Toronto this week"}, {"Saved events", "Kensington Market Pedestrian Day"},
                {"Rated places", "Harbour Grind"}, {"Uploaded photos", "Second Spin Vintage"}};
        BooleanSupplier[] stored = {LocalStore::favouriteListExist, LocalStore::todoListExist, LocalStore::savedArticleListExist,
                LocalStore::savedEventListExist, LocalStore::ratedPlaceListExist, LocalStore::uploadedPhotoListExist};

        // offline before anything was kept: the network state
        AppRun.online(false);
        View first = open("Favourites", FavouriteFragment.class, null);
        AppRun.waitFor(() -> first.findViewById(R.id.llEmptyState).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.llAccountEmptyState).getVisibility());
        assertEquals("No internet connection", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());

        AppRun.online(true);
        for (int i = 0; i < lists.length; i++) {
            // Each list is opened online until its row shows, then kept in LocalStore before the
            // next one opens.
            open(lists[i][0], null, lists[i][1]);
            AppRun.waitFor(stored[i]);
        }
        AppRun.online(false);
        for (String[] l : lists) {
            // Offline, each list must show its kept row, not the empty state.
            View list = open(l[0], null, l[1]);
            assertEquals(View.GONE, list.findViewById(R.id.llEmptyState).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Puts an item in the user's lists through the app's own add call. */
    /** Two favourites, saved articles, saved events and rated places. */
    private void addTwoToEachList() {
        // Each list gets two items, so a removal leaves one row and a page size of one needs a
        // next page.
        add(l -> UserActionServices.addPlaceFavourite(app, l, 1));
        add(l -> UserActionServices.addPlaceFavourite(app, l, 4));
        add(l -> UserActionServices.addNewsBookmark(app, l, 105));
        add(l -> UserActionServices.addNewsBookmark(app, l, 107));
        add(l -> UserActionServices.addEventBookmark(app, l, 1));
        add(l -> UserActionServices.addEventBookmark(app, l, 3));
        add(l -> UserActionServices.addPlaceRatings(app, l, 5, 3));
        add(l -> UserActionServices.addPlaceRatings(app, l, 8, 2));
    }

    /**
     * The error callback throws an AssertionError. Waiting for each success before returning fixes
     * the order in which items reach the server, which the saved-article order relies on.
     */
    private static void add(Consumer<UserActionServices.UserActionAPI> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(new UserActionServices.UserActionAPI() {
            @Override public void requestSuccessResponse(boolean isSuccess) { done.set(true); }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        });
        AppRun.waitFor(done::get);
    }

    /**
     * Uploads a photo of the listing through the app's own upload call with an empty title, and
     * waits for the success reply.
     */
    private void upload(int listing, String description) {
        HashMap<String, String> params = new HashMap<>();
        params.put("listing", String.valueOf(listing));
        params.put("description", description);
        params.put("title", "");
        params.put("image", "iVBORw0KGgo=");
        AtomicBoolean done = new AtomicBoolean();
        UserPhotoService.uploadPhoto(app, new UserPhotoService.UploadPhotoAPI() {
            @Override public void requestListSuccessResponse(boolean isSuccess) { done.set(true); }
            @Override public void requestErrorResponse(String error) { throw new AssertionError(error); }
        }, params);
        AppRun.waitFor(done::get);
    }

    /** Opens a list from the drawer and waits for its fragment (and a row, when one is named). */
    private View open(String menuTitle, Class<? extends Fragment> screen, String rowTitle) {
        RecyclerView menu = app.findViewById(R.id.rvMenu);
        // The drawer may not have built its rows yet, so the test waits for the menu title first.
        AppRun.waitFor(() -> find(menu, menuTitle) != null);
        find(menu, menuTitle).performClick();
        // The test waits until a fragment with a view fills R.id.content and, when a class is
        // given, it is that class.
        AppRun.waitFor(() -> {
            Fragment shown = app.getSupportFragmentManager().findFragmentById(R.id.content);
            return shown != null && shown.getView() != null && (screen == null || screen.isInstance(shown));
        });
        View list = app.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // A named row means the list's first reply has been shown.
        if (rowTitle != null) AppRun.waitFor(() -> AppRun.texts(list.findViewById(R.id.recyclerView)).contains(rowTitle));
        return list;
    }

    /** The row (a direct child of the list) that shows the title. */
    private static View row(View list, String title) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRun.texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        throw new AssertionError(title + " not shown in " + AppRun.texts(list));
    }

    /** Taps the row's remove button and, where the list asks, confirms. */
    private static void removeRow(View list, String title, boolean confirm) {
        row(list, title).findViewById(R.id.fabRemove).performClick();
        if (confirm) {
            // Each confirming removal shows a MaterialDialog; the latest one is taken to be that
            // dialog, and its positive button confirms.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        // A condition that is always true still runs the main looper and drains queued tasks once.
        AppRun.waitFor(() -> true);
    }

    /**
     * Points the app at a pass-through to the stub server that answers the user's lists perPage items
     * a page, with next links back through it; a next-page request whose path fails accepts gets a
     * server error.
     */
    private HttpServer pager(int perPage, Predicate<String> fails) throws IOException {
        String stub = AppRun.server().baseUrl();
        HttpServer pager = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The pager's address is read after binding to port 0, so next links can point back at it.
        String base = "http://127.0.0.1:" + pager.getAddress().getPort();
        pager.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            // Only requests with an offset count as next pages. A failing one gets an empty body
            // and a 503. The rest go to the stub server with limit=9999 swapped for perPage, so a
            // perPage of 1 turns "limit=9999" into "limit=1". Their next links are rewritten from
            // the stub server's base to the pager's, so later pages come back through it.
            byte[] body = uri.contains("offset=") && fails.test(ex.getRequestURI().getPath()) ? new byte[0]
                    : AppRun.serverGet(uri.replace("limit=9999", "limit=" + perPage), token)
                    .replace("\"next\":\"" + stub, "\"next\":\"" + base).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer the 503 has no body.
            ex.sendResponseHeaders(body.length == 0 ? 503 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        pager.start();
        System.setProperty("blogto.server", base);
        return pager;
    }

    /**
     * Both the general and the account empty-state layouts must show, with the list's own title.
     */
    private static void assertEmptyState(View list, String title) {
        assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptyState).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llAccountEmptyState).getVisibility());
        assertEquals(title, ((TextView) list.findViewById(R.id.tvAccountEmptyStateTitle)).getText().toString());
    }

    /**
     * Each text must be shown, and the first occurrence of each must come after the first
     * occurrence of the one before it.
     */
    private static void assertOrder(List<String> shown, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            assertTrue(shown.toString(), shown.contains(texts[i]));
            if (i > 0) assertTrue(shown.toString(), shown.indexOf(texts[i - 1]) < shown.indexOf(texts[i]));
        }
    }

    /** The first TextView under the root showing the text, hidden or not (the closed drawer hides its rows). */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user's list as the stub server holds it. */
    private JsonArray server(String kind) {
        // A limit of 99 returns the whole list in one page, read from its "results" array.
        return serverArray("/v2/" + kind + "/?limit=99");
    }

    private JsonArray serverArray(String path) {
        return JsonParser.parseString(AppRun.serverGet(path, token)).getAsJsonObject().getAsJsonArray("results");
    }

    /** The user's rating of a place on the stub server, 0 when there is none. */
    private int rating(int listing) {
        for (JsonElement r : server("ratings")) {
            if (r.getAsJsonObject().getAsJsonObject("listing").get("id").getAsInt() == listing) {
                return r.getAsJsonObject().get("rating").getAsInt();
            }
        }
        return 0;
    }
}
