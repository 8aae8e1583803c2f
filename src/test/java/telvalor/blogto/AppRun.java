package telvalor.blogto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import telvalor.blogto.services.storage.LocalStore;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way a phone would: the stub server from stubs/ stands in for the
 * app's servers (the blogto.server setting points the app at it), and what the phone itself holds
 * (an installed package's signature) is given to Robolectric's package manager.
 */
public final class AppRun {

    private static StubServer server;

    /** Runs the app's AsyncTasks one at a time, as AsyncTask.execute does; waitFor lets those queued end before it looks. */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();

    /** The application of the test that started a screen last. */
    private static Application running;

    private AppRun() { }

    /** Starts the stub server once and points the app's server setting at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("blogto.server", server.baseUrl());
        }
        return server;
    }

    /** Launches the manifest's launcher activity, as the phone's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        server();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        installed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts one screen from its own intent and brings it to the front. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        server();
        if (running != RuntimeEnvironment.getApplication()) {
            running = RuntimeEnvironment.getApplication();
            ShadowPausedAsyncTask.overrideExecutor(TASKS);
            // the SDK's login trackers of earlier tests' screens stay registered with the process's broadcast manager
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(running);
            ((Map<?, ?>) ReflectionHelpers.getField(broadcasts, "mReceivers")).clear();
            ((Map<?, ?>) ReflectionHelpers.getField(broadcasts, "mActions")).clear();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        return controller.setup().visible().get();
    }

    /**
     * Plays Facebook's part of a login (its own screen can't run here): sets the SDK's current token
     * and profile, which the app's AuthenticationManager trackers then carry on from.
     */
    public static void facebookLogin(String facebookId, String name) {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + facebookId,
                FacebookSdk.getApplicationId(), facebookId, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                null, null, null));
        Profile.setCurrentProfile(new Profile(facebookId, name, null, null, name, null));
    }

    /** Plays Facebook's part of a login of "User " and the id, and waits for the server's token in the stored user. */
    public static String logIn(String facebookId) {
        return logIn(facebookId, "User " + facebookId);
    }

    /** Plays Facebook's part of a login of the named user, and waits for the server's token in the stored user. */
    public static String logIn(String facebookId, String name) {
        // a profile left from an earlier test can't be compared with the new one (no middle name)
        Profile.setCurrentProfile(null);
        facebookLogin(facebookId, name);
        waitFor(() -> LocalStore.userExists() && LocalStore.getUser().getToken() != null);
        return LocalStore.getUser().getToken();
    }

    /** Leaves Facebook logged out: the SDK's current token and profile outlive a test's application. */
    public static void facebookLogout() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        shadowOf(getMainLooper()).idle();
    }

    /** What the stub server answers a GET of the path by the user with the token (by a guest when it is null). */
    public static String serverGet(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A rule for a test class: the stub server's data holds fewer articles than its default page, so
     * while a test runs the app is pointed at a pass-through that asks the stub server for article
     * lists in pages of the given size; the stub server's own next links then lead the app straight
     * back to it.
     */
    public static ExternalResource articlePages(int page) {
        return new ExternalResource() {
            private HttpServer pager;

            @Override
            protected void before() throws IOException {
                String stub = server().baseUrl();
                pager = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                pager.createContext("/", ex -> forward(ex, stub, page));
                pager.start();
                System.setProperty("blogto.server", "http://127.0.0.1:" + pager.getAddress().getPort());
            }

            @Override
            protected void after() {
                System.setProperty("blogto.server", server().baseUrl());
                pager.stop(0);
            }
        };
    }

    private static void forward(HttpExchange ex, String stub, int page) throws IOException {
        URI uri = ex.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (uri.getRawPath().endsWith("/articles/") && !query.contains("limit=")) {
            query += (query.isEmpty() ? "" : "&") + "limit=" + page;
        }
        HttpURLConnection to = (HttpURLConnection) new URL(stub + uri.getRawPath() + (query.isEmpty() ? "" : "?" + query)).openConnection();
        int code = to.getResponseCode();
        byte[] body = (code < 400 ? to.getInputStream() : to.getErrorStream()).readAllBytes();
        ex.getResponseHeaders().set("Content-Type", to.getContentType());
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Makes the phone connected (on Wi-Fi) or not, as ConnectivityUtil sees it. */
    public static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The window gets the focus, as the front window of a phone has it. */
    public static void focus(Activity activity) {
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
        if (!activity.hasWindowFocus()) {
            throw new AssertionError("no window focus");
        }
    }

    /** The intent the activity started last, checked to be for the screen. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + " started, got " + intent);
        }
        return intent;
    }

    /** Starts the screen the activity asked for, from the intent it gave, and brings it to the front. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return start(screen, started(from, screen));
    }

    /** Puts the phone's GPS at the place, location given and current. */
    public static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** What the layout does when the user pulls the list down far enough. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper for the time (the stub server answers on other threads). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (the stub server answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            try {
                TASKS.submit(() -> { }).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new AssertionError(e);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts the list's rows show, each row bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.addAll(texts(row.itemView));
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown TextView under the view whose text is the given text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the click goes to the first clickable view holding it. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitFor(() -> true);
    }

    /** The drawer menu's header (its first row), or null while it isn't laid out. */
    public static View drawerHeader(RecyclerView menu) {
        RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    /** The user's name the drawer header shows, or null while it isn't laid out. */
    public static String drawerName(RecyclerView menu) {
        View header = drawerHeader(menu);
        return header == null ? null : ((TextView) header.findViewById(R.id.tvName)).getText().toString();
    }

    /** The title view of the shown drawer row with the title. */
    public static View drawerRow(RecyclerView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.tvTitle);
            if (text != null && title.equals(text.getText().toString())) {
                return text;
            }
        }
        throw new AssertionError("no drawer row " + title + " in " + texts(menu));
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
