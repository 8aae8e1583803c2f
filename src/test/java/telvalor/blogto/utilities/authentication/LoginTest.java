/*
 * Drives the app under Robolectric through Facebook login and logout, then checks the drawer menu,
 * the user in LocalStore and the test server's records. Each test starts an activity through
 * AppRun and simulates the Facebook answer with AppRun.facebookLogin. It then polls with
 * AppRun.waitFor until the menu, the stored token or a server response show the expected state.
 * The login dialog's results are caught by a local broadcast receiver, which must be registered
 * before the login click so the single result broadcast is not missed. The Facebook access token
 * and the blogto.server property are shared across tests, so both are put back afterwards.
 */
package telvalor.blogto.utilities.authentication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.main.MenuListBuilder;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.news.list.NewsListFragment;
import telvalor.blogto.models.News;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook login from the drawer header and from the login dialog, its failure, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void leaveFacebookLoggedOut() {
        // Runs after every test, passed or failed, so one test's Facebook access token never
        // reaches the next.
        AppRun.facebookLogout();
    }

    @Test
    public void theDrawerHeaderLogsInANewUserAndShowsTheAccountSections() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // Five rows is the menu with no user, and twelve is the menu after login, as the waits
        // below rely on.
        assertEquals(5, menu.getAdapter().getItemCount());

        AppRun.drawerHeader(menu).findViewById(R.id.ivFacebookLogin).performClick();
        // The header icon only starts FacebookActivity for a result, and facebookLogin below
        // stands in for what that activity would return.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppRun.facebookLogin("7001", "Ada Lovelace");
        // Checking getUser first keeps the poll from throwing while no user is stored yet.
        AppRun.waitFor(() -> LocalStore.getUser() != null && LocalStore.getUser().getToken() != null);

        AppRun.waitFor(() -> menu.getAdapter().getItemCount() == 12
                && "Ada Lovelace".equals(AppRun.drawerName(menu)));
        // Asks the server itself whether the stored token belongs to an account named after the
        // Facebook profile.
        assertTrue(AppRun.serverGet("/v2/users/me/", LocalStore.getUser().getToken()).contains("\"full_name\":\"Ada Lovelace\""));
        assertEquals(View.GONE, AppRun.drawerHeader(menu).findViewById(R.id.ivFacebookLogin).getVisibility());
    }

    @Test
    public void aUserTheServerKnowsLogsInToTheirAccount() throws Exception {
        // Creates the account before the app starts, so logging in with facebook_identifier 7006
        // must reach this existing user, whose token is in the response.
        String known = serverPost("/v2/users/", "full_name=Ada+Byron&service=facebook&facebook_identifier=7006");
        Activity activity = AppRun.launch();
        loggedIn(activity.findViewById(R.id.rvMenu), "7006", "Ada Byron");
        // The server's response is the failure message, so a token mismatch shows both values.
        assertTrue(known, known.contains("\"token\":\"" + LocalStore.getUser().getToken() + "\""));
    }

    @Test
    public void theLoginDialogOfAMemberActionLogsInAndCarriesTheActionOut() throws Exception {
        NewsDetailActivity article = AppRun.start(NewsDetailActivity.class,
                new Intent().putExtra("object", new News(105, "", "")));
        // The article is opened from id 105 alone, with empty strings for its other fields, so its
        // text only appears once the app has loaded it.
        AppRun.waitFor(() -> AppRun.texts(article.getWindow().getDecorView()).contains("A new ramen shop just opened on Bloor"));

        // saving the article without a user asks for a login
        Toolbar toolbar = article.findViewById(R.id.toolbar);
        article.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_more));
        // Idling the main looper lets the bottom sheet be shown and laid out before its row is
        // looked up.
        shadowOf(getMainLooper()).idle();
        sheetRow(article, 1).performClick();
        Intent login = shadowOf(article).getNextStartedActivity();
        assertEquals(ActivityLoginDialog.class.getName(), login.getComponent().getClassName());
        // Action id 10 is the save the dialog must carry out after login; asserting it ties sheet
        // row 1 to that action.
        assertEquals(10, login.getIntExtra(ActivityLoginDialog.ACTION_ID, -1));

        ActivityLoginDialog dialog = AppRun.start(ActivityLoginDialog.class, login);
        List<Intent> results = listenForLoginResults(dialog);
        dialog.findViewById(R.id.ivFacebookLogin).performClick();
        AppRun.facebookLogin("7002", "Grace Hopper");
        AppRun.waitFor(dialog::isFinishing);

        // Exactly one result broadcast is expected, so neither a repeated nor a missing
        // notification passes.
        assertEquals(1, results.size());
        assertTrue(results.get(0).getBooleanExtra(ActivityLoginDialog.IS_AUTH_SUCCESS, false));
        String token = LocalStore.getUser().getToken();
        // A bookmark for object 105 on the server shows that the pending save really ran with the
        // new token.
        AppRun.waitFor(() -> AppRun.serverGet("/v2/article-bookmarks/", token).contains("\"object_id\":105"));
    }

    @Test
    public void aLoginTheServerCannotAnswerFailsAndClosesTheDialog() throws Exception {
        List<Integer> pendingActionsRun = new ArrayList<>();
        // Records every action id the dialog hands on, so a failed login can be shown to run none.
        ActivityLoginDialog.setDialogLoginListener(pendingActionsRun::add);
        ActivityLoginDialog dialog = AppRun.start(ActivityLoginDialog.class, new Intent().putExtra(ActivityLoginDialog.ACTION_ID, 10));
        List<Intent> results = listenForLoginResults(dialog);
        String server = System.getProperty("blogto.server");
        // Nothing listens on port 1 of the loopback address, so the app's login request fails to
        // connect.
        System.setProperty("blogto.server", "http://127.0.0.1:1");
        try {
            dialog.findViewById(R.id.ivFacebookLogin).performClick();
            AppRun.facebookLogin("7003", "Alan Turing");
            AppRun.waitFor(dialog::isFinishing);
        } finally {
            // Restoring in finally keeps later tests pointed at the real test server even when the
            // wait throws.
            System.setProperty("blogto.server", server);
        }
        assertEquals(1, results.size());
        assertFalse(results.get(0).getBooleanExtra(ActivityLoginDialog.IS_AUTH_SUCCESS, true));
        assertEquals(10, results.get(0).getIntExtra(ActivityLoginDialog.ACTION_ID, -1));
        // The toast text is the app's report of the failed request.
        assertEquals("Oops. Network error!", ShadowToast.getTextOfLatestToast());
        assertTrue(pendingActionsRun.isEmpty());
        // A user may still be stored, but without a token, since the server never issued one.
        assertNull(LocalStore.getUser().getToken());
    }

    @Test
    public void logoutForgetsTheUserAndShowsTheLoginAgain() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        loggedIn(menu, "7004", "Edsger Dijkstra");

        // Row 2 of the account settings sheet is logout, as both logout tests use it.
        accountSettings(activity, menu, 2);
        // Facebook's graph can't be reached here; the app logs out whatever the graph answers
        AppRun.waitFor(() -> AccessToken.getCurrentAccessToken() == null && !LocalStore.userExists()
                && menu.getAdapter().getItemCount() == 5);
        // The header view is fetched anew on each poll and may be missing while the menu rebuilds,
        // hence the null check.
        AppRun.waitFor(() -> AppRun.drawerHeader(menu) != null
                && AppRun.drawerHeader(menu).findViewById(R.id.ivFacebookLogin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logoutFromAnAccountSectionGoesBackToNews() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        loggedIn(menu, "7005", "Barbara Liskov");
        // Scrolling first lets the Favourites row get laid out, and the short idle finishes that
        // layout before the row is looked up.
        menu.scrollToPosition(MenuListBuilder.NavigationMenuItemKey.FAVOURITE_MENU);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.drawerRow(menu, "Favourites").performClick();
        // The longer idle lets the Favourites section replace the content before logout starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        accountSettings(activity, menu, 2);
        TextView title = activity.findViewById(R.id.tvToolBarTitle);
        AppRun.waitFor(() -> "News".equals(title.getText().toString()) && AccessToken.getCurrentAccessToken() == null);
        // Logging out from an account section must swap the content fragment back to the news
        // list.
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsListFragment);
        assertEquals(5, menu.getAdapter().getItemCount());
    }

    /**
     * No click is needed: the simulated Facebook answer alone goes through the launched activity's
     * login path.
     */
    private static void loggedIn(RecyclerView menu, String facebookId, String name) {
        AppRun.facebookLogin(facebookId, name);
        AppRun.waitFor(() -> menu.getAdapter().getItemCount() == 12 && name.equals(AppRun.drawerName(menu)));
    }

    /** Taps the header's settings and the row of the account settings sheet at the position. */
    private static void accountSettings(Activity activity, RecyclerView menu, int position) {
        AppRun.drawerHeader(menu).findViewById(R.id.llSettings).performClick();
        shadowOf(getMainLooper()).idle();
        sheetRow((FragmentActivity) activity, position).performClick();
    }

    /** A row of the bottom sheet list the activity shows. */
    private static View sheetRow(FragmentActivity activity, int position) {
        // Uses the first bottom sheet list found; the row must already be laid out, so callers
        // idle the main looper first.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetListDialog) {
                RecyclerView list = (RecyclerView) fragment.getView();
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        // An AssertionError turns a missing sheet into a plain test failure.
        throw new AssertionError("no bottom sheet shown");
    }

    private static List<Intent> listenForLoginResults(Context context) {
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(ActivityLoginDialog.AUTH_EVENT_NOTIFICATION));
        return results;
    }

    private static String serverPost(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
            // Enabling output makes HttpURLConnection send a POST with the form as its body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // Reading the response is what completes the request; an error status makes
            // getInputStream throw.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Wraps checked exceptions, so callers need no throws clause and any failure fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
