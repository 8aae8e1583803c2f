/*
 * Exercises the detail screens' shared actions against the stub server. Tests log in through
 * AppRun and open a detail screen with a model in the "object" extra. They then tap rows of the
 * toolbar's bottom sheet or of the screen, and poll the server's list for the user's token until
 * its count changes. Local state in LocalStore's saved articles and UserActionStatus is awaited
 * before a row's label is expected to flip. Each test logs in with its own user id, and its counts
 * are expected to start at zero. The 4000dp tall screen keeps the tapped rows laid out.
 */
package telvalor.blogto.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.FacebookCommentCountServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Actions shared by the detail screens, against the stub server: save and unsave an article, mark
 * and unmark a favourite place, add, do and remove a to-do, share, and the comments of an item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class SharedActionsTest {

    private static final String RAMEN = "A new ramen shop just opened on Bloor";
    /**
     * The address expected for article 105; the share text and the comments page both use it.
     */
    private static final String RAMEN_URL = "http://www.site.example/articles/a-new-ramen-shop-just-opened-on-bloor/";

    @Test
    public void anArticleIsSavedFromItsMenuAndRemovedAgain() throws Exception {
        AppRun.launch();
        String token = AppRun.logIn("30030");
        // The title passed here also serves as the wait marker's source screen; the id alone picks
        // the article on the server.
        NewsDetailActivity news = openNews(105, RAMEN);

        // The news sheet has two rows, and the second switches between saving and removing.
        assertEquals(List.of("Share", "Save article"), openSheet(news, "news"));
        tapSheet(news, "news", "Save article");
        // Polling the server list rather than the screen proves the request arrived; the entry
        // holds the article under "article".
        AppRun.waitFor(() -> serverList("article-bookmarks", token).get("count").getAsInt() == 1);
        assertEquals(105, entries("article-bookmarks", token).get(0).getAsJsonObject().getAsJsonObject("article").get("id").getAsInt());

        // opened again, the saved article offers its removal, which goes by the saved entry's id
        AppRun.waitFor(() -> LocalStore.savedArticleListExist() && LocalStore.getSavedArticleList().size() == 1);
        // The local saved list must hold the entry before the screen is reopened, because the
        // reopened sheet offers removal from it.
        NewsDetailActivity again = openNews(105, RAMEN);
        assertEquals(List.of("Share", "Remove from saved articles"), openSheet(again, "news"));
        tapSheet(again, "news", "Remove from saved articles");
        AppRun.waitFor(() -> serverList("article-bookmarks", token).get("count").getAsInt() == 0);
        // After removal the same screen's sheet offers saving again without being reopened.
        assertEquals("Save article", openSheet(again, "news").get(1));

        // a best-of article's sheet follows the saved list too
        AppRun.waitFor(() -> LocalStore.savedArticleListExist() && LocalStore.getSavedArticleList().isEmpty());
        // Passing true opens the sheet before the tap, and the wait above keeps this save from
        // overlapping the previous removal.
        tapSheet(openBestOf(), "bestof", "Save article", true);
        AppRun.waitFor(() -> LocalStore.savedArticleListExist() && LocalStore.getSavedArticleList().size() == 1);
        assertEquals("Remove from saved articles", openSheet(openBestOf(), "bestof").get(1));
    }

    @Test
    public void aPlaceIsMarkedFavouriteFromItsMenuAndUnmarkedAgain() throws Exception {
        AppRun.launch();
        String token = AppRun.logIn("32032");
        PlaceDetailActivity place = openPlace(1, "Slice Theory");

        // Place sheets use the tag mainList1, and contains is used because the sheet has other
        // rows as well.
        assertTrue(openSheet(place, "mainList1").contains("Add to favourites"));
        tapSheet(place, "mainList1", "Add to favourites");
        AppRun.waitFor(() -> serverList("favourites", token).get("count").getAsInt() == 1);
        assertEquals(1, entries("favourites", token).get(0).getAsJsonObject().getAsJsonObject("listing").get("id").getAsInt());

        // The sheet's label flips only after UserActionStatus sees place 1 as a favourite.
        AppRun.waitFor(() -> new UserActionStatus().isMarkedFavourite(1));
        assertTrue(openSheet(place, "mainList1").contains("Remove from favourites"));
        tapSheet(place, "mainList1", "Remove from favourites");
        AppRun.waitFor(() -> serverList("favourites", token).get("count").getAsInt() == 0);
        AppRun.waitFor(() -> !new UserActionStatus().isMarkedFavourite(1));
        assertTrue(openSheet(place, "mainList1").contains("Add to favourites"));
    }

    @Test
    public void aPlaceGoesOnTheToDoListIsMarkedDoneThereAndIsRemovedFromItsMenu() throws Exception {
        FragmentActivity app = (FragmentActivity) AppRun.launch();
        String token = AppRun.logIn("33033");
        PlaceDetailActivity place = openPlace(1, "Slice Theory");

        tapSheet(place, "mainList1", "Add to to-do list", true);
        AppRun.waitFor(() -> serverList("todos", token).get("count").getAsInt() == 1);
        JsonObject todo = entries("todos", token).get(0).getAsJsonObject();
        assertEquals(1, todo.getAsJsonObject("listing").get("id").getAsInt());
        // A new to-do starts not done.
        assertFalse(todo.get("is_done").getAsBoolean());

        // the to-do list of the account: the item's check box marks it done
        ((DrawerLayout) app.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, and its menu rows appear later, hence the wait.
        AppRun.waitFor(() -> AppRun.find(app.findViewById(R.id.rvMenu), "To-do list") != null);
        AppRun.tap(app.findViewById(R.id.rvMenu), "To-do list");
        View screen = app.findViewById(R.id.content);
        AppRun.waitFor(() -> AppRun.texts(screen).contains("To do (1)") && AppRun.texts(screen).contains("Slice Theory"));
        View box = app.findViewById(R.id.cDone);
        // The box is marked pressed before the click, as during a real touch.
        box.setPressed(true);
        box.performClick();
        // First the server entry turns done, then the screen moves it from "To do" to "Completed".
        AppRun.waitFor(() -> entries("todos", token).get(0).getAsJsonObject().get("is_done").getAsBoolean());
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Completed (1)"));
        assertFalse(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("To do (1)"));

        AppRun.waitFor(() -> new UserActionStatus().isMarkedTodo(1));
        tapSheet(place, "mainList1", "Remove from to-do list", true);
        AppRun.waitFor(() -> serverList("todos", token).get("count").getAsInt() == 0);
    }

    @Test
    public void anArticlesRankedPlaceIsMarkedFavouriteAndToDoAndUnmarkedAgain() throws Exception {
        AppRun.launch();
        String token = AppRun.logIn("32101");
        // Article 101 ranks place 1, and its rows carry their own favourite and to-do buttons,
        // tapped by label anywhere in the window.
        View screen = openNews(101, "The Best Pizza in Toronto").getWindow().getDecorView();

        AppRun.tap(screen, "Add to favourites");
        AppRun.waitFor(() -> serverList("favourites", token).get("count").getAsInt() == 1);
        AppRun.tap(screen, "Add to to-do list");
        AppRun.waitFor(() -> serverList("todos", token).get("count").getAsInt() == 1);
        assertEquals(1, entries("todos", token).get(0).getAsJsonObject().getAsJsonObject("listing").get("id").getAsInt());

        // Removal is tapped only after the local status shows the favourite, so the row's label
        // has flipped.
        AppRun.waitFor(() -> new UserActionStatus().isMarkedFavourite(1));
        AppRun.tap(screen, "Remove from favourites");
        AppRun.waitFor(() -> serverList("favourites", token).get("count").getAsInt() == 0);
    }

    @Test
    public void anArticlesEventRowStaysUnsavedForAGuestAndTheLoginSavesNoArticle() throws Exception {
        // As a guest, the event row leads to the login dialog instead of saving.
        AppRun.facebookLogout();
        AppRun.launch();
        NewsDetailActivity article = openNews(106, "Things to do in Toronto this week");
        View screen = article.getWindow().getDecorView();
        AppRun.tap(screen, "Add to my events");
        Intent login = AppRun.started(article, ActivityLoginDialog.class);
        // The guest tap must not mark the event as saved.
        assertFalse(AppRun.texts(screen).contains("Remove from my events"));

        ActivityLoginDialog dialog = AppRun.start(ActivityLoginDialog.class, login);
        dialog.findViewById(R.id.ivFacebookLogin).performClick();
        // Answers the login button for user 31106; the dialog finishes once the login is done.
        AppRun.facebookLogin("31106", "User 31106");
        AppRun.waitFor(dialog::isFinishing);
        String token = LocalStore.getUser().getToken();
        // A second tap, now logged in, saves the event.
        AppRun.tap(screen, "Add to my events");
        AppRun.waitFor(() -> serverList("event-bookmarks", token).get("count").getAsInt() == 1);
        // A short idle gives any article bookmark sent by the login time to arrive before the zero
        // count is read.
        AppRun.idleFor(300);
        assertEquals(0, serverList("article-bookmarks", token).get("count").getAsInt());
    }

    @Test
    public void theMenuSharesTheItemsAddressThroughTheChooser() {
        NewsDetailActivity news = openNews(105, RAMEN);
        openSheet(news, "news");
        tapSheet(news, "news", "Share");

        // Sharing goes through a chooser that wraps an ACTION_SEND intent, with the URL as plain
        // text and the app name as subject.
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(RAMEN_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(news.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theCommentsRowShowsTheCountAndOpensTheItemsComments() {
        NewsDetailActivity news = openNews(105, RAMEN);
        View screen = news.getWindow().getDecorView();
        // The count comes from the stub's answer for the article's URL: 3 for article 105.
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("3 comments"));

        AppRun.tap(screen, "Join the conversation");
        Fragment shown = news.getSupportFragmentManager().findFragmentByTag("fbCommentsDialog");
        assertTrue(shown instanceof FacebookCommentsDialogFragment);
        assertTrue(((DialogFragment) shown).getDialog().isShowing());
        WebView comments = shown.getView().findViewById(R.id.wvFacebookComments);
        // The comments page is loaded as data, with the article URL both as its base and as
        // data-href, which ties the shown comments to that article.
        assertEquals(RAMEN_URL, shadowOf(comments).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("data-href=\"" + RAMEN_URL + "\""));

        // an item nobody has commented on invites the first comment
        NewsDetailActivity quiet = openNews(107, "New mural unveiled in Kensington Market");
        // Article 107 has no count, so the row reads "Add a comment" instead of a number.
        assertTrue(AppRun.texts(quiet.getWindow().getDecorView()).contains("Add a comment"));
    }

    @Test
    public void countsAskedTogetherReachTheirOwnCallersAndANeverSharedUrlHasNone() throws Exception {
        Activity app = AppRun.launch();
        List<String> ramen = new ArrayList<>(), pizza = new ArrayList<>(), never = new ArrayList<>();
        // Three count requests in a row: each answer must reach its own callback, and the
        // never-shared URL takes the failure path.
        FacebookCommentCountServices.getCount(app, RAMEN_URL, count(ramen));
        FacebookCommentCountServices.getCount(app, "http://www.site.example/articles/the-best-pizza-in-toronto/", count(pizza));
        FacebookCommentCountServices.getCount(app, "http://www.site.example/never-shared/", count(never));
        AppRun.waitFor(() -> ramen.size() + pizza.size() + never.size() == 3);
        assertEquals(List.of("3"), ramen);
        assertEquals(List.of("14"), pizza);
        assertEquals(List.of("failure"), never);
    }

    /**
     * Records a success as its count and a failure as the word "failure", so all answers can be
     * compared as lists.
     */
    private static FacebookCommentCountServices.FacebookCommentCountAPI count(List<String> answers) {
        return new FacebookCommentCountServices.FacebookCommentCountAPI() {
            @Override public void success(String count) { answers.add(count); }
            @Override public void failure() { answers.add("failure"); }
        };
    }

    // ---------------------------------------------------------------- helpers

    /** An article's screen from the intent the app's lists give it, once its rows are in. */
    private static NewsDetailActivity openNews(int id, String title) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new News(id, title, ""));
        NewsDetailActivity news = AppRun.start(NewsDetailActivity.class, new Intent().putExtras(bundle));
        View screen = news.getWindow().getDecorView();
        // "You might also like..." is the wait marker that the article's rows have loaded.
        AppRun.waitFor(() -> AppRun.texts(screen).contains("You might also like..."));
        return news;
    }

    /** A best-of article's screen from the intent the app's lists give it, once its rows are in. */
    private static BestOfDetailActivity openBestOf() {
        BestOfDetailActivity bestOf = AppRun.start(BestOfDetailActivity.class, new Intent().putExtra("object", new Bestofmention(101, "The Best Pizza in Toronto", "")));
        // Waiting for both the count and the "Latest Best of" section means both answers have
        // arrived.
        AppRun.waitFor(() -> AppRun.texts(bestOf.getWindow().getDecorView()).containsAll(List.of("14 comments", "Latest Best of")));
        return bestOf;
    }

    /** A place's screen from the intent the app's lists give it, once its rows are in. */
    private static PlaceDetailActivity openPlace(int id, String name) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new Place(id, name, ""));
        bundle.putBoolean("showEvents", false);
        PlaceDetailActivity place = AppRun.start(PlaceDetailActivity.class, new Intent().putExtras(bundle));
        View screen = place.getWindow().getDecorView();
        // A hidden main image together with more than five texts is the sign that the place has
        // loaded.
        AppRun.waitFor(() -> place.findViewById(R.id.ivMain).getVisibility() == View.GONE && AppRun.texts(screen).size() > 5);
        return place;
    }

    /** Taps the toolbar's ⋮ and returns the rows of the sheet it opens. */
    private static List<String> openSheet(FragmentActivity activity, String tag) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu is filled after start, so the more item is awaited before it is
        // triggered.
        AppRun.waitFor(() -> toolbar.getMenu().findItem(R.id.action_more) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_more, 0);
        // The sheet must exist, be shown and have rows before its texts are read.
        AppRun.waitFor(() -> sheet(activity, tag) != null && sheet(activity, tag).isShown() && ((ViewGroup) sheet(activity, tag)).getChildCount() > 0);
        return AppRun.texts(sheet(activity, tag));
    }

    private static View sheet(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null while the sheet fragment is not attached, which openSheet's wait and tapSheet's
        // final wait both rely on.
        return f == null ? null : f.getView();
    }

    private static void tapSheet(FragmentActivity activity, String tag, String row) {
        tapSheet(activity, tag, row, false);
    }

    private static void tapSheet(FragmentActivity activity, String tag, String row, boolean open) {
        // Opening first is for screens whose sheet is not already showing.
        if (open) {
            openSheet(activity, tag);
        }
        AppRun.tap(sheet(activity, tag), row);
        // A tapped row closes the sheet, and waiting for the fragment to be removed keeps the next
        // openSheet from finding the old one.
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private static JsonArray entries(String list, String token) {
        return serverList(list, token).getAsJsonArray("results");
    }

    /** What the stub server holds in one of the user's lists. */
    private static JsonObject serverList(String list, String token) {
        // limit=100 asks for the list in one page, so results holds every entry for these small
        // lists.
        return JsonParser.parseString(AppRun.serverGet("/v2/" + list + "/?limit=100", token)).getAsJsonObject();
    }
}
