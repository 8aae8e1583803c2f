/*
 * Robolectric tests of the app shell: a drawer row replaces the content fragment, retitles the
 * toolbar and closes the drawer. A notification opened through OneSignal starts the article its
 * data names, and the drawer header's terms link opens a browser. Each test launches or drives the
 * app through AppRun and inspects the activities that Robolectric records as started.
 */
package telvalor.blogto.controllers.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.places.list.PlacesFragment;
import telvalor.blogto.models.News;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell: the drawer's sections, a notification's article and the drawer header's terms. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Test
    public void aDrawerRowSwitchesTheSectionAndClosesTheDrawer() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) AppRun.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Running the main looper for 100 ms lets the drawer finish opening before a row is
        // clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The click goes to the row's own view, so the drawer must already be laid out.
        AppRun.drawerRow(activity.findViewById(R.id.rvMenu), "Places").performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // a frame drawn after the slide's time ends it
        shadowOf(getMainLooper()).idle();

        // The content container must now hold the Places fragment and nothing else.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(String.valueOf(shown), shown instanceof PlacesFragment);
        assertEquals("Places", ((TextView) activity.findViewById(R.id.tvToolBarTitle)).getText().toString());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // only the section shown is marked (grey) in the drawer
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // White marks a section not shown and grey the shown one, so both colours are checked.
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((TextView) AppRun.drawerRow(menu, "News")).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.textgrey3), ((TextView) AppRun.drawerRow(menu, "Places")).getCurrentTextColor());
    }

    @Test
    public void aNotificationWithAnArticleIdOpensThatArticle() throws Exception {
        // without an id in its data a notification opens no article
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), notification(new JSONObject()), false);
        // startedArticles drains every recorded start, so the next call sees only what the second
        // notification starts.
        assertTrue(startedArticles().isEmpty());

        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), notification(new JSONObject().put("id", "105")), false);
        List<Intent> articles = startedArticles();
        assertEquals(1, articles.size());
        News news = articles.get(0).getParcelableExtra("object");
        // The id arrives as the string "105" and must reach the parcelled News as the number 105.
        assertEquals(105, (int) news.getId());

        Activity article = AppRun.start(NewsDetailActivity.class, articles.get(0));
        // Opening the started article must load and show that article's text from the server.
        AppRun.waitFor(() -> AppRun.texts(article.getWindow().getDecorView()).contains("A new ramen shop just opened on Bloor"));
    }

    @Test
    public void theHeaderTermsOpenTheTermsPage() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // Adapter position 0 is the drawer header, which holds the terms link.
        menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTerms).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.cityguide.example/termsofservice/", browser.getDataString());
    }

    /** The payload list a tap on a notification hands the SDK, with the given additional data. */
    private static JSONArray notification(JSONObject data) throws Exception {
        // The additional data goes under "a" in the custom object, and the custom object is passed
        // as a string. This is the payload shape the OneSignal open handler parses.
        JSONObject custom = new JSONObject().put("a", data);
        return new JSONArray().put(new JSONObject().put("alert", "News").put("custom", custom.toString()));
    }

    private static List<Intent> startedArticles() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> articles = new ArrayList<>();
        // Reads started activities until none remain, keeping only those aimed at the article
        // screen; other starts are dropped along the way.
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NewsDetailActivity.class.getName())) {
                articles.add(intent);
            }
        }
        return articles;
    }
}
