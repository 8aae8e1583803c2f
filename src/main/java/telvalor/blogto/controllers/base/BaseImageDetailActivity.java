/*
 * Provides a fixed detail screen for subclasses: a toolbar with a tinted back arrow, an observable
 * RecyclerView with a vertical LinearLayoutManager, and a header image with a title. onCreate
 * builds these in order, then logs a launch event carrying the concrete class name. Subclasses
 * fill the screen through setTitle, setMainImage and the getters, and attach their own adapter to
 * getRecyclerView. They also decide when to call setAsRecentlyViewed, which the base never calls
 * itself. The activity registers itself for scroll callbacks, whose handlers here do nothing.
 */
package telvalor.blogto.controllers.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import telvalor.blogto.R;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.FirebaseEventTrackerHelper;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;

/**
 * Abstract detail activity class which enables
 * properties we want all activities to share:
 * - Observable Recycler View functionality (Behaviour)
 * - Observable Scrollview Layout (Layout)
 *
 */
public abstract class BaseImageDetailActivity extends AppCompatActivity implements ObservableScrollViewCallbacks{

    // Declaring Your View and Variables
    private ObservableRecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Drawable upArrow;
    private ImageView mImage;
    private RelativeLayout mImageHolder;

    private TextView mTitle;
    private TextView mToolBarTitle;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BaseActivity, the layout is fixed, so activity_detail must contain every id that
        // setupUI looks up.
        setContentView(R.layout.activity_detail);
        setupUI();
        logActivityLaunchEvent();
    }

    private void setupUI() {
        setupToolBarUI();
        setupRecyclerViewUI();
        setupMainImageTitleUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every subclass gets the places_menu items, and the superclass result decides whether the
        // menu is shown.
        this.getMenuInflater().inflate(R.menu.places_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolBarUI() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBarTitle = (TextView) findViewById(R.id.tvToolBarTitle);
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(mToolBar);
        // The built-in title is hidden, and the back arrow is tinted with the toolbar colour
        // before it becomes the up indicator.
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
    }

    private void setupRecyclerViewUI() {
        mRecyclerView = (ObservableRecyclerView) findViewById(R.id.scrollView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Fixed size tells the RecyclerView that its own size does not change with adapter
        // content, so adapter updates need not relayout the view itself.
        mRecyclerView.setHasFixedSize(true);
        // This activity receives the scroll callbacks, whose handlers are declared below.
        mRecyclerView.setScrollViewCallbacks(this);
    }

    private void setupMainImageTitleUI() {
        mImageHolder = (RelativeLayout) findViewById(R.id.rlImageHolder);
        mImage = (ImageView) findViewById(R.id.ivMain);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        // The header image takes its layout parameters from ViewUtils instead of the layout XML.
        mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams(this));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * For String arguments, this overload is chosen over Activity.setTitle(CharSequence). It
     * writes the same text to the toolbar title and to the header title, and unlike BaseActivity
     * it has no null check, so both views must exist.
     */
    protected void setTitle(String title) {
        mToolBarTitle.setText(title);
        mTitle.setText(title);
    }

    protected void setMainImage(String url) {
        // A null or empty URL leaves the image untouched, so whatever the layout shows stays
        // visible.
        if(url != null && !url.isEmpty()) {
            ViewUtils.loadImage(this, url, getMainImageView());
        }
    }

    public ObservableRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public ImageView getMainImageView() {
        return mImage;
    }

    public TextView getMainTextView() {
        return mTitle;
    }

    protected abstract void setAsRecentlyViewed();


    private void logActivityLaunchEvent() {
        Pair<String, String> keyValuePlatform = new Pair<String, String>("platform", "Android");
        Pair<String, String> keyValueLoggedIn = new Pair<String, String>("userIsLoggedIn", "" + LocalStore.userExists());
        // Same three pairs as the BaseActivity launch event; the third value is the runtime
        // subclass name.
        Pair<String, String> keyValue = new Pair<String, String>("Android", this.getClass().getSimpleName());
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(keyValuePlatform);
        params.add(keyValueLoggedIn);
        params.add(keyValue);

        FirebaseEventTrackerHelper.logEvent(params);
    }
}
