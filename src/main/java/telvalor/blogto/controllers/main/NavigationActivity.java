/*
 * Hosts the app's main screen: a toolbar and a drawer whose RecyclerView menu, driven by
 * MenuAdapter, switches the module on show. onCreate runs its setup in a fixed order, and the news
 * module is dispatched as the first screen. A menu click retitles the toolbar, logs an analytics
 * event and closes the drawer after a short delay. A successful authentication and each opening of
 * the drawer rebuild the adapter's data. Every activity result goes to the Facebook callback
 * manager, and a non-cancelled crop result also redraws the menu.
 */
package telvalor.blogto.controllers.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;

import telvalor.blogto.BlogTOApplication;
import telvalor.blogto.R;
import telvalor.blogto.controllers.places.filters.FilterHelper;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.models.News;
import telvalor.blogto.models.User;
import telvalor.blogto.services.UserServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.FirebaseEventTrackerHelper;
import telvalor.blogto.utilities.ViewUtils;
import telvalor.blogto.utilities.authentication.AuthenticationManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class NavigationActivity extends AppCompatActivity {
    private final static String TAG = NavigationActivity.class.getSimpleName();
    private BlogTOApplication mApplication;
    public TextView mToolBarTitle;
    public Toolbar mToolBar;
    public ActionBarDrawerToggle mToggle;
    //Module Layout
    private DrawerLayout drawer;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MenuAdapter mMenuAdapter;
    /**
     * Created in setupAuthentication; onActivityResult forwards every result to it, so it has to
     * exist before any result arrives.
     */
    CallbackManager mCallBackManager;
    /**
     * Created with the activity on the main thread, so the delayed runnables posted to it run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the drawer closes after a menu item click; logout uses its own
     * 500 ms delay instead.
     */
    private static final int ANIMATION_DELAY_MS = 175;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BlogTOApplication) getApplicationContext();
        setContentView(R.layout.activity_menu);
        // Order matters: setupToolBar must precede setupDrawer, because the drawer toggle takes
        // mToolBar. setupDrawer must precede setupFragmentManager, which uses mMenuAdapter and
        // drawer.
        setupAuthentication();
        setupDefaultFilterParams();
        setupToolBar();
        setupDrawer();
        setupFragmentManager();
        printKeyHash();

        // This will launch a news, when user click on the notification while app is closed
        if (mApplication.fromNotifications) {
            // Only the id kept by the application is known here, so the other two constructor
            // fields are left empty; the detail screen opens on top of this activity.
            News news = new News(mApplication.newsIdNotification, "", "");
            NewsDetailFlowController.launchNewsDetailActivity(this, news);
        }
    }

    /**
     * For each signing certificate of the package "telvalor.blogto", logs the Base64 form of its
     * SHA-1 digest under the tag "KeyHash:". Both exceptions are only logged, so onCreate carries
     * on either way.
     */
    private void printKeyHash() {
       try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "telvalor.blogto",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is used for each signature, so each logged hash covers one
                // certificate only.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", e.toString());
        }
    }

    private void setupDefaultFilterParams() {
        FilterHelper.setDefaultFilterParams(BlogTOApplication.getGlobalPreferences(), this);
    }

    private void setupToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTitle = (TextView) findViewById(R.id.tvToolBarTitle);
        setSupportActionBar(mToolBar); // Sets the Toolbar to act as the ActionBar for this Activity window.
        // The built-in title is hidden because the module name is shown in mToolBarTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Links the drawer to the toolbar's navigation button. The override rebuilds the menu
        // every time the drawer opens, so changes such as login state show up.
        mToggle = new ActionBarDrawerToggle(
                this, drawer, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                refreshAdapter();
            }
        };
        drawer.setDrawerListener(mToggle);
        // Aligns the toolbar indicator with the drawer's current open or closed state.
        mToggle.syncState();

        mRecyclerView = (RecyclerView) findViewById(R.id.rvMenu);
        // Tells the RecyclerView its own size does not change with the adapter's contents, which
        // lets it skip relayouts.
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mMenuAdapter = new MenuAdapter(this, getSupportFragmentManager(), OnMenuItemClickListener);
        mRecyclerView.setAdapter(mMenuAdapter);
    }

    /**
     * Setting up default fragment when opening activity first time
     */
    private void setupFragmentManager() {
        // The NEWS_MENU key serves both as the dispatched module and as a list position in
        // setToolBarTitle. The drawer is then closed so the app starts with it shut.
        mMenuAdapter.dispatchModuleChangeOnClick(MenuListBuilder.NavigationMenuItemKey.NEWS_MENU, null);
        setToolBarTitle(MenuListBuilder.NavigationMenuItemKey.NEWS_MENU);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * The position passed to onItemClick indexes MenuListBuilder's item list. The title changes at
     * once, and the drawer closes 175 ms later. onLogoutClicked closes the drawer after 500 ms,
     * using the drawer field rather than a fresh lookup.
     */
    MenuAdapter.OnItemClickListener OnMenuItemClickListener = new MenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            setToolBarTitle(position);
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }, ANIMATION_DELAY_MS);
        }

        @Override
        public void onLogoutClicked() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }, 500);
        }
    };


    /**
     * Rebuilds the menu list on each call and takes the title at the given position, which must be
     * a valid index. The same title is used as the analytics "content" value.
     */
    private void setToolBarTitle(int position) {
        String module = MenuListBuilder.getMenuItemList(this).get(position).getTitle();
        logActivityLaunchEvent(module);
        mToolBarTitle.setText(module);
    }

    private void setupAuthentication() {
        mCallBackManager = CallbackManager.Factory.create();
        AuthenticationManager.authenticateUser(this, blogTOAuthenticationListener);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when it is already closed does the default
        // behaviour run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        setupMenu(menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @SuppressLint("NewApi")
    private void setupMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Replaces the search icon with a copy of the drawable tinted in toolBarColor.
        searchItem.setIcon(ViewUtils.tintedDrawable(this, R.drawable.ic_search_black_24dp, R.color.toolBarColor));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are skipped here; only the crop request code triggers a menu redraw.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == ImageCropActivity.KEY_RETURN_CROPPED_BASE64_IMAGE_REQUEST_CODE) {
                this.mMenuAdapter.notifyDataSetChanged();
            }
        }
        // Forwarded whatever the request or result code, so the Facebook login flow always
        // receives its result.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls UserServices.updateUser with the flag set to true and redraws the menu on success. A
     * failure is ignored, leaving the menu as it was.
     */
    private void updateUserPhoto() {
        UserServices.UpdateUserAPI listener = new UserServices.UpdateUserAPI() {
            @Override
            public void updateUserAPISuccessListener(User user) {
                mMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void updateUserAPIFailureListener(String errorMessage) {

            }
        };
        UserServices.updateUser(this, listener, true);
    }

    /**
     * On success the menu data is rebuilt; on failure nothing changes.
     */
    AuthenticationManager.BlogTOAuthenticationListener blogTOAuthenticationListener = new AuthenticationManager.BlogTOAuthenticationListener() {
        @Override
        public void authenticationSuccess() {
            refreshAdapter();
        }

        @Override
        public void authenticationFailure() {

        }
    };

    private void refreshAdapter() {
        // setData reloads the items before notifyDataSetChanged rebinds the rows; in the other
        // order the old items would be redrawn.
        mMenuAdapter.setData();
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Sends three pairs in a fixed order: platform "Android", userIsLoggedIn, and content set to
     * the module title. For example, a logged-in user picking a module titled "News" gives
     * ("platform","Android"), ("userIsLoggedIn","true"), ("content","News").
     */
    private void logActivityLaunchEvent (String content) {
        Pair keyValuePlatform = new Pair<String, String>("platform", "Android");
        // String concatenation turns the boolean into the text "true" or "false".
        Pair keyValueLoggedIn = new Pair<String, String>("userIsLoggedIn", "" + LocalStore.userExists());
        Pair keyValue = new Pair<String, String>("content", content);
        ArrayList<Pair<String,String>> keyValuePairs = new ArrayList<Pair<String, String>>();
        keyValuePairs.add(keyValuePlatform);
        keyValuePairs.add(keyValueLoggedIn);
        keyValuePairs.add(keyValue);
        FirebaseEventTrackerHelper.logEvent(keyValuePairs);
    }
}
