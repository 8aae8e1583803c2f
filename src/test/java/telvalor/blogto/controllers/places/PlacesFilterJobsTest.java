/*
 * Robolectric tests that drive the Places filter screens the way a user would. Each test opens
 * Places from the launcher's drawer, taps "Edit filter", sets rows through the sub-filter or
 * location screens, then taps Apply and reads the texts of the reloaded list. A screen that
 * another one starts is built by hand from the intent the starter gave (open), and the starter is
 * brought back to the front with a pause/resume and a main-looper idle (back), so each step must
 * follow the screen that launched it. The static lastFilter hands the filter controller from
 * openLocation back to the caller. One test calls PlacesFilterListService directly to check that
 * two requests made together each reach their own listener.
 */
package telvalor.blogto.controllers.places;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.places.filters.PlacesFilterActivity;
import telvalor.blogto.controllers.places.filters.PlacesLocationFilterActivity;
import telvalor.blogto.controllers.places.filters.PlacesSubFilterActivity;
import telvalor.blogto.controllers.places.list.PlacesAdapter;
import telvalor.blogto.services.PlacesFilterListService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set the place filters, choose the filter's location; both applied to the Places list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PlacesFilterJobsTest {

    @Test
    public void aCategorySubCategoryAndBestOfFilterNarrowsTheList() throws Exception {
        Activity nav = openPlaces();
        // Every later step works on this controller, so the same filter screen is reused after
        // each sub-screen closes.
        ActivityController<PlacesFilterActivity> filter = editFilter(nav);

        choose(filter, "Category", "Restaurants");
        assertEquals("Restaurants", rowValue(filter.get(), "Category"));
        choose(filter, "Sub-category", "Pizza");
        assertEquals("Pizza", rowValue(filter.get(), "Sub-category"));
        // Best of and Latest reviews behave as a pair: clicking Best of must leave Latest reviews
        // unchecked.
        CheckBox bestOf = filter.get().findViewById(R.id.cbBestOf);
        CheckBox latest = filter.get().findViewById(R.id.cbLatestReviews);
        bestOf.performClick();
        assertFalse(latest.isChecked());

        // shown.get(0) is the header sentence that describes the active filter; the place rows
        // follow it.
        List<String> shown = apply(nav, filter);
        assertEquals("You're currently viewing pizza places that have appeared on best of lists.", shown.get(0));
        // Only two of the four candidate names may appear. The count shows how many are present,
        // not which ones.
        assertEquals(shown.toString(), 2, count(shown, "Slice Theory", "Crust & Co", "Sunday Table", "Bean Theory"));
        assertTrue(shown.toString(), shown.indexOf("Slice Theory") < shown.indexOf("Crust & Co")); // nearest first
    }

    @Test
    public void aNeighbourhoodLimitsTheListToItsPlaces() throws Exception {
        Activity nav = openPlaces();
        ActivityController<PlacesFilterActivity> filter = editFilter(nav);

        PlacesLocationFilterActivity location = openLocation(filter);
        // Picking a neighbourhood both checks its radio button and finishes the location screen at
        // once, with no separate confirm step.
        AppRun.tap(location.findViewById(R.id.recyclerView), "The Annex");
        // The radio button is a sibling of the tapped title, so it is reached through the title's
        // parent row.
        View annex = (View) AppRun.find(location.findViewById(R.id.recyclerView), "The Annex").getParent();
        assertTrue(((RadioButton) annex.findViewById(R.id.radioButton)).isChecked());
        assertTrue(location.isFinishing());
        // back lets the filter screen resume and pick up the chosen location before its row is
        // read.
        back(filter);
        assertEquals("The Annex", rowValue(filter.get(), "Location"));

        List<String> shown = apply(nav, filter);
        assertEquals("You're currently viewing places in the Annex.", shown.get(0));
        // Three of these five names must appear: the places in the Annex.
        assertEquals(shown.toString(), 3, count(shown, "Noodle Lantern", "Gilded Owl", "Paper Lantern Books", "Slice Theory", "Bean Theory"));
    }


    @Test
    public void aRowsClearBoxClearsItsFilterAndResetClearsAll() throws Exception {
        Activity nav = openPlaces();
        ActivityController<PlacesFilterActivity> filter = editFilter(nav);
        choose(filter, "Category", "Restaurants");
        choose(filter, "Sub-category", "Pizza");

        // Clearing Category also removes the Sub-category row, so find then returns null for it.
        clearBox(filter.get(), "Category").performClick();
        // The idle runs the posted row refresh before the row's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All categories", rowValue(filter.get(), "Category"));
        assertEquals(null, AppRun.find(filter.get().findViewById(R.id.recyclerView), "Sub-category"));

        choose(filter, "Category", "Bars");
        CheckBox bestOf = filter.get().findViewById(R.id.cbBestOf);
        CheckBox latest = filter.get().findViewById(R.id.cbLatestReviews);
        bestOf.performClick();
        android.support.v7.widget.Toolbar toolbar = filter.get().findViewById(R.id.toolbar);
        // Reset is the action view of the action_clear menu item, so the click goes to that view
        // rather than to the menu item.
        toolbar.getMenu().findItem(R.id.action_clear).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All categories", rowValue(filter.get(), "Category"));
        assertEquals("All", rowValue(filter.get(), "Location"));
        // Reset restores the default sort: Latest reviews checked and Best of unchecked.
        assertFalse(bestOf.isChecked());
        assertTrue(latest.isChecked());
        assertFalse(clearBox(filter.get(), "Location").isChecked()); // no location filter to clear
    }

    @Test
    public void aFilterNothingMatchesSaysSo() throws Exception {
        Activity nav = openPlaces();
        ActivityController<PlacesFilterActivity> filter = editFilter(nav);
        // Shops combined with Best of is a filter that matches no place.
        choose(filter, "Category", "Shops");
        ((CheckBox) filter.get().findViewById(R.id.cbBestOf)).performClick();

        // apply waits for more than one item, so the header plus the "No places match" row is
        // enough to end the wait.
        List<String> shown = apply(nav, filter);
        assertEquals(shown.toString(), "You're currently viewing Shops that have appeared on best of lists.", shown.get(0));
        assertTrue(shown.toString(), shown.contains("No places match this filter."));
        assertFalse(shown.toString(), shown.contains("Paper Lantern Books"));
    }

    @Test
    public void aSubwayStopNearbyOrAnAddressOrdersTheListByDistanceFromIt() throws Exception {
        Activity nav = openPlaces();

        // openLocation stores the controller that editFilter returned in lastFilter, because this
        // call chain keeps no other reference to it.
        PlacesLocationFilterActivity location = openLocation(editFilter(nav));
        ActivityController<PlacesFilterActivity> filter = lastFilter;
        TabLayout tabs = location.findViewById(R.id.tabLayout);
        // The tab at index 1 lists the subway stops; Spadina is tapped on it.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tap(location.findViewById(R.id.recyclerView), "Spadina");
        back(filter);
        assertEquals("Spadina", rowValue(filter.get(), "Location"));
        List<String> shown = apply(nav, filter);
        assertEquals("You're currently viewing places near Spadina subway.", shown.get(0));
        // Index 3 is where each case checks the first place: Paper Lantern Books when measured
        // from Spadina, and Slice Theory for Nearby, where the device was put.
        assertEquals(shown.toString(), "Paper Lantern Books", shown.get(3));

        location = openLocation(editFilter(nav));
        filter = lastFilter;
        // Tapping the nearby selector needs no list tap; the row then reads "Nearby".
        location.findViewById(R.id.vNearbySelector).performClick();
        back(filter);
        assertEquals("Nearby", rowValue(filter.get(), "Location"));
        shown = apply(nav, filter);
        assertEquals("You're currently viewing places nearby.", shown.get(0));
        assertEquals(shown.toString(), "Slice Theory", shown.get(3));

        location = openLocation(editFilter(nav));
        filter = lastFilter;
        // The window and the field are both focused before setText, and the wait then holds until
        // the adapter has at least one suggestion.
        AppRun.focus(location);
        AutoCompleteTextView address = location.findViewById(R.id.autoCompleteAddress);
        address.requestFocus();
        address.setText("Augusta");
        AppRun.waitFor(() -> address.getAdapter().getCount() > 0);
        // a tap on the first suggestion (Robolectric shows no drop-down window to tap in)
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The idle runs the work the selection posted, after which the location screen must
        // already be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(location.isFinishing());
        back(filter);
        assertEquals("210 Augusta Ave", rowValue(filter.get(), "Location"));
        shown = apply(nav, filter);
        assertEquals("You're currently viewing places near 210 Augusta Ave.", shown.get(0));
    }

    @Test
    public void filterListsRequestedTogetherEachReachTheirOwnListenerAsTheirOwnType() {
        List<String> got = new ArrayList<>();
        // AppRun.server() is called before either request, as the other tests in this package also
        // do.
        AppRun.server();
        PlacesFilterListService.getPlacesFilterLists(RuntimeEnvironment.getApplication(), noteAs("subways", got), PlacesFilterListService.FilterType.SUBWAYS);
        PlacesFilterListService.getPlacesFilterLists(RuntimeEnvironment.getApplication(), noteAs("categories", got), PlacesFilterListService.FilterType.PLACE_CATEGORIES);
        // Both answers arrive asynchronously. The list is sorted so that the check does not depend
        // on arrival order.
        AppRun.waitFor(() -> got.size() == 2);
        Collections.sort(got);
        // Each list is reported as the simple class name of its first item: PlaceType for
        // categories and Subway for subway stops.
        assertEquals(Arrays.asList("categories PlaceType", "subways Subway"), got);
    }

    // ------------------------------------------------------------------ helpers

    /** Notes each answer under its name: the type of the list's items, or the error. */
    private static PlacesFilterListService.PlacesFilterAPI noteAs(String name, List<String> got) {
        return new PlacesFilterListService.PlacesFilterAPI() {
            // This reads only the first item, so the success callback needs a non-empty list.
            @Override public void requestSuccessResponse(List<?> list) { got.add(name + " " + list.get(0).getClass().getSimpleName()); }
            @Override public void requestErrorResponse(String error) { got.add(name + " " + error); }
        };
    }

    /**
     * Static and overwritten by each openLocation call, so it holds only the filter controller of
     * the most recent location screen.
     */
    private static ActivityController<PlacesFilterActivity> lastFilter;

    /**
     * The clear box is found in the same parent row as the row's title text.
     */
    private static CheckBox clearBox(Activity filter, String row) {
        View title = AppRun.find(filter.findViewById(R.id.recyclerView), row);
        return ((View) title.getParent()).findViewById(R.id.cbClearFilter);
    }

    /** The launcher, with location allowed and the device at Slice Theory, then Places from the drawer. */
    private static Activity openPlaces() throws Exception {
        // The permission and the position are set before launch, so Places measures distances from
        // this point from its first load onward.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.deviceAt(43.6547, -79.4020);

        Activity nav = AppRun.launch();
        ((DrawerLayout) nav.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppRun.waitFor(() -> AppRun.find(nav.findViewById(R.id.rvMenu), "Places") != null);
        AppRun.tap(nav.findViewById(R.id.rvMenu), "Places");
        // The wait needs more than two children, so the header alone does not count as a loaded
        // list.
        AppRun.waitFor(() -> list(nav) != null && list(nav).getChildCount() > 2);
        return nav;
    }

    private static RecyclerView list(Activity nav) {
        RecyclerView list = nav.findViewById(R.id.content).findViewById(R.id.recyclerView);
        // This returns null unless the content RecyclerView holds a PlacesAdapter, so a wait
        // during a screen swap never reads another screen's list.
        return list != null && list.getAdapter() instanceof PlacesAdapter ? list : null;
    }

    /** The list header's "Edit filter". */
    private static ActivityController<PlacesFilterActivity> editFilter(Activity nav) {
        AppRun.tap(list(nav), "Edit filter");
        // The filter screen is built from the intent that the list's tap started.
        return open(nav, PlacesFilterActivity.class);
    }

    /** Taps a filter row, then the item on the list it opens, and comes back. */
    private static void choose(ActivityController<PlacesFilterActivity> filter, String row, String item) {
        AppRun.tap(filter.get().findViewById(R.id.recyclerView), row);
        PlacesSubFilterActivity sub = open(filter.get(), PlacesSubFilterActivity.class).get();
        RecyclerView items = sub.findViewById(R.id.recyclerView);
        // The sub-filter's items load asynchronously, so the wait lasts until the wanted item is
        // present.
        AppRun.waitFor(() -> AppRun.find(items, item) != null);
        AppRun.tap(items, item);
        // Choosing an item finishes the sub-filter; only after that is the filter screen resumed.
        AppRun.waitFor(sub::isFinishing);
        back(filter);
    }

    private static PlacesLocationFilterActivity openLocation(ActivityController<PlacesFilterActivity> filter) {
        lastFilter = filter;
        AppRun.tap(filter.get().findViewById(R.id.recyclerView), "Location");
        PlacesLocationFilterActivity location = open(filter.get(), PlacesLocationFilterActivity.class).get();
        // The Annex being present shows that the neighbourhood list has loaded, and the test that
        // taps it depends on that.
        AppRun.waitFor(() -> AppRun.find(location.findViewById(R.id.recyclerView), "The Annex") != null);
        return location;
    }

    private static String rowValue(Activity filter, String row) {
        View title = AppRun.find(filter.findViewById(R.id.recyclerView), row);
        // The row's name is the failure message, which tells you which row was missing.
        assertNotNull(row, title);
        // The value is the tvFilter view in the same row as the title.
        return ((TextView) ((View) title.getParent()).findViewById(R.id.tvFilter)).getText().toString();
    }

    /** Taps Apply and returns what the reloaded list shows. */
    private static List<String> apply(Activity nav, ActivityController<PlacesFilterActivity> filter) {
        // The snapshot makes the later wait demand a real change, so the stale list cannot satisfy
        // it.
        List<String> before = AppRun.texts(list(nav));
        AppRun.tap(filter.get().findViewById(R.id.btnApplyFilter), "Apply filters");
        // Apply must finish the filter screen immediately.
        assertTrue(filter.get().isFinishing());
        AppRun.waitFor(() -> !AppRun.texts(list(nav)).equals(before) && list(nav).getAdapter().getItemCount() > 1);
        return AppRun.texts(list(nav));
    }

    /**
     * This counts each given name once if it is present anywhere. For example, the names {A, B, C}
     * against the shown list [A, x, C] give 2.
     */
    private static int count(List<String> shown, String... names) {
        int n = 0;
        for (String name : names) {
            if (shown.contains(name)) {
                n++;
            }
        }
        return n;
    }

    /** The screen coming back to the front after the one it started has finished. */
    private static void back(ActivityController<?> controller) {
        // Pausing and then resuming imitates the screen returning after the one it started has
        // finished; the idle then runs whatever onResume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the activity asked for, from the intent it gave. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so that views can be measured and tapped.
        return Robolectric.buildActivity(screen, AppRun.started(from, screen)).setup().visible();
    }
}
