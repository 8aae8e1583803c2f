/*
 * Robolectric tests for the Places list: distances from the device or from a fallback point when
 * permission is denied, the map, links from a place to more places of its neighbourhood or
 * category, paging, refresh, the offline cache and the listing service's callbacks. Each UI test
 * launches the app through AppRun, opens Places from the drawer and waits in placesList until the
 * content RecyclerView holds a PlacesAdapter with more than two items and children. Got collects
 * callback names into a shared list, so the last test can check which listener each answer
 * reached. One test points the "blogto.server" system property at an unreachable address and
 * restores it in a finally block.
 */
package telvalor.blogto.controllers.places;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.maps.MapActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.controllers.places.list.PlacesFragment;
import telvalor.blogto.controllers.places.list.PlacesMoreActivity;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.PlacesListingServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse places near a location (or the fallback one), more of a neighbourhood or category, the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PlacesListJobsTest {

    @Test
    public void placesNearTheDeviceShowTheirDistanceFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.deviceAt(43.6547, -79.4020); // at Slice Theory

        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);

        List<String> shown = AppRun.texts(list);
        // The header sentence comes first when no filter has been applied.
        assertTrue(shown.toString(), shown.get(0).startsWith("You're currently viewing the latest reviewed places"));
        // newest review first; each row with its distance from the device
        assertEquals(shown.toString(), "Bean Theory", shown.get(3));
        // Each place's distance is the text right after its name; it is "0 m" because the device
        // stands at that place.
        assertEquals(shown.toString(), "0 m", shown.get(shown.indexOf("Slice Theory") + 1));
    }

    @Test
    public void withoutLocationPermissionTheListMeasuresFromDowntownToronto() throws Exception {
        // No permission is granted, so the app must not read this position.
        AppRun.deviceAt(43.6547, -79.4020); // known to the phone, but not to the app

        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        ShadowActivity.PermissionsRequest request = shadowOf(nav).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Every requested permission is answered as denied, which sends the list to its fallback
        // point.
        nav.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        RecyclerView list = placesList(nav);

        List<String> shown = AppRun.texts(list);
        // The distance is measured from the fallback point, so Slice Theory shows 1.5 km instead
        // of 0 m.
        assertEquals(shown.toString(), "1.5 km", shown.get(shown.indexOf("Slice Theory") + 1));
    }

    @Test
    public void theMapShowsTheListedPlacesAndOpensOne() throws Exception {
        Activity nav = AppRun.launch();
        // The permission is granted after launch but before Places opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView list = openPlaces(nav);

        AppRun.tap(list, "View on map");
        MapActivity map = AppRun.open(nav, MapActivity.class);
        List<String> markers = AppRun.texts(map.findViewById(R.id.map));
        // There are ten markers, one for each place on the first page, and the first marker
        // matches the list's first place.
        assertEquals(10, markers.size());
        assertEquals("Bean Theory", markers.get(0));

        AppRun.tap(map.findViewById(R.id.map), "Slice Theory");
        // Tapping a marker starts the detail screen with that Place passed in the "object" extra.
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Slice Theory", ((Place) detail.getParcelableExtra("object")).getName());
    }

    @Test
    public void aPlaceLeadsToMorePlacesOfItsNeighbourhoodAndOfItsCategory() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.deviceAt(43.6547, -79.4020);
        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);
        AppRun.tap(list, "Slice Theory");
        PlaceDetailActivity detail = AppRun.open(nav, PlaceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> AppRun.texts(rows).contains("Kensington Market"));

        // The detail rows stay available, so the same RecyclerView is tapped again later for the
        // category link.
        AppRun.tap(rows, "Kensington Market");
        PlacesMoreActivity neighbourhood = AppRun.open(detail, PlacesMoreActivity.class);
        RecyclerView more = neighbourhood.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> more.getAdapter().getItemCount() > 1);
        // The more screen's title repeats the link that was tapped.
        assertEquals("Kensington Market", title(neighbourhood));
        List<String> shown = AppRun.texts(more);
        assertEquals(shown.toString(), "Slice Theory", shown.get(0));

        // The category link reads "category / sub-category" and opens a second more screen from
        // the same detail screen.
        AppRun.tap(rows, "Restaurants / Pizza");
        PlacesMoreActivity category = AppRun.open(detail, PlacesMoreActivity.class);
        RecyclerView more2 = category.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> more2.getAdapter().getItemCount() > 1);
        assertEquals("Restaurants / Pizza", title(category));
        shown = AppRun.texts(more2);
        assertEquals(shown.toString(), "Slice Theory", shown.get(0));
    }


    @Test
    public void grantingLocationAtThePromptListsEachPlaceOnce() throws Exception {
        AppRun.deviceAt(43.6547, -79.4020);
        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        ShadowActivity.PermissionsRequest request = shadowOf(nav).getLastRequestedPermission();
        // The grant is recorded before the result is delivered, so any permission check made after
        // the prompt sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        nav.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView list = placesList(nav);
        // The extra idle gives a duplicate load time to land, so the frequency checks below would
        // catch it.
        AppRun.idleFor(1500);

        List<String> shown = AppRun.texts(list);
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Bean Theory"));
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Edit filter"));
        assertEquals("0 m", shown.get(shown.indexOf("Slice Theory") + 1));
        int rows = list.getAdapter().getItemCount();
        // The count is 12 for the header, the first 10 places and the footer, or 14 once the
        // second page has been loaded as well.
        assertTrue("rows: " + rows, rows == 12 || rows == 14); // header, 10 (or all 12) places, footer
    }

    @Test
    public void leavingPlacesEndsItsLocationUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.deviceAt(43.6547, -79.4020);
        Activity nav = AppRun.launch();
        openPlaces(nav);
        LocationManager manager = (LocationManager) nav.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one location listener is registered while Places is shown.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());

        openDrawerRow(nav, "News");
        // The wait lasts until the content fragment is no longer a PlacesFragment.
        AppRun.waitFor(() -> !(((android.support.v4.app.FragmentActivity) nav).getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlacesFragment));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void morePlacesScrollWhileARefreshLoadsAndAFailedLoadEndsTheSpinner() throws Exception {
        // The detail screen is started directly with the Place whose id is 1, without going
        // through the list.
        PlaceDetailActivity detail = AppRun.start(PlaceDetailActivity.class, new Intent().putExtra("object", new Place(1, "Slice Theory", null)));
        RecyclerView rows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> AppRun.texts(rows).contains("Kensington Market"));
        AppRun.tap(rows, "Kensington Market");
        PlacesMoreActivity more = AppRun.open(detail, PlacesMoreActivity.class);
        RecyclerView list = more.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 1);
        int shown = list.getAdapter().getItemCount();

        AppRun.pullToRefresh(more.findViewById(R.id.swipeRefreshLayout));
        // The scroll happens while the refresh is still pending; the item count must then come
        // back to the same number.
        list.scrollBy(0, 2000); // before the answer comes
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == shown);

        System.setProperty("blogto.server", "http://127.0.0.1:1"); // nothing answers there
        // The finally block restores the server address even when the wait fails, so later tests
        // still reach the test server.
        try {
            AppRun.tap(rows, "Kensington Market");
            PlacesMoreActivity failed = AppRun.open(detail, PlacesMoreActivity.class);
            // The failed load must hide the pb spinner and show the network-error toast.
            AppRun.waitFor(() -> failed.findViewById(R.id.pb).getVisibility() == View.GONE);
        } finally {
            System.setProperty("blogto.server", AppRun.server().baseUrl());
        }
        assertEquals("Oops. Network error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListPagesOnToTheLastPlace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);
        // Scrolling to the last row asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 14);
        // The idle gives any extra page time to arrive, and the exact count of 14 then shows that
        // none did.
        AppRun.idleFor(1500);

        assertEquals(14, list.getAdapter().getItemCount()); // header, 12 places, footer
        list.scrollToPosition(13);
        // The idle lets the row at position 13 be bound before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("Rise Bakery")); // the oldest review
    }

    @Test
    public void offlineTheListComesFromTheLastLoadOrSaysThereIsNoConnection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The first open happens offline with nothing loaded yet, so the empty state must say
        // there is no connection.
        AppRun.online(false);
        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        AppRun.waitFor(() -> nav.findViewById(R.id.content).findViewById(R.id.llEmptyState) != null
                && nav.findViewById(R.id.content).findViewById(R.id.llEmptyState).getVisibility() == View.VISIBLE);
        assertTrue(AppRun.texts(nav.findViewById(R.id.content)).contains("No internet connection"));

        AppRun.online(true);
        // One online load is made so that the later offline open has a previous load to show.
        openPlaces(nav);
        AppRun.online(false);
        RecyclerView cached = openPlaces(nav);
        List<String> shown = AppRun.texts(cached);
        assertTrue(shown.toString(), shown.contains("Bean Theory"));
        // With the cached list shown, the empty state is hidden.
        assertEquals(View.GONE, nav.findViewById(R.id.content).findViewById(R.id.llEmptyState).getVisibility());
    }

    @Test
    public void placeRequestsAnswerTheirOwnListenersAndAnErrorStatusReachesTheErrorListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        String listings = "https://api.cityguide.example/v2/listings/?limit=10&bundle_type=large";
        AppRun.server();
        PlacesListingServices.getPlacesLists(app, new Got("list", got), listings, false, false);
        // The nearby request uses the second page of the same listing by adding offset=10.
        PlacesListingServices.getNearbyPlacesList(app, new Got("nearby", got), new Place(1, "", null), listings + "&offset=10", false);
        AppRun.waitFor(() -> got.size() == 2);
        Collections.sort(got);
        // Success callbacks record the name alone, so only "list" and "nearby" are expected here.
        assertEquals(List.of("list", "nearby"), got);

        got.clear();
        // An id that matches no place, and a path where "listings" is replaced by "gone", both
        // come back as HTTP 404 errors.
        PlacesListingServices.getPlace(app, new Got("place", got), 999999);
        PlacesListingServices.getPlacesLists(app, new Got("list", got), listings.replace("listings", "gone"), false, false);
        AppRun.waitFor(() -> got.size() == 2);
        Collections.sort(got);
        // The error text delivered to each error listener is the Retrofit HttpException's string.
        assertEquals(List.of("list retrofit2.HttpException: HTTP 404 Not Found", "place retrofit2.HttpException: HTTP 404 Not Found"), got);
    }

    // ------------------------------------------------------------------ helpers

    /** Notes each answer under its name: a list or place as the name alone, an error after it. */
    private static class Got implements PlacesListingServices.PlacesAPI, PlacesListingServices.PlaceAPI {
        /**
         * The name marks which request an answer belongs to.
         */
        private final String name;
        /**
         * This list is shared by several Got instances, so the test checks the combined contents.
         */
        private final List<String> got;

        Got(String name, List<String> got) {
            this.name = name;
            this.got = got;
        }

        @Override public void requestListSuccessResponse(List<Place> places, String next) { got.add(name); }
        @Override public void requestPlaceSuccessResponse(Place place) { got.add(name); }
        @Override public void requestErrorResponse(String error) { got.add(name + " " + error); }
    }

    /** Opens Places from the drawer and waits for its first page. */
    private static RecyclerView openPlaces(Activity nav) {
        openDrawerRow(nav, "Places");
        return placesList(nav);
    }

    private static void openDrawerRow(Activity nav, String row) {
        ((android.support.v4.widget.DrawerLayout) nav.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // The wait lasts until the menu row exists before it is tapped, because the drawer menu
        // may fill asynchronously.
        AppRun.waitFor(() -> AppRun.find(nav.findViewById(R.id.rvMenu), row) != null);
        AppRun.tap(nav.findViewById(R.id.rvMenu), row);
    }

    private static RecyclerView placesList(Activity nav) {
        AppRun.waitFor(() -> {
            RecyclerView list = nav.findViewById(R.id.content).findViewById(R.id.recyclerView);
            // The wait requires a PlacesAdapter with more than two items and more than two
            // laid-out children, so a list that only has its header or is still empty does not
            // count.
            return list != null && list.getAdapter() instanceof telvalor.blogto.controllers.places.list.PlacesAdapter
                    && list.getAdapter().getItemCount() > 2 && list.getChildCount() > 2;
        });
        // The RecyclerView is looked up again after the wait, because the one seen inside the
        // lambda is not kept.
        return nav.findViewById(R.id.content).findViewById(R.id.recyclerView);
    }

    private static String title(Activity screen) {
        // The title is read from tvToolBarTitle on the screen's own toolbar layout.
        return ((TextView) screen.findViewById(R.id.tvToolBarTitle)).getText().toString();
    }
}
