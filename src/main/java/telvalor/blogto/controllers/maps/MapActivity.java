/*
 * Shows a list of places on a Google map, one red pin per entry, and opens a place's detail screen
 * when its info window is tapped. The module type string in the launching intent chooses which of
 * four lists (best-of items, places, favourites, to-dos) is read from the extras, and every later
 * step branches on that same type. When the map is ready, markers are added with their list index
 * as tag and the camera centres on the first entry. The activity is also the info-window adapter
 * and click listener, which read the tag back to find the entry's name and place.
 */
package telvalor.blogto.controllers.maps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.flowcontrollers.MapFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofitem;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserFavourite;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.utilities.customfont.LeagueSpartanTextView;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {

    private Toolbar mToolBar;
    private TextView mToolBarTitle;
    private static float CITY_ZOOM_LEVEL = 10;
    private static float STREETS_ZOOM_LEVEL = 15;
    private GoogleMap mMap;
    /**
     * Must equal one of the four MapFlowController module types, because loading, marker setup,
     * info contents and clicks all compare against them.
     */
    private String mType;
    /**
     * All four lists start empty; only the one matching mType is replaced from the intent extras.
     */
    private List<Bestofitem> mBestOfItemList = new ArrayList<Bestofitem>();
    private List<Place> mPlaceList = new ArrayList<Place>();
    private List<UserFavourite> mFavouriteList = new ArrayList<UserFavourite>();
    private List<UserToDo> mUserToDoList = new ArrayList<UserToDo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getMapAsync, so the list is filled before onMapReady can be called.
        loadDataFromIntent();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bestof_map;
    }

    @Override
    protected int getOptionsMenu() {
        return 0;
    }

    private void loadDataFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getStringExtra returns null when the extra is absent, and mType.equals would then throw;
        // the intent must carry MODULE_TYPE.
        mType = intent.getStringExtra(MapFlowController.MODULE_TYPE);

        // Each branch reads a parcelable list under the same DATA_TYPE key and sets the matching
        // screen title.
        if(mType.equals(MapFlowController.MODULE_TYPE_BESTOF)) {
            mBestOfItemList = bundle.getParcelableArrayList(MapFlowController.DATA_TYPE);
            this.setTitle(getString(R.string.best_of_menu));
        } else if (mType.equals(MapFlowController.MODULE_TYPE_PLACES)) {
            mPlaceList = bundle.getParcelableArrayList(MapFlowController.DATA_TYPE);
            this.setTitle(getString(R.string.place_menu));
        } else if (mType.equals(MapFlowController.MODULE_TYPE_FAVOURITE_PLACES)) {
            mFavouriteList = bundle.getParcelableArrayList(MapFlowController.DATA_TYPE);
            this.setTitle(getString(R.string.favourite_menu));
        } else if (mType.equals(MapFlowController.MODULE_TYPE_TODO_PLACES)) {
            mUserToDoList = bundle.getParcelableArrayList(MapFlowController.DATA_TYPE);
            this.setTitle(getString(R.string.todo_menu));
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker for each item of the current module, centers the camera on the first one
     * and sets the info window listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Expects the chosen list to be non-empty, since get(0) on an empty list throws
        // IndexOutOfBoundsException. Coordinates are strings parsed with Double.valueOf, so a
        // non-numeric value throws NumberFormatException. Favourite and to-do entries wrap their
        // Place, which is reached through getListing.
        mMap = googleMap;
        LatLng latLng = null;

        if (mType.equals(MapFlowController.MODULE_TYPE_BESTOF)) {
            Bestofitem bestofitem = this.mBestOfItemList.get(0);
            latLng = new LatLng(Double.valueOf(bestofitem.getCoordinates().getLatitude()),
                    Double.valueOf(bestofitem.getCoordinates().getLongitude()));
            setupMapWithBestOfMarkers(latLng);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_PLACES)) {
            Place place = this.mPlaceList.get(0);
            latLng = new LatLng(Double.valueOf(place.getCoordinates().getLatitude()),
                    Double.valueOf(place.getCoordinates().getLongitude()));
            setupMapWithPlaceListMarkers(latLng);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_FAVOURITE_PLACES)) {
            UserFavourite userFavourite = this.mFavouriteList.get(0);
            latLng = new LatLng(Double.valueOf(userFavourite.getListing().getCoordinates().getLatitude()),
                    Double.valueOf(userFavourite.getListing().getCoordinates().getLongitude()));
            setupMapWithFavouritePlaces(latLng);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_TODO_PLACES)) {
            UserToDo userToDo = this.mUserToDoList.get(0);
            latLng = new LatLng(Double.valueOf(userToDo.getListing().getCoordinates().getLatitude()),
                    Double.valueOf(userToDo.getListing().getCoordinates().getLongitude()));
            setupMapWithToDoPlaces(latLng);
        }

        // Centres on the first entry at zoom 12. For example, a first entry with latitude "43.6"
        // and longitude "-79.4" puts the camera at (43.6, -79.4).
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        mMap.setOnInfoWindowClickListener(this);
        mMap.setInfoWindowAdapter(this);
    }

    /**
     * Returns the map_pin_red drawable's bitmap unchanged, with no resizing. The resource must
     * decode to a BitmapDrawable, or the cast throws ClassCastException.
     */
    private Bitmap getCustomSizedMarker() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.map_pin_red);
        return bitmapDrawable.getBitmap();
    }

    /**
     * Each marker is tagged with its list index. The third item, for instance, gets tag 2, which
     * onInfoWindowClick and prepareInfoView use to index mBestOfItemList.
     */
    private void setupMapWithBestOfMarkers(LatLng latLng) {
        for(int i = 0; i < mBestOfItemList.size(); i++) {
            Bestofitem bestofitem = this.mBestOfItemList.get(i);
            latLng = new LatLng(Double.valueOf(bestofitem.getCoordinates().getLatitude()),
                    Double.valueOf(bestofitem.getCoordinates().getLongitude()));
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(bestofitem.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(getCustomSizedMarker())));
            marker.setTag(i);
        }
    }

    /**
     * Same pattern as the best-of markers: the tag is the index into mPlaceList.
     */
    private void setupMapWithPlaceListMarkers(LatLng latLng) {
        for(int i = 0; i < this.mPlaceList.size(); i++) {
            Place place = this.mPlaceList.get(i);
            latLng = new LatLng(Double.valueOf(place.getCoordinates().getLatitude()),
                    Double.valueOf(place.getCoordinates().getLongitude()));
            int resourceImage = getResources().getIdentifier("map_pin_red", "drawable", getPackageName());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(place.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(getCustomSizedMarker())));
            marker.setTag(i);
        }
    }

    /**
     * Markers use each favourite's listing Place, and the tag is the index into mFavouriteList.
     */
    private void setupMapWithFavouritePlaces(LatLng latLng) {
        for(int i = 0; i < this.mFavouriteList.size(); i++) {
            Place place = this.mFavouriteList.get(i).getListing();
            latLng = new LatLng(Double.valueOf(place.getCoordinates().getLatitude()),
                    Double.valueOf(place.getCoordinates().getLongitude()));
            int resourceImage = getResources().getIdentifier("map_pin_red", "drawable", getPackageName());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(place.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(getCustomSizedMarker())));
            marker.setTag(i);
        }
    }

    /**
     * Markers use each to-do's listing Place, and the tag is the index into mUserToDoList.
     */
    private void setupMapWithToDoPlaces(LatLng latLng) {
        for(int i = 0; i < this.mUserToDoList.size(); i++) {
            Place place = this.mUserToDoList.get(i).getListing();
            latLng = new LatLng(Double.valueOf(place.getCoordinates().getLatitude()),
                    Double.valueOf(place.getCoordinates().getLongitude()));
            int resourceImage = getResources().getIdentifier("map_pin_red", "drawable", getPackageName());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(place.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(getCustomSizedMarker())));
            marker.setTag(i);
        }
    }

    /** Called when the user clicks a marker. */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Returning false keeps the map's default behaviour: the camera moves to the marker and
        // its info window opens, which calls getInfoContents.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Every marker added here has an Integer tag, so the unboxing cast does not meet null.
        int position = (int) marker.getTag();

        if(mType.equals(MapFlowController.MODULE_TYPE_BESTOF)) {
            // A best-of item is turned into a Place with Place.fromBestOf before the detail screen
            // is launched.
            PlaceDetailFlowController.launchPlaceDetailActivity(this, Place.fromBestOf(mBestOfItemList.get(position)), false);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_PLACES)) {
            PlaceDetailFlowController.launchPlaceDetailActivity(this, mPlaceList.get(position), false);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_FAVOURITE_PLACES)) {
            PlaceDetailFlowController.launchPlaceDetailActivity(this, mFavouriteList.get(position).getListing(), false);
        } else if (mType.equals(MapFlowController.MODULE_TYPE_TODO_PLACES)) {
            PlaceDetailFlowController.launchPlaceDetailActivity(this, mUserToDoList.get(position).getListing(), false);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default window frame and ask getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    /**
     * Builds a vertical LinearLayout holding one black, 15 sp LeagueSpartanTextView. Its text is
     * the name of the entry the marker's tag points to, in the list chosen by mType.
     */
    private View prepareInfoView(Marker marker){
        //prepare InfoView programmatically
        LinearLayout infoView = new LinearLayout(this);
        LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoView.setOrientation(LinearLayout.VERTICAL);
        infoView.setLayoutParams(infoViewParams);
        LeagueSpartanTextView label = new LeagueSpartanTextView(this);
        label.setTextColor(Color.BLACK);
        label.setTextSize(15);
        if (mType.equals(MapFlowController.MODULE_TYPE_BESTOF)) {
            label.setText(mBestOfItemList.get((int) marker.getTag()).getName());
        } else if (mType.equals(MapFlowController.MODULE_TYPE_PLACES)) {
            label.setText(mPlaceList.get((int) marker.getTag()).getName());
        } else if (mType.equals(MapFlowController.MODULE_TYPE_FAVOURITE_PLACES)) {
            label.setText(mFavouriteList.get((int) marker.getTag()).getListing().getName());
        } else if (mType.equals(MapFlowController.MODULE_TYPE_TODO_PLACES)) {
            label.setText(mUserToDoList.get((int) marker.getTag()).getListing().getName());
        }

        infoView.addView(label);

        return infoView;
    }
}
