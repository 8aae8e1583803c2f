package telvalor.blogto.controllers.places;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.maps.MapActivity;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.controllers.places.list.PlacesMoreActivity;
import telvalor.blogto.models.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 browse places near a location (or the fallback one), J19 more of a neighbourhood or category, J36 the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PlacesListJobsTest {

    @Test
    public void placesNearTheDeviceShowTheirDistanceFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(43.6547, -79.4020); // at Slice Theory

        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);

        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.get(0).startsWith("You're currently viewing the latest reviewed places"));
        // newest review first; each row with its distance from the device
        assertEquals(shown.toString(), "Bean Theory", shown.get(3));
        assertEquals(shown.toString(), "0 m", shown.get(shown.indexOf("Slice Theory") + 1));
    }

    @Test
    public void withoutLocationPermissionTheListMeasuresFromDowntownToronto() throws Exception {
        deviceAt(43.6547, -79.4020); // known to the phone, but not to the app

        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        ShadowActivity.PermissionsRequest request = shadowOf(nav).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        nav.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        RecyclerView list = placesList(nav);

        List<String> shown = AppRun.texts(list);
        assertEquals(shown.toString(), "1.5 km", shown.get(shown.indexOf("Slice Theory") + 1));
    }

    @Test
    public void theMapShowsTheListedPlacesAndOpensOne() throws Exception {
        Activity nav = AppRun.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView list = openPlaces(nav);

        clickText(list, "View on map");
        MapActivity map = open(nav, MapActivity.class);
        List<String> markers = AppRun.texts(map.findViewById(R.id.map));
        assertEquals(10, markers.size());
        assertEquals("Bean Theory", markers.get(0));

        clickText(map.findViewById(R.id.map), "Slice Theory");
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Slice Theory", ((Place) detail.getParcelableExtra("object")).getName());
    }

    @Test
    public void aPlaceLeadsToMorePlacesOfItsNeighbourhoodAndOfItsCategory() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(43.6547, -79.4020);
        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);
        clickText(list, "Slice Theory");
        PlaceDetailActivity detail = open(nav, PlaceDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.scrollView);
        AppRun.waitFor(() -> AppRun.texts(rows).contains("Kensington Market"));

        clickText(rows, "Kensington Market");
        PlacesMoreActivity neighbourhood = open(detail, PlacesMoreActivity.class);
        RecyclerView more = neighbourhood.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> more.getAdapter().getItemCount() > 1);
        assertEquals("Kensington Market", title(neighbourhood));
        List<String> shown = AppRun.texts(more);
        assertEquals(shown.toString(), "Slice Theory", shown.get(0));

        clickText(rows, "Restaurants / Pizza");
        PlacesMoreActivity category = open(detail, PlacesMoreActivity.class);
        RecyclerView more2 = category.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> more2.getAdapter().getItemCount() > 1);
        assertEquals("Restaurants / Pizza", title(category));
        shown = AppRun.texts(more2);
        assertEquals(shown.toString(), "Slice Theory", shown.get(0));
    }


    @Test
    public void grantingLocationAtThePromptListsEachPlaceOnce() throws Exception {
        deviceAt(43.6547, -79.4020);
        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        ShadowActivity.PermissionsRequest request = shadowOf(nav).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        nav.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView list = placesList(nav);
        settle();

        List<String> shown = AppRun.texts(list);
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Bean Theory"));
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Edit filter"));
        assertEquals("0 m", shown.get(shown.indexOf("Slice Theory") + 1));
        int rows = list.getAdapter().getItemCount();
        assertTrue("rows: " + rows, rows == 12 || rows == 14); // header, 10 (or all 12) places, footer
    }

    @Test
    public void theListPagesOnToTheLastPlace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = AppRun.launch();
        RecyclerView list = openPlaces(nav);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 14);
        settle();

        assertEquals(14, list.getAdapter().getItemCount()); // header, 12 places, footer
        list.scrollToPosition(13);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("Rise Bakery")); // the oldest review
    }

    @Test
    public void offlineTheListComesFromTheLastLoadOrSaysThereIsNoConnection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        online(false);
        Activity nav = AppRun.launch();
        openDrawerRow(nav, "Places");
        AppRun.waitFor(() -> nav.findViewById(R.id.content).findViewById(R.id.llEmptyState) != null
                && nav.findViewById(R.id.content).findViewById(R.id.llEmptyState).getVisibility() == View.VISIBLE);
        assertTrue(AppRun.texts(nav.findViewById(R.id.content)).contains("No internet connection"));

        online(true);
        openPlaces(nav);
        online(false);
        RecyclerView cached = openPlaces(nav);
        List<String> shown = AppRun.texts(cached);
        assertTrue(shown.toString(), shown.contains("Bean Theory"));
        assertEquals(View.GONE, nav.findViewById(R.id.content).findViewById(R.id.llEmptyState).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Lets replies still on their way arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void online(boolean connected) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens Places from the drawer and waits for its first page. */
    private static RecyclerView openPlaces(Activity nav) {
        openDrawerRow(nav, "Places");
        return placesList(nav);
    }

    private static void openDrawerRow(Activity nav, String row) {
        ((android.support.v4.widget.DrawerLayout) nav.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        AppRun.waitFor(() -> find(nav.findViewById(R.id.rvMenu), row) != null);
        clickText(nav.findViewById(R.id.rvMenu), row);
    }

    private static RecyclerView placesList(Activity nav) {
        AppRun.waitFor(() -> {
            RecyclerView list = nav.findViewById(R.id.content).findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() instanceof telvalor.blogto.controllers.places.list.PlacesAdapter
                    && list.getAdapter().getItemCount() > 2 && list.getChildCount() > 2;
        });
        return nav.findViewById(R.id.content).findViewById(R.id.recyclerView);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvToolBarTitle)).getText().toString();
    }

    /** Starts the screen the activity asked for, from the intent it gave. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Taps the shown text: a click on it or on the nearest clickable view around it. */
    private static void clickText(View root, String text) {
        TextView found = find(root, text);
        assertNotNull(text + " not shown in " + AppRun.texts(root), found);
        View view = found;
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
