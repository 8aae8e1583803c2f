package telvalor.blogto.controllers.places.filters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvalor.blogto.R;

/**
 * A page of PlacesLocationFilterActivity's tabs. It holds no data: the activity's own list shows
 * the neighbourhoods or subway stops of the selected tab.
 */
public class FilterLocationFragment extends Fragment {

    public static FilterLocationFragment newInstance() {
        return new FilterLocationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_location_page, container, false);
    }
}
