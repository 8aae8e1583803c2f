/*
 * Lets the user pick one place location for the places filter: a neighbourhood or subway stop from
 * a tabbed list, an address from a search box, or the current position. The filter is read from
 * LocalStore on create. Each pick clears the other location kinds on the shared PlaceLocation,
 * stores the filter back and closes the activity. Neighbourhoods are fetched first and subways
 * only after they arrive, and the pager's selected page decides which of the two lists the single
 * RecyclerView shows. Address suggestions come from a Places autocomplete HTTP request run inside
 * the dropdown adapter's Filter, and a chosen suggestion is geocoded into latitude and longitude.
 */
package telvalor.blogto.controllers.places.filters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.Neighbourhood;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.models.Subway;
import telvalor.blogto.services.PlacesFilterListService;
import telvalor.blogto.services.ServerOverride;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.GetCurrentLocation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesLocationFilterActivity extends BaseActivity {

    private static final String TAG = PlacesLocationFilterActivity.class.getSimpleName();

    RelativeLayout mNearbyView;
    RadioButton mNearbyCheckbox;
    AutoCompleteTextView mAddressTextView;
    ImageView mAddressClearButton;

    private static final String LOG_TAG = "Places";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String PLACES_DETAIL = "/details";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_API_KEY"; //******* Add API Key here *******

    private static int NO_MENU = 0;
    /**
     * NO_SELECTION marks no subway stop. ALL_SELECTED is position 0, stored as the neighbourhood
     * position whenever a non-neighbourhood location is chosen.
     */
    private static int NO_SELECTION = -1;
    private static int ALL_SELECTED = 0;

    /**
     * Written by autocomplete on each lookup and returned from it; null after any network failure.
     */
    private ArrayList addressResultList;
    PlacesFilter mPlacesParams;
    PlaceLocation mLocationParams;
    private ViewPagerAdapterTitled mPagerAdapter;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private FilterLocationAdapter mAdapter;

    /**
     * Both start empty so the adapter has a list before the network results arrive; the fields are
     * later replaced by the fetched lists rather than filled.
     */
    private List<Neighbourhood> neighbourhoodList = new ArrayList();
    private List<Subway> subwayList = new ArrayList();

    /**
     * These values double as ViewPager page indexes: page 0 shows neighbourhoods, page 1 shows
     * subways, and FILTER_SIZE is the page count.
     */
    public class LocationFilterTypes {
        public static final int FILTER_SIZE = 2;
        public static final int NEIGHBOURHOOD_FILTER = 0;
        public static final int SUBWAY_FILTER = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set before the setup calls below, which read mLocationParams.
        mPlacesParams = LocalStore.getFilters();
        mLocationParams = mPlacesParams.getPlaceLocation();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //Don't show keyboard unless user selects a text field to show it.

        setupNearby();
        setupViewPager();
        setupRecyclerView();
        addressSearchSetup();
        // The recycler view and adapter must exist before this call, because its success callback
        // calls setData on mAdapter.
        getNeighbourhoodFilterList();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_location_filter;
    }

    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    private void setupNearby() {
        mNearbyView = (RelativeLayout) findViewById(R.id.vNearbySelector);
        mNearbyCheckbox = (RadioButton) findViewById(R.id.rbNearby);
        // The radio still mirrors the stored nearby flag, although it is hidden right after.
        mNearbyCheckbox.setChecked(mLocationParams.isNearbySelected());
        mNearbyCheckbox.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        mPager = (ViewPager) findViewById(R.id.pager);
        setupPagerAdapter(mPager);

        mTabLayout = (TabLayout)findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per pager page, and formatTabLayout then gives those
        // tabs custom views, so the two calls must stay in this order.
        mTabLayout.setupWithViewPager(mPager);
        formatTabLayout();
    }

    private void formatTabLayout() {
        for (int i=0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // getTabView builds a fresh view whose text repeats the page title for position i.
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }
    }

    private void setupPagerAdapter(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapterTitled(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index is passed straight through as a LocationFilterTypes value, so
                // swiping to page 1 loads subwayList into the adapter.
                setData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the current list object; when the list fields are reassigned later, the
        // new lists reach it only through setData.
        mAdapter = new FilterLocationAdapter(neighbourhoodList, onItemClickListener, mLocationParams);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getNeighbourhoodFilterList() {
        PlacesFilterListService.getPlacesFilterLists(this, new PlacesFilterListService.PlacesFilterAPI() {
            @Override
            public void requestSuccessResponse(List<?> array) {
                // The subway request starts only once neighbourhoods succeed; on an error neither
                // callback does anything, so both lists stay empty.
                getSubwayFilterList();
                neighbourhoodList = (List<Neighbourhood>)array;
                setData(LocationFilterTypes.NEIGHBOURHOOD_FILTER);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        }, PlacesFilterListService.FilterType.NEIGHBOURHOODS);
    }

    private void getSubwayFilterList() {
        PlacesFilterListService.getPlacesFilterLists(this, new PlacesFilterListService.PlacesFilterAPI() {
            @Override
            public void requestSuccessResponse(List<?> array) {
                // The list is only stored here; the adapter receives it when the subway page is
                // next selected and setData runs.
                subwayList = (List<Subway>)array;
            }

            @Override
            public void requestErrorResponse(String errorResponse) {
            }
        }, PlacesFilterListService.FilterType.SUBWAYS);
    }

    FilterLocationAdapter.OnItemClickListener onItemClickListener = new FilterLocationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object object) {
            // Anything that is not a Neighbourhood is cast to Subway. Each branch clears the other
            // location kinds so exactly one is set: a neighbourhood click sets the subway position
            // to NO_SELECTION (-1), and a subway click sets the neighbourhood position to
            // ALL_SELECTED (0).
            if (object instanceof Neighbourhood) {
                mLocationParams.setNeighbourhood((Neighbourhood)object);
                mLocationParams.setNeighbourhoodSelectedPosition(position);
                mLocationParams.setSubwayStopSelectedPosition(NO_SELECTION);
                mLocationParams.setSubway(null);
                mLocationParams.setAddress(null);
                mLocationParams.setNearbySelected(false);
                setSelectedLocationParams();
            } else {
                mLocationParams.setSubway((Subway) object);
                mLocationParams.setSubwayStopSelectedPosition(position);
                mLocationParams.setNeighbourhoodSelectedPosition(ALL_SELECTED);
                mLocationParams.setNeighbourhood(null);
                mLocationParams.setAddress(null);
                mLocationParams.setNearbySelected(false);
                setSelectedLocationParams();
            }

        }
    };

    /**
     * Hands the adapter the list for the given page and always notifies, so an unknown type just
     * redraws the current data.
     */
    private void setData(int currentFilterType) {
        switch (currentFilterType) {
            case LocationFilterTypes.NEIGHBOURHOOD_FILTER:
                mAdapter.setData(neighbourhoodList);
                break;
            case LocationFilterTypes.SUBWAY_FILTER:
                mAdapter.setData(subwayList);
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
        mRecyclerView.invalidate();
    }

    public void markNearby(View view) {
        // Clears every other location kind the same way the list clicks do, then marks nearby and
        // copies in the current coordinates.
        mLocationParams.setNeighbourhoodSelectedPosition(ALL_SELECTED);
        mLocationParams.setNeighbourhood(null);
        mLocationParams.setSubwayStopSelectedPosition(NO_SELECTION);
        mLocationParams.setSubway(null);
        mLocationParams.setAddress(null);
        mLocationParams.setNearbySelected(true);
        // GetCurrentLocation.location is called once per coordinate and each value is cast to
        // String, so latitude and longitude come from two separate calls.
        mLocationParams.setLatParam((String) GetCurrentLocation.location(this).get(GetCurrentLocation.LATITUDE));
        mLocationParams.setLongParam((String) GetCurrentLocation.location(this).get(GetCurrentLocation.LONGITUDE));
        setSelectedLocationParams();
    }

    private void setSelectedLocationParams() {
        // Every selection path ends here: the edited location goes back into the filter, the
        // filter is stored and the activity closes, so there is no separate confirm step.
        mPlacesParams.setPlaceLocation(mLocationParams);
        LocalStore.setFilters(mPlacesParams);
        finish();
    }

    public class ViewPagerAdapterTitled extends FragmentPagerAdapter {

        public ViewPagerAdapterTitled(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages get the same fragment type, and the position is not passed to it.
            return FilterLocationFragment.newInstance();
        }

        @Override
        public int getCount() {
            return LocationFilterTypes.FILTER_SIZE;
        }

        @Override
        public String getPageTitle(int position) {
            // Position 0 gets the neighbourhood title and every other position gets the subway
            // title.
            return position == LocationFilterTypes.NEIGHBOURHOOD_FILTER ? getString(R.string.filter_neighbourhood_plural_title) : getString(R.string.filter_subway_plural_title);
        }

        public View getTabView(int position) {
            // Inflated with no parent because the tab attaches it through setCustomView.
            View tab = LayoutInflater.from(PlacesLocationFilterActivity.this).inflate(R.layout.tab_indicator, null);
            TextView tv = (TextView) tab.findViewById(R.id.tabTitle);
            tv.setText(position == LocationFilterTypes.NEIGHBOURHOOD_FILTER ? getString(R.string.filter_neighbourhood_plural_title) : getString(R.string.filter_subway_plural_title));
            return tab;
        }
    }

    /*
     * Auto Complete Location Methods
     */

    private void addressSearchSetup() {
        mAddressTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddress);
        mAddressClearButton = (ImageView) findViewById(R.id.fabAddressClear);
        // Called during setup to start with empty text, a hidden clear button and no keyboard.
        cancelSearchSetup(mAddressClearButton);
        mAddressClearButton.setVisibility(View.INVISIBLE);

        // The adapter's Filter calls this activity's autocomplete for each text change it filters.
        mAddressTextView.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.view_address_list_item));
        mAddressTextView.setOnItemClickListener(onAddressClickListener);
    }

    public void cancelSearchSetup(View view) {
        hideSoftKeyboard();
        mAddressClearButton.setVisibility(View.INVISIBLE);
        mAddressTextView.setText("");
    }

    private void hideSoftKeyboard() {
        // The window token comes from the focused view, so the call is skipped when nothing has
        // focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called from performFiltering, which Filter runs on a worker thread, so the blocking HTTP
     * read stays off the main thread. Returns a list of prediction JSON strings, or null when the
     * URL or the connection fails.
     */
    public ArrayList autocomplete(String input) {
        // Reset first so every failure path below returns null rather than the previous lookup's
        // list.
        addressResultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The query is URL-encoded, so typing king st sends input=king+st; the components
            // parameter limits results to country code ca.
            String fetchInput = "&input=" + URLEncoder.encode(input, "utf8");
            // The fully built URL goes through ServerOverride.rewrite before it is opened.
            URL url = new URL(ServerOverride.rewrite(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY + "&components=country:ca" + fetchInput));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // Chunks of up to 1024 chars are appended until read returns -1 at the end of the
            // stream.
            char[] buff = new char[1024];

            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            return addressResultList;
        } catch (IOException e) {
            return addressResultList;
        } finally {
            // The connection is released on every path; the whole body is already in jsonResults
            // before parsing starts.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONArray predsJsonArray = new JSONObject(jsonResults.toString()).getJSONArray("predictions");

            // Store each prediction as a JSON string
            addressResultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String resultString = predsJsonArray.getJSONObject(i).toString();
                addressResultList.add(resultString);
            }

        } catch (JSONException e) {
            // A failure partway through the loop still returns the entries added before it.
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return addressResultList;
    }

    public void checkInput() {
        // Called after each filter pass, so the clear button shows whenever the box holds text.
        if (mAddressTextView.getText().length() > 0) {
            mAddressClearButton.setVisibility(View.VISIBLE);
        } else {
            mAddressClearButton.setVisibility(View.INVISIBLE);
        }
    }

    AdapterView.OnItemClickListener onAddressClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // The clicked position indexes the list the dropdown shows, which a newer lookup
                // still running does not touch.
                JSONObject obj = new JSONObject(((GooglePlacesAutocompleteAdapter) mAddressTextView.getAdapter())
                        .resultList.get(position).toString());

                Log.v(TAG, obj.toString());

                //This will give you the points(latitude,longitude) of the location as location parameter.
                Geocoder geocoder = new Geocoder(PlacesLocationFilterActivity.this);
                List<Address> addresslist = null;
                try {
                    // Only the first geocoder match is requested and used; with no match, the
                    // previous latitude and longitude stay in place.
                    addresslist = geocoder.getFromLocationName(obj.getString("description"), 1);
                    if(addresslist != null && addresslist.size() > 0){
                        double lat = addresslist.get(0).getLatitude();
                        double lng = addresslist.get(0).getLongitude();

                        mLocationParams.setLatParam(String.valueOf(lat));
                        mLocationParams.setLongParam(String.valueOf(lng));
                    }
                } catch (IOException e) {
                    // A geocoder I/O error is only printed, and the address is still stored below.
                    e.printStackTrace();
                }

                // main_text from structured_formatting becomes the stored address. If either key
                // is missing, the JSONException below skips the save and the activity stays open.
                JSONObject addressObj = obj.getJSONObject("structured_formatting");
                mLocationParams.setNeighbourhoodSelectedPosition(ALL_SELECTED);
                mLocationParams.setNeighbourhood(null);
                mLocationParams.setSubwayStopSelectedPosition(NO_SELECTION);
                mLocationParams.setSubway(null);
                mLocationParams.setNearbySelected(false);
                mLocationParams.setAddress(addressObj.getString("main_text"));
                setSelectedLocationParams();

            } catch (JSONException e) {
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            }
        }
    };

    public class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * Holds the prediction JSON strings from the latest published lookup; ArrayAdapter's own
         * item list is not filled here, so getCount and getItem read only this field.
         */
        private ArrayList resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Zero before the first lookup, while resultList is still null.
            return resultList != null ? resultList.size() : 0;
        }

        @Override
        public String getItem(int index) {
            try {
                JSONObject obj = new JSONObject(resultList.get(index).toString());
                // The dropdown row shows each prediction's description field.
                return obj.getString("description");
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            }
            // Null when the stored string is not valid JSON or has no description.
            return null;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on every call; its results reach resultList only in
            // publishResults.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves count at 0, and a failed lookup that returns a null
                    // list does the same.
                    if (constraint != null) {
                        ArrayList list = autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        if (list != null) {
                            filterResults.values = list;
                            filterResults.count = list.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list is swapped here, on the main thread that reads it.
                    if (constraint != null) {
                        // With a null constraint the previous results are kept; results.values is
                        // null after a failed lookup, which getCount treats as empty.
                        resultList = (ArrayList) results.values;
                    }
                    checkInput();
                    // A non-empty result redraws the dropdown; zero results invalidate the data
                    // set instead.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }


}
