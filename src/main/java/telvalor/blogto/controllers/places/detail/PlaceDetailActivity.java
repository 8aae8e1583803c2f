/*
 * Shows the details of a place that arrives as a Parcelable in the launching intent, filling a
 * RecyclerView adapter from PlaceDetailViewDataFactory callbacks. onCreate reads the place,
 * creates the adapter with its image URL, starts the fetch and registers a local broadcast
 * receiver. The receiver, permission results and the "more" menu item are all passed on to a
 * PlaceUserActionDialog. A full data answer replaces the adapter data and hides the main image and
 * text, while rating and comment answers redraw single rows. A photo taken with the camera is
 * passed to PhotoUploadActivity for upload.
 */
package telvalor.blogto.controllers.places.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseImageDetailActivity;
import telvalor.blogto.controllers.places.dialog.PlaceUserActionDialog;
import telvalor.blogto.controllers.places.photos.CameraHelper;
import telvalor.blogto.controllers.places.photos.PhotoUploadActivity;
import telvalor.blogto.controllers.search.DefaultSearchResults;
import telvalor.blogto.controllers.search.SearchViewModel;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.Place;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailActivity extends BaseImageDetailActivity
{
    private static final String TAG = PlaceDetailActivity.class.getSimpleName();

    private boolean mShowEvents;
    /**
     * Intent extra keys; the launching intent must carry a Place under PLACE_OBJECT, otherwise
     * setupMainObject fails with a NullPointerException.
     */
    public static String PLACE_OBJECT = "object";
    public static String PLACE_SHOW_EVENTS = "showEvents";

    // Used for Activity results on camera uploading
    private static String SOURCE_DATA = "sourceData";
    private static String SOURCE_TYPE = "sourceType";
    private static String SOURCE_TYPE_CAMERA = "camera";

    private PlaceDetailAdapter mAdapter;
    /**
     * Stays null when the place has no image URL, and is then passed on as null to setMainImage
     * and the adapter.
     */
    private String imageURL;

    private Menu mMenu;
    private Place mPlace;

    private List<PlaceDetailViewModel> list = new ArrayList<PlaceDetailViewModel>();
    PlaceUserActionDialog mUserActionDialog;
    /**
     * Receives "kFBAuthentication" broadcasts and passes their ActionId, 0 when absent, to the
     * dialog on the UI thread.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int actionId = intent.getIntExtra("ActionId", 0);
                    mUserActionDialog.onAuthenticationResultsReceived(actionId, getSupportFragmentManager());
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because the broadcast receiver, permission results and data callbacks all
        // call into it.
        mUserActionDialog = new PlaceUserActionDialog(getSupportFragmentManager());

        // Must run before the adapter is created, since the adapter takes imageURL, and before
        // fetchData, which uses mPlace and mShowEvents.
        setupMainObject();
        setupRecyclerViewAdapter();
        fetchData();
        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("kFBAuthentication"));
    }

    private void setupMainObject()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mPlace = bundle.getParcelable(PLACE_OBJECT);
        mShowEvents = bundle.getBoolean(PLACE_SHOW_EVENTS);
        if (mPlace.getImageUrl() != null)
        {
            imageURL = ViewUtils.getImageURLWithDimen(mPlace.getImageUrl(), this);
        }

        setTitle(mPlace.getName());
        setMainImage(imageURL);
        CurrentPlace.setCurrentPlace(mPlace);
    }

    @Override
    protected void setAsRecentlyViewed() {
        SearchViewModel recentlyViewed = new SearchViewModel(mPlace.getName(), mPlace.getAddress(), mPlace.getId(), 0, 0);
        DefaultSearchResults.addRecentlyViewed(recentlyViewed);
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
        mUserActionDialog.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PlaceUserActionDialog.CAMERA_ALBUM_PERMISSION)
        {
            // An empty result array, as when the request is interrupted, is treated as denied;
            // only the first permission is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                mUserActionDialog.onRequestPermissionsGranted();
            } else
            {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_LONG).show();
            }
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The photo's URI is read back from CameraHelper rather than from the returned intent's
        // data.
        if (requestCode == CameraHelper.REQUEST_TAKE_PHOTO)
        {
            if (resultCode == RESULT_OK)
            {
                ArrayList<Uri> mShareImages = new ArrayList<>();
                Uri uri = CameraHelper.getCameraImageUri(this);
                mShareImages.add(uri);
                Intent intent = new Intent(this, PhotoUploadActivity.class);
                intent.putParcelableArrayListExtra(SOURCE_DATA, mShareImages);
                intent.putExtra(SOURCE_TYPE, SOURCE_TYPE_CAMERA);
                startActivity(intent);
            }
        }
    }

    private void setupRecyclerViewAdapter()
    {
        // The adapter starts over the empty list, and fetchData later supplies its rows through
        // setData.
        mAdapter = new PlaceDetailAdapter(this, list, imageURL);
        getRecyclerView().setAdapter(mAdapter);
    }

    private void fetchData()
    {
        PlaceDetailViewDataFactory.initiateDataProvider(this, mPlace,  new PlaceDetailViewDataFactory.OnPlaceDetailDataBuilderListener() {
            @Override
            public void onFetchPlaceDetailDataSuccess(Place place, List<PlaceDetailViewModel> modelList) {

                // The fetched place replaces the one from the intent, both here and in
                // CurrentPlace, so later menu actions use the updated data.
                mPlace = place;
                CurrentPlace.setCurrentPlace(mPlace);
                mUserActionDialog.onSetupMenu(PlaceDetailActivity.this, mPlace);
                mAdapter.setData(modelList, ViewUtils.getImageURLWithDimen(mPlace.getImageUrl(), PlaceDetailActivity.this));
                mAdapter.notifyDataSetChanged();
                getMainImageView().setVisibility(View.GONE);
                getMainTextView().setVisibility(View.GONE);
                setAsRecentlyViewed();
            }

            @Override
            public void onFetchPlaceDetailRatingDataSuccess(Place place, List<PlaceDetailViewModel> modelList) {

                mPlace = place;
                mAdapter.setData(modelList, ViewUtils.getImageURLWithDimen(mPlace.getImageUrl(), PlaceDetailActivity.this));
                // Only the row at position 1 is redrawn, not the whole list.
                mAdapter.notifyItemChanged(1);
            }

            @Override
            public void onFetchPlaceDetailCommentSuccess(Place place, List<PlaceDetailViewModel> modelList) {

                mPlace = place;
                mAdapter.setData(modelList, ViewUtils.getImageURLWithDimen(mPlace.getImageUrl(), PlaceDetailActivity.this));
                // Only the row at position 3 is redrawn.
                mAdapter.notifyItemChanged(3);
            }

            @Override
            public void onFetchDataFailure(String error) {

            }
        }, mShowEvents);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isActive;

        if (item.getItemId() == R.id.action_more)
        {
            // The dialog is set up again with the current place before it is shown, because mPlace
            // may have been replaced by a later answer.
            mUserActionDialog.onSetupMenu(PlaceDetailActivity.this, mPlace);
            mUserActionDialog.onOptionItemClicked(this);
            mUserActionDialog.showMainDialog();
            isActive = true;
        } else
        {
            isActive = super.onOptionsItemSelected(item);
        }

        return isActive;
    }

}
