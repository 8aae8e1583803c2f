/*
 * Shows a place's user photos in a two-column grid and, when a thumbnail is tapped, swaps the grid
 * for a full-screen pager that opens at that photo. onCreate reads the place from the launching
 * intent and builds both views. Each onResume fetches the photos through UserPhotoService, and the
 * success callback updates the title, count and upload button, feeds the grid adapter and then
 * attaches the pager adapter. The pager reads mList, the same list handed to the grid adapter. The
 * upload button and the menu action both run one workflow: with camera permission granted it
 * offers camera or gallery, otherwise it requests permissions, and a finished camera capture is
 * forwarded to PhotoUploadActivity.
 */
package telvalor.blogto.controllers.places.photos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.controllers.places.dialog.PlaceUserActionDialog;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.services.UserPhotoService;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

import java.util.ArrayList;
import java.util.List;

public class PlacesPhotoGridActivity extends BaseActivity {

    private static final String TAG = PlacesPhotoGridActivity.class.getSimpleName();
    /**
     * Intent extra key under which the launching screen passes the Place that onCreate reads.
     */
    private static String OBJECT = "object";
    /**
     * Extra keys for the intent sent to PhotoUploadActivity after a camera capture.
     */
    private static String SOURCE_DATA = "sourceData";
    private static String SOURCE_TYPE = "sourceType";
    private static String SOURCE_TYPE_CAMERA = "camera";
    /**
     * Column count handed to the GridLayoutManager in setupGrid.
     */
    private static int NUM_OF_COLUMNS = 2;

    private Place mPlace;
    private RecyclerView mRecyclerView;
    private PlacesPhotoAdapter mAdapter;
    /**
     * The grid adapter and the pager adapter both read this list, so its size is both the
     * thumbnail count and the page count.
     */
    private List<UserPhoto> mList = new ArrayList<>();
    /**
     * mGridHolder and mPagerHolder are swapped by the thumbnail listener and toggleSlideshow, so
     * only one is visible at a time.
     */
    private LinearLayout mGridHolder;

    // Slide show
    private LinearLayout mPagerHolder;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ImageView mClose;

    // Grid Views
    private CheckmarkButton mUploadPhotosButton;
    private TextView mGridTitle;
    private TextView mGridCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // The intent must carry extras holding the Place, because fetchData and the title click
        // both use mPlace.
        mPlace = i.getExtras().getParcelable(OBJECT);

        // The thumbnail listener uses mPagerHolder and mPager from setupSlideShow, but it only
        // runs on a click, after both setup calls have finished.
        setupGrid();
        setupSlideShow();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the photos when the user comes back from the upload or
        // detail screens.
        fetchData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_places_photo_grid;
    }

    @Override
    protected int getOptionsMenu() {
        return 0;
    }

    ///////////////////////////////////////
    /// GRID
    //////////////////////////////////////

    private void setupGrid() {

        mGridHolder = (LinearLayout) findViewById(R.id.llGridHolder);

        mGridTitle = (TextView) findViewById(R.id.tvGridTitle);
        // Tapping the title opens the detail screen for this activity's place.
        mGridTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaceDetailFlowController.launchPlaceDetailActivity(PlacesPhotoGridActivity.this, mPlace, false);
            }
        });
        mGridCount = (TextView) findViewById(R.id.tvGridCount);


        // This button is shown only when a fetch returns zero photos, and it starts the same flow
        // as the menu action.
        mUploadPhotosButton = (CheckmarkButton) findViewById(R.id.btnUploadPhoto);
        mUploadPhotosButton.setOnItemClickListener(new CheckmarkButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                uploadPhotoWorkflow();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, NUM_OF_COLUMNS);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The listener field is set by its initializer when the activity is constructed, so it is
        // already non-null when setupGrid runs in onCreate.
        mAdapter = new PlacesPhotoAdapter(this, mList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Launches the photo slider view.
     */
    PlacesPhotoAdapter.ThumbnailViewHolder.OnThumbnailClickListener listener = new PlacesPhotoAdapter.ThumbnailViewHolder.OnThumbnailClickListener() {
        @Override
        public void onItemClicked(int position) {

            // The grid is made INVISIBLE rather than GONE, so it keeps its layout space while the
            // pager covers it.
            mGridHolder.setVisibility(View.INVISIBLE);
            mPagerHolder.setVisibility(View.VISIBLE);
            // Grid positions and pager positions index the same list, so the pager jumps straight
            // to the tapped photo with no scroll animation.
            mPager.setCurrentItem(position, false);

        }
    };

    ///////////////////////////////////////
    /// SLIDE SHOW
    //////////////////////////////////////

    private void setupSlideShow() {
        mPagerHolder = (LinearLayout) findViewById(R.id.slideShowHolder);
        mClose = (ImageView) findViewById(R.id.ivCloseSlideShow);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is built here but only attached in the fetch success callback, once photos
        // have arrived.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    }

    /**
     * Reverses the thumbnail listener's swap, hiding the slideshow and showing the grid again.
     */
    public void toggleSlideshow(View v) {
        mPagerHolder.setVisibility(View.INVISIBLE);
        mGridHolder.setVisibility(View.VISIBLE);
    }

    ///////////////////////////////////////
    /// HELPERS
    //////////////////////////////////////

    private void fetchData() {

        // The place id is sent to the service as a string.
        UserPhotoService.getPhotos(this, String.valueOf(mPlace.getId()), new UserPhotoService.GetPhotosAPI() {
            @Override
            public void requestListSuccessResponse(@NonNull List<UserPhoto> data) {

                int photoCount = data.size();
                String title;

                // With zero photos the upload button replaces the count, and the title invites the
                // user to add photos.
                if (photoCount == 0) {
                    mUploadPhotosButton.setVisibility(View.VISIBLE);
                    mGridCount.setVisibility(View.GONE);

                    // No photos
                    title = "<font color='#000'>Add photos for </font>"
                            + CurrentPlace.getCurrentPlace().getName();
                } else {
                    mUploadPhotosButton.setVisibility(View.GONE);
                    mGridCount.setVisibility(View.VISIBLE);

                    title = "<font color='#000'>Photos of </font>"
                            + CurrentPlace.getCurrentPlace().getName();

                    // One photo reads "1 Photo"; three read "3 Photos".
                    mGridCount.setText(data.size() == 1 ? data.size() + " Photo" : data.size() + " Photos");
                }

                mGridTitle.setText(Html.fromHtml(title));
                mAdapter.addData(data);
                mAdapter.notifyDataSetChanged();

                // Setting the adapter again makes the pager read getCount from mList as it stands
                // after this update.
                mPager.setAdapter(mPagerAdapter);

            }

            // Failures change nothing on screen.
            @Override
            public void requestErrorResponse(@NonNull String message) {
            }
        });
    }

    ///////////////////////////////////////
    /// MENU ITEMS
    //////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The action_more item starts the same upload flow as the empty-grid button.
        if (item.getItemId() == R.id.action_more) {

            uploadPhotoWorkflow();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        // Only the request made by uploadPhotoWorkflow is handled here, and only the first result,
        // the camera permission, decides whether the denial toast is shown.
        if (requestCode == PlaceUserActionDialog.CAMERA_ALBUM_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any other request code goes to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the camera capture
        if (requestCode == CameraHelper.REQUEST_TAKE_PHOTO) {

            if (resultCode == RESULT_OK) {
                ArrayList<Uri> mShareImages = new ArrayList<>();

                // The captured image's URI comes from CameraHelper, not from the returned intent.
                Uri uri = CameraHelper.getCameraImageUri(this);
                mShareImages.add(uri);

                // Send to upload screen.
                Intent i = new Intent(this, PhotoUploadActivity.class);
                // The upload screen gets a list holding the single captured image.
                i.putParcelableArrayListExtra(SOURCE_DATA, mShareImages);
                // Tags the upload source with the value of SOURCE_TYPE_CAMERA, which is "camera".
                i.putExtra(SOURCE_TYPE, SOURCE_TYPE_CAMERA);
                startActivity(i);
            }
        }
    }


    ///////////////////////////////////////
    /// Photo Upload / Gallery Selection
    //////////////////////////////////////

    private void uploadPhotoWorkflow() {

        // The option order fixes the dialog indexes: 0 is the camera and 1 is the gallery.
        String[] options = new String[]{"Take a photo", "Choose from Gallery"};

        // Only the camera permission is checked here, although three permissions are requested
        // below.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);


        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            new MaterialDialog.Builder(this)
                    .title("Add photos")
                    .titleColorRes(R.color.colorAccent)
                    .items(options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            // Any index other than 0 opens the gallery.
                            if (which == 0) {
                                // Camera
                                CameraHelper.dispatchTakePictureIntent(PlacesPhotoGridActivity.this);
                            } else {
                                // Gallery

                                PhotoGalleryLauncherHelper.launchGalleryWithMostImages(PlacesPhotoGridActivity.this);
                            }
                        }
                    })
                    .show();

        } else {
            // Camera and storage permissions are requested together under one request code, and
            // the result is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PlaceUserActionDialog.CAMERA_ALBUM_PERMISSION);
        }

    }

    /**
     * Screen Slider Pager Adapter that manages the Slideshow
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its photo, the list size and its zero-based position, which the
            // fragment turns into its "N of M" counter.
            return ScreenSlidePageFragment.newInstance(mList.get(position), mList.size(), position);
        }

        @Override
        public int getCount() {
            // The page count follows mList, so it is zero until photos are present in that list.
            return mList.size();
        }
    }
}
