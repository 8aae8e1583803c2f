/*
 * Robolectric tests of a place's detail screen. They cover its rows, the toolbar sheet's call,
 * website and inspection links, the maps link on the address, and rating with its confirmation
 * dialog. Each test opens the screen with a Place parcel under "object" and waits for the "Nearby"
 * heading as the sign that loading is done. The tall screen qualifier makes more of the detail
 * rows lay out at once. Rating tests first log in through AppRun, touch a star at computed
 * coordinates and answer the MaterialDialog. They then query the server's ratings with the user's
 * token to see whether a rating was stored.
 */
package telvalor.blogto.controllers.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.CustomRatingView;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A place's details, call it, its website and inspection page, rate it, its location in a maps app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PlaceDetailJobsTest {

    @Test
    public void thePlaceShowsItsDetailsReviewAndNearbyPlaces() {
        // Texts are trimmed because some row texts carry surrounding whitespace, and the first one
        // must be the place's name.
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");

        List<String> shown = new java.util.ArrayList<>();
        AppRun.texts(rows(detail)).forEach(text -> shown.add(text.trim()));
        assertEquals(shown.toString(), "Slice Theory", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "210 Augusta Ave", "Kensington Market", "Restaurants / Pizza", "4.2", "By Maya Chen")));
        // nearby: the place itself (nearest to itself) is left out
        int nearby = shown.indexOf("Nearby");
        assertTrue(shown.toString(), nearby > 0);
        assertEquals(shown.toString(), "Bean Theory", shown.get(nearby + 1));
        assertEquals(1, java.util.Collections.frequency(shown, "Slice Theory"));
    }

    @Test
    public void theMenuCallsThePlace() {
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        menuRow(detail, "Call");

        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:416-555-0101", call.getDataString());
    }

    @Test
    public void theMenuOpensTheWebsiteAndTheInspectionPage() {
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        menuRow(detail, "Website");
        Intent website = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://slicetheory.example", website.getDataString());

        menuRow(detail, "View DineSafe report");
        Intent inspection = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, inspection.getAction());
        assertEquals("http://www.toronto.ca/health/dinesafe/index.htm?show=detail&id=10452211", inspection.getDataString());
    }

    @Test
    public void aMemberRatesThePlaceAfterConfirming() throws Exception {
        // Ratings go out under the logged-in user's token, and the same token is used below to
        // read that user's ratings back from the server.
        String token = login("7301", "Rhea Rater");
        PlaceDetailActivity detail = openPlace(5, "The Copper Still");
        CustomRatingView stars = detail.findViewById(R.id.ratingApply);
        // AppRun.focus is called before the star touches.
        AppRun.focus(detail);

        touchStar(stars, 3);
        assertEquals(3f, stars.getRating(), 0f);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", dialog);
        assertEquals("Give this place 3 stars?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // the button closes the dialog at once; the rating reaches the server after
        AppRun.waitFor(() -> AppRun.serverGet("/v2/ratings/?limit=9999", token).contains("\"rating\":3"));
        assertEquals(3f, stars.getRating(), 0f);
        // the row bound again (a later load step, a scroll back) keeps the new stars
        RecyclerView.Adapter adapter = rows(detail).getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows(detail), 1);
        AppRun.waitFor(() -> {
            adapter.bindViewHolder(row, 1);
            return ((CustomRatingView) row.itemView.findViewById(R.id.ratingApply)).getRating() == 3f;
        });
    }

    @Test
    public void aDeclinedOrFailedRatingPutsTheOldStarsBack() throws Exception {
        String token = login("7303", "Nora Naysay");
        PlaceDetailActivity detail = openPlace(5, "The Copper Still");
        CustomRatingView stars = detail.findViewById(R.id.ratingApply);
        AppRun.focus(detail);

        touchStar(stars, 3);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, stars.getRating(), 0f);

        // With the network off, the confirmed rating of 4 fails. The stars go back to 0 and the
        // server still counts no rating for this user.
        AppRun.online(false);
        touchStar(stars, 4);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, stars.getRating(), 0f);
        assertTrue(AppRun.serverGet("/v2/ratings/?limit=9999", token).contains("\"count\":0"));
    }

    /**
     * The first activity is started without waiting for its rows, so its load is still running
     * while the second place opens. The second screen must end with its own title and a single
     * "Nearby" heading.
     */
    @Test
    public void aPlaceOpenedWhileAnotherStillLoadsShowsOnlyItsOwnRows() {
        Bundle first = new Bundle();
        first.putParcelable("object", new Place(1, "Slice Theory", null));
        AppRun.start(PlaceDetailActivity.class, new Intent().putExtras(first));
        PlaceDetailActivity detail = openPlace(2, "Sunday Table");
        AppRun.idleFor(1000); // the first screen's load would go on meanwhile

        List<String> shown = AppRun.texts(rows(detail));
        assertEquals(shown.toString(), "Sunday Table", shown.get(0).trim());
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Nearby"));
    }

    @Test
    public void theAddressOpensTheLocationInAMapsApp() {
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        AppRun.tap(rows(detail), "210 Augusta Ave");

        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI centres on the place's coordinates. Its query repeats them URL-encoded, with
        // the comma as %2C, followed by the name in brackets with the space as %20.
        assertEquals("geo:43.6547,-79.4020?q=43.6547%2C-79.4020(Slice%20Theory)", maps.getDataString());
    }


    /**
     * Without a user, touching a star opens the login dialog with ActionId 9 rather than a
     * confirmation. Once logged in, cancelling the confirmation must leave 0 stars and store no
     * rating.
     */
    @Test
    public void ratingAsksAGuestToLogInAndCancellingKeepsTheOldStars() throws Exception {
        AppRun.launch();
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        AppRun.focus(detail);
        CustomRatingView stars = detail.findViewById(R.id.ratingApply);
        touchStar(stars, 4);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLoginDialog.class.getName(), login.getComponent().getClassName());
        assertEquals(9, login.getIntExtra("ActionId", 0));

        AppRun.logIn("7302", "Carl Canceller");
        // The guest's touch may have left 4 stars drawn, so the view is reset to 0 without firing
        // the listener. The next touch then asks about 2 stars, starting from 0.
        stars.setRatingWithoutListener(0);
        touchStar(stars, 2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Give this place 2 stars?", dialog.getContentView().getText().toString());
        // The test cancels the dialog instead of pressing the negative button, which is a separate
        // path that must also restore the stars.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, stars.getRating(), 0f);
        assertTrue(AppRun.serverGet("/v2/ratings/?limit=9999", LocalStore.getUser().getToken()).contains("\"count\":0"));
    }

    @Test
    public void theMenuOffersOnlyTheLinksThePlaceHas() {
        PlaceDetailActivity detail = openPlace(2, "Sunday Table"); // no website
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_more));
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's fragment tag is "mainList" followed by the place id, here 2.
        Dialog sheet = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("mainList2")).getDialog();
        List<String> rows = AppRun.texts(sheet.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("View DineSafe report"));
        assertFalse(rows.toString(), rows.contains("Website"));

        // Sunday Table has no website, so the inspection row moves up one place. The URL that
        // opens must still be place 2's report, which shows the sheet maps rows by what they
        // offer, not by a fixed position.
        AppRun.tap(sheet.getWindow().getDecorView(), "View DineSafe report"); // the row below the missing one
        assertEquals("http://www.toronto.ca/health/dinesafe/index.htm?show=detail&id=10452302",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** The place's screen from the intent the app's lists give it, once its rows have loaded. */
    private static PlaceDetailActivity openPlace(int id, String name) {
        // The bundle matches what the app's lists pass: the Place under "object", with events
        // turned off through "showEvents".
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new Place(id, name, null));
        bundle.putBoolean("showEvents", false);
        PlaceDetailActivity detail = AppRun.start(PlaceDetailActivity.class, new Intent().putExtras(bundle));
        // The screen loads asynchronously, and the "Nearby" heading comes in with its last rows.
        AppRun.waitFor(() -> AppRun.texts(rows(detail)).contains("Nearby"));
        return detail;
    }

    private static RecyclerView rows(Activity detail) {
        return detail.findViewById(R.id.scrollView);
    }

    /** Logs in through the launcher's Facebook trackers; returns the server's token for the user. */
    private static String login(String facebookId, String name) throws Exception {
        // Logging out first means the login starts fresh, and the launcher is started because
        // AppRun.logIn works through it.
        AppRun.facebookLogout();
        AppRun.launch();
        return AppRun.logIn(facebookId, name);
    }

    /** The toolbar's ⋮, then a row of the sheet it opens. */
    private static void menuRow(PlaceDetailActivity detail, String row) {
        // The options item is handed straight to the activity, and the idle lets the sheet
        // fragment commit and show its dialog.
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_more));
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is fixed to place id 1, so callers must have opened place 1, as every caller
        // does.
        Fragment sheet = detail.getSupportFragmentManager().findFragmentByTag("mainList" + 1);
        assertNotNull(sheet);
        Dialog dialog = ((DialogFragment) sheet).getDialog();
        AppRun.tap(dialog.getWindow().getDecorView(), row);
    }

    /**
     * The five stars share the width inside the padding equally, and x falls on the middle of the
     * chosen star. For a 200 px view with no padding, star 3 gives 200 × 2.5 / 5 = 100, and y is
     * half the height.
     */
    private static void touchStar(View stars, int star) {
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * (star - 0.5f) / 5;
        float y = stars.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN at the same point, making a tap. The main looper is
        // then idled so the dialog or login intent that follows exists when the caller looks.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
