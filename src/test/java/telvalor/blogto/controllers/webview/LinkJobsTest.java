/*
 * Opens article 105 in NewsDetailActivity, waits for the web view inside its RecyclerView, and
 * feeds link taps straight to that view's WebViewClient through a hand-built WebResourceRequest. A
 * site link with a native screen must start that screen with its model in the "object" extra. Any
 * other link starts WebViewActivity with the full URL. The static WebViewActivity.inForeground
 * flag is cleared before and after each test, because while an in-app page is in front a tap
 * starts nothing.
 */
package telvalor.blogto.controllers.webview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.detail.BestOfDetailActivity;
import telvalor.blogto.controllers.events.detail.EventDetailActivity;
import telvalor.blogto.controllers.news.detail.NewsDetailActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a link in an article's text, from the article screen's own web view. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    /**
     * Base of the links treated as the app's own site; the path under it chooses the screen.
     */
    private static final String SITE = "http://www.site.example";

    private NewsDetailActivity article;
    private WebView body;

    @Before
    public void openTheArticleWithALink() {
        AccessToken.setCurrentAccessToken(null);
        WebViewActivity.inForeground = false;
        Intent intent = new Intent();
        intent.putExtra("object", new News(105, "", null));
        article = AppRun.start(NewsDetailActivity.class, intent);
        RecyclerView list = article.findViewById(R.id.scrollView);
        // The web view is a row of the RecyclerView and exists only once the list has laid it out,
        // hence the wait.
        AppRun.waitFor(() -> list.findViewById(R.id.webView) != null);
        body = list.findViewById(R.id.webView);
    }

    @After
    public void leaveNoPageInFront() {
        WebViewActivity.inForeground = false;
    }

    /** What the web view does when the user taps a link (API 24+ form). */
    private Intent tap(String url) {
        WebViewClient client = shadowOf(body).getWebViewClient();
        // A true result means the client handled the tap itself instead of letting the web view
        // load the URL.
        assertTrue(client.shouldOverrideUrlLoading(body, request(url)));
        // The started intent is awaited rather than read at once, since it may be queued after the
        // call returns.
        AppRun.waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
        return shadowOf(article).getNextStartedActivity();
    }

    @Test
    public void aSiteLinkOpensItsNativeScreen() {
        // The path alone picks the item: noodle-lantern gives place 3.
        Intent place = tap(SITE + "/listings/noodle-lantern/");
        assertEquals(PlaceDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(3, ((Place) place.getParcelableExtra("object")).getId());

        Intent bestOf = tap(SITE + "/articles/the-best-pizza-in-toronto/");
        assertEquals(BestOfDetailActivity.class.getName(), bestOf.getComponent().getClassName());
        assertEquals(101, ((Bestofmention) bestOf.getParcelableExtra("object")).getId());

        Intent news = tap(SITE + "/articles/things-to-do-in-toronto-this-week/");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(106, ((News) news.getParcelableExtra("object")).getId().intValue());

        Intent event = tap(SITE + "/events/harbourfront-film-festival/");
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(3, ((Event) event.getParcelableExtra("object")).getId().intValue());
    }

    @Test
    public void otherLinksOpenTheInAppPageWhichLoadsThemAndHoldsFurtherTaps() {
        // a site page with no native screen: the full link, not the bare path
        Intent unknown = tap(SITE + "/about-us/");
        assertEquals(WebViewActivity.class.getName(), unknown.getComponent().getClassName());
        assertEquals(SITE + "/about-us/", unknown.getStringExtra("url"));

        Intent outside = tap("http://tickets.example/harbourfront");
        assertEquals(WebViewActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("http://tickets.example/harbourfront", outside.getStringExtra("url"));

        // Started by hand, the in-app page loads the URL from its "url" extra.
        WebViewActivity page = AppRun.start(WebViewActivity.class, outside);
        WebView pageView = page.findViewById(R.id.webView);
        assertEquals("http://tickets.example/harbourfront", shadowOf(pageView).getLastLoadedUrl());

        // while the in-app page is in front, a link opens nothing more
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, request("http://tickets.example/other")));
        // The always-true wait gives the tap a turn before checking that no activity was started.
        AppRun.waitFor(() -> true);
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    /**
     * Only getUrl carries data; the other answers describe a GET on the main frame with a user
     * gesture and no redirect, as a real link tap would.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
