/*
 * Robolectric tests that drive the events list, event detail and all-dates screens against the
 * stub server, then check the texts shown, the intents started, the permissions requested and what
 * the server and LocalStore hold afterwards. Each test reaches its screen through a helper:
 * openEvents goes through the drawer, and openEvent starts the detail screen from a parcelled
 * Event. It then waits with AppRun.waitFor for the expected text or state before asserting, so
 * nothing is checked while a load is still pending. Expected days are computed from
 * LocalDate.now() and formatted with HEADER, so the assertions follow events the server places
 * relative to today. The class runs on a 4000dp-tall screen so whole lists can be laid out; one
 * test overrides this with 640dp. The last test calls EventListingServices directly and records
 * each answer through Got.
 */
package telvalor.blogto.controllers.events;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.events.detail.EventDatesActivity;
import telvalor.blogto.controllers.events.detail.EventDetailActivity;
import telvalor.blogto.controllers.events.list.EventsListFragment;
import telvalor.blogto.models.Event;
import telvalor.blogto.services.EventListingServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The events screens against the stub server, whose events lie on days counted from today:
 * events of a day and another day from the calendar, an event's details, all its dates, a date
 * into the calendar, its website, and saving and removing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class EventsJobsTest {

    /**
     * Formats a day as the list and detail headers show it: full weekday name, full month name,
     * day without padding, four-digit year, all in the default locale. The contains checks need
     * exact string equality, so this pattern has to produce exactly the header text the screens
     * render.
     */
    private static final DateTimeFormatter HEADER = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.getDefault());

    @Test
    public void eventsOfTodayThenOfOtherDaysPickedFromTheCalendar() throws Exception {
        // Waiting for an event that is listed today confirms the first load finished before the
        // header and rows are compared.
        FragmentActivity activity = openEvents();
        View screen = activity.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Jazz Night at The Copper Still"));

        List<String> shown = AppRun.texts(screen);
        assertTrue(shown.toString(), shown.contains(LocalDate.now().format(HEADER)));
        assertTrue(shown.toString(), shown.containsAll(List.of("Kensington Market Pedestrian Day", "Harbourfront Film Festival",
                "Vintage Pop-up Market", "12:00 PM - 7:00 PM", "Kensington Market")));
        // This event belongs to a later day, so it must not appear in today's list.
        assertFalse(shown.toString(), shown.contains("Pizza Making Workshop"));

        // Moving two days ahead changes the list: the festival still shows because it runs over
        // several days, while today's jazz night drops out.
        pickDay(activity, LocalDate.now().plusDays(2));
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Book Launch: City Stories"));
        shown = AppRun.texts(screen);
        assertTrue(shown.toString(), shown.contains(LocalDate.now().plusDays(2).format(HEADER)));
        assertTrue(shown.toString(), shown.contains("Harbourfront Film Festival"));
        assertFalse(shown.toString(), shown.contains("Jazz Night at The Copper Still"));

        // a day without events: the header and the no-events row
        pickDay(activity, LocalDate.now().plusDays(6));
        // Six days ahead the festival has ended, so only the header and the empty-state row
        // remain.
        AppRun.waitFor(() -> AppRun.texts(screen).contains("No events on this date."));
        assertFalse(AppRun.texts(screen).contains("Harbourfront Film Festival"));
        assertTrue(AppRun.texts(screen).contains(LocalDate.now().plusDays(6).format(HEADER)));
    }

    @Test
    public void offlineADayLoadedBeforeComesFromTheCacheAndAnotherShowsNoConnection() throws Exception {
        FragmentActivity activity = openEvents();
        View screen = activity.getWindow().getDecorView();
        String today = LocalDate.now().toString();
        // Both conditions are needed: the visible row shows the network load finished, and
        // eventListExists shows the list was written to the cache under the ISO key (yyyy-MM-dd
        // from LocalDate.toString) before the connection is dropped.
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Jazz Night at The Copper Still") && LocalStore.eventListExists(today));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Tomorrow was never loaded, so with no cache and no network the screen can only show the
        // connection error.
        pickDay(activity, LocalDate.now().plusDays(1));
        AppRun.waitFor(() -> AppRun.texts(screen).contains("No internet connection"));

        // Today was cached at the first wait, so picking it offline brings back the cached rows,
        // and the error row is gone.
        pickDay(activity, LocalDate.now());
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Jazz Night at The Copper Still"));
        assertFalse(AppRun.texts(screen).contains("No internet connection"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aListScrolledWhileItReloadsBindsNoRemovedRow() throws Exception {
        FragmentActivity activity = openEvents();
        View events = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        RecyclerView list = events.findViewById(R.id.recyclerView);
        // More than one child but fewer than the adapter's items means the list has loaded and
        // still has rows off-screen. Without both conditions the scroll below would bind nothing
        // new.
        AppRun.waitFor(() -> list.getChildCount() > 1 && list.getChildCount() < list.getAdapter().getItemCount());

        // The scroll comes right after the pull, while the reload is still running. The test
        // passes only if binding the newly exposed rows does not fail and the list ends up showing
        // the reloaded data.
        AppRun.pullToRefresh(events.findViewById(R.id.swipeRefreshLayout));
        list.scrollBy(0, 5000);
        AppRun.waitFor(() -> AppRun.rows(list).contains("Jazz Night at The Copper Still"));
    }

    @Test
    public void anEventOpensFromTheListWithItsDatesAndFeaturedEventsThenAllItsDates() throws Exception {
        FragmentActivity list = openEvents();
        AppRun.waitFor(() -> AppRun.texts(list.getWindow().getDecorView()).contains("Harbourfront Film Festival"));
        AppRun.tap(list.getWindow().getDecorView(), "Harbourfront Film Festival");
        // The tap on a list row must start the detail screen; Robolectric records the start, and
        // the test creates the activity from that intent itself.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());

        EventDetailActivity detail = AppRun.start(EventDetailActivity.class, opened);
        View screen = detail.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Featured upcoming events"));
        List<String> shown = AppRun.texts(screen);
        // 7 days (from two days ago): the first 4 as rows, the rest behind "View all"
        assertEquals(shown.toString(), 4, count(shown, "Add to calendar"));
        assertTrue(shown.toString(), shown.containsAll(List.of("Harbourfront Centre", "235 Queens Quay W", "View all 7 dates",
                LocalDate.now().minusDays(2).format(HEADER), LocalDate.now().plusDays(1).format(HEADER), "6:00 PM - 11:00 PM",
                "Kensington Market Pedestrian Day", "Latte Art Throwdown")));
        // Two days ahead is the fifth date, so it is one of those hidden behind "View all".
        assertFalse(shown.toString(), shown.contains(LocalDate.now().plusDays(2).format(HEADER)));
        // the featured list leaves out the event shown
        List<String> featured = shown.subList(shown.indexOf("Featured upcoming events"), shown.size());
        assertFalse(featured.toString(), featured.contains("Harbourfront Film Festival"));

        AppRun.tap(screen, "View all 7 dates");
        Intent all = shadowOf(detail).getNextStartedActivity();
        EventDatesActivity dates = AppRun.start(EventDatesActivity.class, all);
        List<String> rows = AppRun.texts(dates.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("Harbourfront Film Festival"));
        assertEquals(rows.toString(), 7, count(rows, "Add to calendar"));
        // d runs from -2 to 4, which is 7 days and matches the "View all 7 dates" count; every one
        // of them must show as a header.
        for (int d = -2; d <= 4; d++) {
            assertTrue(rows.toString(), rows.contains(LocalDate.now().plusDays(d).format(HEADER)));
        }

        // a date of this screen goes to the calendar once the permission is granted
        AppRun.tap(dates.getWindow().getDecorView(), "Add to calendar");
        // On this screen the tap first asks for the calendar permissions under the same request
        // code the detail screen uses.
        assertEquals(EventDetailActivity.CALENDAR_PERMISSION, shadowOf(dates).getLastRequestedPermission().requestCode);
        // Delivering the grant through the callback is enough to make this screen start the
        // calendar edit. No grant is recorded in the shadow application here, because this test
        // taps only once.
        dates.onRequestPermissionsResult(EventDetailActivity.CALENDAR_PERMISSION,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent calendar = shadowOf(dates).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Harbourfront Film Festival", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("235 Queens Quay W", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The tapped button belongs to the earliest date, two days ago, so the begin time is that
        // day at 18:00 local time, the 6:00 PM start shown in its row. The 0 default makes a
        // missing extra fail.
        assertEquals(millis(LocalDate.now().minusDays(2).atTime(18, 0)), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void anEventOpenedWhileOthersLoadShowsOnlyItself() {
        // two screens whose loads are still pending when the last one opens
        AppRun.server();
        // These two screens are created but never resumed or waited on, so their event loads are
        // still in flight when the third screen opens.
        Robolectric.buildActivity(EventDetailActivity.class, eventIntent(3, "Harbourfront Film Festival")).create();
        Robolectric.buildActivity(EventDetailActivity.class, eventIntent(1, "Kensington Market Pedestrian Day")).create();
        EventDetailActivity detail = openEvent(1, "Kensington Market Pedestrian Day");
        View screen = detail.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Featured upcoming events"));
        List<String> shown = AppRun.texts(screen);
        // The first of these screens loads the festival and the second loads this same event; both
        // load while the last screen does. One location row and one featured heading show that no
        // other screen's answer was drawn onto this one or added to it twice.
        assertEquals(shown.toString(), 1, count(shown, "Augusta Ave"));
        assertEquals(shown.toString(), 1, count(shown, "Featured upcoming events"));
        // This address belongs to event 3, loaded by the first of the pending screens.
        assertFalse(shown.toString(), shown.contains("235 Queens Quay W"));
    }

    @Test
    public void offlineAnEventThatFailedToLoadHasNoMenuYet() {
        AppRun.online(false);
        // Offline, with nothing stored for event 5, the event cannot load, but the toolbar still
        // gets its menu item.
        EventDetailActivity detail = openEvent(5, "Book Launch: City Stories");
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        AppRun.waitFor(() -> menu.findItem(R.id.action_more) != null);
        menu.performIdentifierAction(R.id.action_more, 0);
        AppRun.waitFor(() -> true);
        // Tapping the item produces no sheet fragment tagged "event", because there is no loaded
        // event to build it from.
        assertNull(sheet(detail));
    }

    @Test
    public void offlineAStoredEventWithoutALocationOpensNoMap() {
        AppRun.online(false);
        // The server's JSON for event 1, with its location removed and stored under id "1",
        // becomes what the offline screen loads from LocalStore.
        JsonObject stored = new Gson().fromJson(AppRun.serverGet("/v2/events/1/", null), JsonObject.class);
        stored.remove("location");
        LocalStore.setEvent(stored.toString(), "1");
        EventDetailActivity detail = openEvent(1, "Kensington Market Pedestrian Day");
        AppRun.waitFor(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("Augusta Ave"));
        AppRun.tap(detail.getWindow().getDecorView(), "Augusta Ave");
        // The address row still shows, but without location data a tap on it must start nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aDateGoesToTheCalendarOnceItsPermissionIsGranted() {
        EventDetailActivity detail = openEvent(1, "Kensington Market Pedestrian Day");
        View screen = detail.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(screen).contains("Add to calendar"));
        // the noon start reads as noon
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("12:00 PM - 7:00 PM"));

        // not granted yet: the tap asks for the calendar permissions, and only their grant adds the date
        AppRun.tap(screen, "Add to calendar");
        // Whatever the tap may have started, it is not the calendar edit, because the permission
        // has not been granted yet.
        assertNotEquals(Intent.ACTION_EDIT, shadowOf(detail).getNextStartedActivity().getAction());
        assertEquals(EventDetailActivity.CALENDAR_PERMISSION, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                List.of(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        // The grant is recorded in the shadow application so the later tap finds the permissions
        // already held. The callback below only answers the request that is already pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        detail.onRequestPermissionsResult(EventDetailActivity.CALENDAR_PERMISSION,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // This MIME type is the calendar event item type that the platform's calendar editor
        // handles.
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Kensington Market Pedestrian Day", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Augusta Ave", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The start and end must match the event's local 12:00 and 19:00 today, converted with the
        // same default zone the device uses.
        assertEquals(millis(LocalDate.now().atTime(12, 0)), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(LocalDate.now().atTime(19, 0)), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The default of true means the assertion fails unless the intent explicitly marks the
        // date as not all-day.
        assertFalse(calendar.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));

        // granted now: the next tap goes straight to the calendar
        AppRun.tap(screen, "Add to calendar");
        assertEquals(Intent.ACTION_EDIT, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void theMenuOpensTheEventsWebsite() {
        EventDetailActivity detail = openEvent(3, "Harbourfront Film Festival");
        AppRun.waitFor(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("Featured upcoming events"));

        // an event that has started: no "Add to my events" entry
        List<String> menu = openMenu(detail);
        // A started event has no "Add to my events" row, which leaves Share and Website in that
        // order.
        assertEquals(List.of("Share", "Website"), menu);
        tapMenu(detail, "Website");

        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The Website row opens the event's address with ACTION_VIEW, exactly as the server gives
        // it.
        assertEquals("http://harbourfilm.example", browser.getDataString());

        // a future event's menu starts with "Add to my events"; its Website is one row lower
        EventDetailActivity future = openEvent(4, "Pizza Making Workshop");
        AppRun.waitFor(() -> AppRun.texts(future.getWindow().getDecorView()).contains("Featured upcoming events"));
        assertEquals(List.of("Add to my events", "Share", "Website"), openMenu(future));
        tapMenu(future, "Website");
        // The tap finds the row by its text, so it works even though Website sits one position
        // lower in this menu.
        assertEquals("http://slicetheory.example", shadowOf(future).getNextStartedActivity().getDataString());

        // an event without a website offers none
        EventDetailActivity noWebsite = openEvent(6, "Vintage Pop-up Market");
        AppRun.waitFor(() -> AppRun.texts(noWebsite.getWindow().getDecorView()).contains("Featured upcoming events"));
        // With no website, the sheet lists only Share.
        assertEquals(List.of("Share"), openMenu(noWebsite));
    }

    @Test
    public void aFutureEventIsSavedToMyEventsAndRemovedAgain() throws Exception {
        AppRun.launch();
        // logIn returns the token used below to read this user's lists from the server.
        String token = AppRun.logIn("31031");

        EventDetailActivity detail = openEvent(4, "Pizza Making Workshop");
        AppRun.waitFor(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("Featured upcoming events"));
        assertEquals(List.of("Add to my events", "Share", "Website"), openMenu(detail));
        tapMenu(detail, "Add to my events");
        // The bookmark has reached the server once the user's list holds an entry for object 4.
        AppRun.waitFor(() -> serverList("event-bookmarks", token).contains("\"object_id\":4"));

        // opened again, the saved event offers its removal
        AppRun.waitFor(() -> LocalStore.savedEventListExist() && LocalStore.getSavedEventList().size() == 1);
        EventDetailActivity again = openEvent(4, "Pizza Making Workshop");
        AppRun.waitFor(() -> AppRun.texts(again.getWindow().getDecorView()).contains("Featured upcoming events"));
        assertEquals("Remove from my events", openMenu(again).get(0));
        tapMenu(again, "Remove from my events");
        // A count of 0 shows that the server's bookmark list is empty again after the removal.
        AppRun.waitFor(() -> serverList("event-bookmarks", token).contains("\"count\":0"));
        // The same screen's menu flips back to "Add" without being reopened.
        assertEquals("Add to my events", openMenu(again).get(0));
        // The removal must also empty the local copy, not only the server's list.
        AppRun.waitFor(() -> LocalStore.savedEventListExist() && LocalStore.getSavedEventList().isEmpty());
    }

    @Test
    public void withoutAUserSavingAnEventAsksForALoginAndSavesAfterIt() throws Exception {
        EventDetailActivity detail = openEvent(4, "Pizza Making Workshop");
        AppRun.waitFor(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("Featured upcoming events"));
        openMenu(detail);
        tapMenu(detail, "Add to my events");

        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLoginDialog.class.getName(), login.getComponent().getClassName());
        // The login dialog is told which action to resume after the login, here the save, through
        // this extra.
        assertEquals(11, login.getIntExtra("ActionId", 0));

        // the user logs in from the dialog; the event screen then saves the event
        ActivityLoginDialog dialog = AppRun.start(ActivityLoginDialog.class, login);
        dialog.findViewById(R.id.ivFacebookLogin).performClick();
        // The login completes here, after the dialog's button was clicked. The save then runs on
        // the event screen with the new user's token.
        String token = AppRun.logIn("31032");
        AppRun.waitFor(() -> serverList("event-bookmarks", token).contains("\"object_id\":4"));
        // The dialog closes itself once the login has gone through.
        assertTrue(dialog.isFinishing());
        AppRun.waitFor(() -> LocalStore.savedEventListExist() && LocalStore.getSavedEventList().size() == 1);
    }

    @Test
    public void eventRequestsAnswerTheirOwnListenersAndAnErrorStatusReachesTheErrorListener() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        AppRun.server();
        // The three requests run at the same time and may answer in any order, so the names are
        // sorted before they are compared.
        EventListingServices.getEventLists(app, new Got("today", got), DateFormatHelper.getTodaysDate(), false, false);
        EventListingServices.getFeaturedUpcomingEvent(new Got("upcoming", got));
        EventListingServices.getUpcomingEventsAtSameVenue(new Got("venue", got), 1);
        AppRun.waitFor(() -> got.size() == 3);
        Collections.sort(got);
        assertEquals(List.of("today", "upcoming", "venue"), got);

        got.clear();
        // An id the server does not know gets a 404; its error entry stays in got and appears in
        // the final list.
        EventListingServices.getEvent(app, new Got("event", got), 999999);
        AppRun.waitFor(() -> got.size() == 1);
        String server = System.getProperty("blogto.server");
        // The services build their address from this property when each request is made, so a
        // changed value reaches the requests below. It is set back in finally so later tests reach
        // the real paths even if the wait fails.
        System.setProperty("blogto.server", server + "/gone"); // every path answers 404
        try {
            EventListingServices.getEventLists(app, new Got("today", got), DateFormatHelper.getTodaysDate(), false, false);
            EventListingServices.getFeaturedUpcomingEvent(new Got("upcoming", got));
            EventListingServices.getUpcomingEventsAtSameVenue(new Got("venue", got), 1);
            EventListingServices.getFeaturedUpcomingEventsforEventDetail(app, new Got("featured", got), false, false);
            // The one earlier entry plus the four new errors make 5.
            AppRun.waitFor(() -> got.size() == 5);
        } finally {
            System.setProperty("blogto.server", server);
        }
        // After sorting, each entry reads as the listener's name followed by the Retrofit
        // exception's text, so every request is checked for reaching the error listener rather
        // than a success listener.
        Collections.sort(got);
        assertEquals(List.of("event retrofit2.HttpException: HTTP 404 Not Found", "featured retrofit2.HttpException: HTTP 404 Not Found",
                "today retrofit2.HttpException: HTTP 404 Not Found", "upcoming retrofit2.HttpException: HTTP 404 Not Found",
                "venue retrofit2.HttpException: HTTP 404 Not Found"), got);
    }

    // ---------------------------------------------------------------- helpers

    /** Notes each answer under its name: a list or event as the name alone, an error after it. */
    private static class Got implements EventListingServices.EventsListAPI, EventListingServices.EventAPI {
        /**
         * The tag written for every answer to this listener, chosen per request.
         */
        private final String name;
        /**
         * Shared by all listeners of a test, so a single list collects their answers.
         */
        private final List<String> got;

        Got(String name, List<String> got) {
            this.name = name;
            this.got = got;
        }

        /**
         * The list and the next-page value are ignored; only the fact that this listener answered
         * counts.
         */
        @Override public void requestListSuccessResponse(List<Event> events, String next) { got.add(name); }
        @Override public void requestEventSuccessResponse(Event event) { got.add(name); }
        /**
         * The error text is appended after the name, so sorting groups entries by request.
         */
        @Override public void requestErrorResponse(String error) { got.add(name + " " + error); }
    }

    /** Launches the app and opens Events from the drawer. */
    private static FragmentActivity openEvents() throws Exception {
        // The drawer opens without animation, so its rows can bind without waiting for a slide.
        FragmentActivity activity = (FragmentActivity) AppRun.launch();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRun.waitFor(() -> AppRun.find(activity.findViewById(R.id.rvMenu), "Events") != null);
        AppRun.tap(activity.findViewById(R.id.rvMenu), "Events");
        // The wait ends only once the events fragment has replaced whatever sat in the content
        // container.
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EventsListFragment);
        return activity;
    }

    /** Opens an event's screen from the intent the app's list and search give it. */
    private static EventDetailActivity openEvent(int id, String title) {
        return AppRun.start(EventDetailActivity.class, eventIntent(id, title));
    }

    private static Intent eventIntent(int id, String title) {
        Bundle bundle = new Bundle();
        // Only the id and title are filled, and the third field is left empty. The detail screen
        // has to fetch everything else itself, which is what the tests wait for.
        bundle.putParcelable("object", new Event(id, title, ""));
        return new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtras(bundle);
    }

    /** Picks a day in the toolbar calendar's date picker. */
    private static void pickDay(FragmentActivity activity, LocalDate day) {
        // The toolbar's calendar item can appear after the fragment is attached, so it is waited
        // for before it is tapped.
        AppRun.waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_calendar) != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_calendar, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate counts from 1, so a day in March is
        // passed as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button is what applies the picked day; updateDate alone only moves the
        // picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close ensures the pick was handled before the caller waits for
        // the new list.
        AppRun.waitFor(() -> !picker.isShowing());
    }

    /** Opens the toolbar's ⋮ sheet and returns its rows. */
    private static List<String> openMenu(EventDetailActivity detail) {
        AppRun.waitFor(() -> ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_more) != null);
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_more, 0);
        // The fragment can exist before its view is shown or filled, so all three conditions have
        // to hold before the rows are read.
        AppRun.waitFor(() -> sheet(detail) != null && sheet(detail).isShown() && ((ViewGroup) sheet(detail)).getChildCount() > 0);
        return AppRun.texts(sheet(detail));
    }

    /**
     * Returns null when no fragment is tagged "event", which is how tests check that no sheet
     * opened.
     */
    private static View sheet(FragmentActivity activity) {
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("event");
        return f == null ? null : f.getView();
    }

    private static void tapMenu(EventDetailActivity detail, String row) {
        AppRun.tap(sheet(detail), row);
        // Waiting for the sheet to go means the next openMenu finds a new sheet, not the closing
        // one.
        AppRun.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("event") == null);
    }

    /**
     * Counts whole-string matches only, so a text merely containing the target is not counted.
     */
    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Interprets the wall-clock time in the system default zone and returns epoch milliseconds;
     * for example, today at 12:00 becomes that local noon's instant.
     */
    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** What the stub server holds in one of the user's lists. */
    private static String serverList(String list, String token) {
        // Builds the server path from the list name, for example "event-bookmarks" gives
        // "/v2/event-bookmarks/", and reads it with the user's token.
        return AppRun.serverGet("/v2/" + list + "/", token);
    }
}
