/*
 * Gives every subclass activity a shared toolbar setup, an options menu with the custom font and a
 * launch analytics event. onCreate inflates the layout chosen by getContentView and looks up the
 * toolbar, its title view and the back arrow. It then installs the toolbar as the action bar, with
 * a tinted up indicator that calls onBackPressed. On Lollipop and later it also sets shared
 * element callbacks, and it finally logs an event naming the concrete activity class. Subclasses
 * supply the layout id and an options menu id, where 0 means no menu.
 */
package telvalor.blogto.controllers.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.FirebaseEventTrackerHelper;
import telvalor.blogto.utilities.LeakFreeSupportSharedElementCallback;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;

/** Abstract activity class which enables
 * properties we want all activities to share:
 * - Custom fonts
 * - Firebase events
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolBar;

    private Drawable upArrow;

    private TextView mToolBarTitle;

    /**
     * Value that getOptionsMenu returns when a subclass has no menu; Android resource ids are
     * non-zero, so 0 cannot clash with a real menu id.
     */
    private static int NO_MENU = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupUI, because findViewById searches the content view.
        // setupUI must also run before setUpToolStatusBar, which uses the toolbar and arrow that
        // setupUI stores.
        setContentView(this.getContentView());
        setupUI();
        setUpToolStatusBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback());
        }
        logActivityLaunchEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapply the toolbar tint to the up arrow.
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.toolBarColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * This will register the views used within the Activity
     */
    private void setupUI() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTitle = (TextView) findViewById(R.id.tvToolBarTitle);
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
    }

    /**
     * This sets up the toolbar with a back button tinted in the toolbar colour.
     */
    private void setUpToolStatusBar() {
        setSupportActionBar(mToolBar);
        // The built-in title is hidden, so the only title text shown comes from the tvToolBarTitle
        // view, set through setTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        upArrow.setColorFilter(getResources().getColor(R.color.toolBarColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ViewUtils.setOverflowIconColor(this, mToolBar, R.color.toolBarColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for a real menu id, and each top-level item then gets the
        // custom font. Returning true shows the menu even when nothing was inflated.
        if (getOptionsMenu() != NO_MENU) {

            this.getMenuInflater().inflate(getOptionsMenu(), menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                ViewUtils.applyFontToMenuItem(this, menuItem);
            }
        }
        return true;
    }


    protected void setTitle(String title) {
        // If the layout lacks tvToolBarTitle, findViewById left the field null and the title is
        // silently ignored.
        if(mToolBarTitle != null){
            mToolBarTitle.setText(title);
        }
    }

    /**
     * Subclasses implement this method to provide id of the layout to be used
     * as the content view.
     *
     * @return id of the layout to be used.
     */
    protected abstract int getContentView () ;

    protected abstract int getOptionsMenu();


    private void logActivityLaunchEvent() {
        Pair<String, String> keyValuePlatform = new Pair<String, String>("platform", "Android");
        // The logged-in flag is sent as the string form of LocalStore.userExists(). The third pair
        // uses the runtime subclass name, so each concrete activity is reported under its own
        // name.
        Pair<String, String> keyValueLoggedIn = new Pair<String, String>("userIsLoggedIn", "" + LocalStore.userExists());
        Pair<String, String> keyValue = new Pair<String, String>("Android", this.getClass().getSimpleName());
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(keyValuePlatform);
        params.add(keyValueLoggedIn);
        params.add(keyValue);

        FirebaseEventTrackerHelper.logEvent(params);
    }
}
