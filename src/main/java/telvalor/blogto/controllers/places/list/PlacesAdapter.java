/*
 * Binds places list rows to a RecyclerView, where each PlaceListViewModel's view type selects a
 * header, a place card or a pagination footer layout. The header builds an HTML title from the
 * filter stored in LocalStore and wires buttons that edit the filter or open the map with the raw
 * places. Place cards show name, sized image, best-of badge and distance, and open the detail
 * screen on tap. mDataset drives positions and count, while mRawData, the plain Place list, drives
 * the empty-state message and the map. The public isPaginating flag is read at bind time to show
 * the footer spinner.
 */
package telvalor.blogto.controllers.places.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.places.filters.PlacesFilterActivity;
import telvalor.blogto.controllers.places.viewholders.PlaceListItemViewHolder;
import telvalor.blogto.flowcontrollers.MapFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.DistanceCalculator;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlaceListViewModel> mDataset;
    private List<Place> mRawData;
    private Context mContext;

    /**
     * The image size is computed once from ViewUtils.imageSize and appended to every image URL.
     */
    private Integer mWidth, mheight;
    public boolean isPaginating;

    public PlacesAdapter(@NonNull Context context, @NonNull List<PlaceListViewModel> myDataset, @NonNull List<Place> rawData, @NonNull boolean isPaginating) {
        this.mContext = context;
        this.mDataset = myDataset;
        this.mRawData = rawData;
        this.isPaginating = isPaginating;
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException here.
        mWidth = ViewUtils.imageSize((Activity) this.mContext, 0).first;
        mheight = ViewUtils.imageSize((Activity) this.mContext, 0).second;
    }

    private void dispatchPlaceDetailIntent(Place place, String imageURL) {

        PlaceDetailFlowController.launchPlaceDetailActivity(mContext, place, false);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than header or item, including LOAD_MORE_VIEW, gets the footer
        // layout.
        if (viewType == PlaceListViewModel.ViewTypes.HEADER_VIEW) {
            View placesHeaderView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_places_list_header, parent, false);
            viewHolder = new HeaderViewHolder(placesHeaderView);
        } else if (viewType == PlaceListViewModel.ViewTypes.PLACE_ITEM_VIEW){
            View placesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_place_list_item, parent, false);
            viewHolder = new PlaceListItemViewHolder(placesView, mContext);
        } else {
            View placesFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
            viewHolder = new FooterViewHolder(placesFooterView);
        }

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Get element from your dataset at this position
        // - replace the contents of the view with that element

        if (viewHolder.getItemViewType() == PlaceListViewModel.ViewTypes.HEADER_VIEW) {

            // Each cast matches the holder class that onCreateViewHolder creates for that view
            // type.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            configureHeaderViewHolder(headerViewHolder);

        } else if (viewHolder.getItemViewType() == PlaceListViewModel.ViewTypes.PLACE_ITEM_VIEW) {

            PlaceListItemViewHolder placesViewHolder = (PlaceListItemViewHolder) viewHolder;
            configurePlacesViewHolder(placesViewHolder, position);

        } else {

            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            // The spinner follows isPaginating only at bind time, so changing the flag shows after
            // the footer row is rebound.
            footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Builds the title in three steps: category text, then location text, then a sentence chosen
     * by the best-of and latest-review flags.
     */
    private void configureHeaderViewHolder(HeaderViewHolder mHolder) {

        String category = "";
        // A sub-category takes precedence over its category and uses its plural sentence name;
        // with neither set, category stays empty.
        if(LocalStore.getFilters().getSubCategory() != null) {
            category = LocalStore.getFilters().getSubCategory().getSentenceNamePlural();
        } else if(LocalStore.getFilters().getCategory() != null){
            category = LocalStore.getFilters().getCategory().getName();
        }

        String neighbourhood = "";
        String subway = "";
        String address = "";

        String location = "";

        // Later checks overwrite earlier ones, so the priority runs address, subway,
        // neighbourhood, nearby. For example, with a neighbourhood and a subway but a null
        // address, location becomes the near string, the subway name and " subway".
        if(LocalStore.getFilters().getPlaceLocation() != null) {

            address =  LocalStore.getFilters().getPlaceLocation().getAddress();
            subway = LocalStore.getFilters().getPlaceLocation().getSubway() != null ? LocalStore.getFilters().getPlaceLocation().getSubway().getName() : "";
            neighbourhood =  LocalStore.getFilters().getPlaceLocation().getNeighbourhood() != null ? LocalStore.getFilters().getPlaceLocation().getNeighbourhood().getSentenceName() : "";

            boolean isNearbySelected = LocalStore.getFilters().getPlaceLocation().isNearbySelected();

            if(isNearbySelected) {

                if(category.isEmpty()) {
                    location = mContext.getString(R.string.places_filter_nearby);
                } else {
                    location = mContext.getString(R.string.places_filter_nearby);
                }

            }

            if(!neighbourhood.isEmpty()){

                location = neighbourhood;

            }

            if(!subway.isEmpty()) {

                location = mContext.getString(R.string.near) + " " + subway + " subway";

            }

            if(address != null){

                location =  mContext.getString(R.string.near) + " " + address;

            }

        }

        String tittleForIsBestOf = "";

        // The best-of sentence includes whichever of category and location are set; the
        // latest-review sentence below ignores location.
        if(LocalStore.getFilters().isShowBestOf()){

            //No category selected
            if(category.isEmpty()){

                if(!location.isEmpty()) {
                    tittleForIsBestOf = "You're currently viewing places " + location + " that have appeared on best of lists.";
                } else {
                    tittleForIsBestOf = "You're currently viewing places that have appeared on best of lists.";
                }
                //Category selected, with or without location
            } else {
                //only cat selected and no location pref
                if(location.isEmpty()){
                    tittleForIsBestOf = "You're currently viewing <b>" + category + "</b> that have appeared on best of lists.";
                } else {
                    tittleForIsBestOf = "You're currently viewing <b>" + category + "</b> " + location + " that have appeared on best of lists.";
                }
            }

        }

        String tittleForIsLatestReviewed = "";

        if(LocalStore.getFilters().isShowLatestReview()) {

            if(category.isEmpty()) {
                tittleForIsLatestReviewed = "You're currently viewing the latest reviewed places.";
            } else {
                //Category selected
                tittleForIsLatestReviewed = "You're currently viewing the latest reviewed <b>" + category + "</b>.";
            }

        }

        String string = "";

        //Both  best of and latest reviewed are not selected
        if(tittleForIsBestOf.isEmpty() && tittleForIsLatestReviewed.isEmpty()) {

            //Both cat and location is selected
            if(!category.isEmpty() && !location.isEmpty()) {

                //cat and location both selected
                string = "You're currently viewing <b>" + category + "</b> " + location +".";

            } else if(!location.isEmpty() && category.isEmpty()) {

                //Has location pref but empty category
                string = "You're currently viewing places " + location +".";

            } else if(!category.isEmpty() && location.isEmpty()) {

                //Has category but no location selection
                string = "You're currently viewing <b>" + category + "</b>.";

            } else if(category.isEmpty() && location.isEmpty()){

                //both location and category selection is empty
                //show nearby title by default
                string = "You're currently viewing places nearby.";

            }

        //Best of or latest reviewed selected, best of takes precedence
        } else if(! tittleForIsBestOf.isEmpty()) {

            // When both flags are set, the best-of text is shown and the latest-review text is
            // discarded.
            string = tittleForIsBestOf;

        } else if(! tittleForIsLatestReviewed.isEmpty()) {

            string = tittleForIsLatestReviewed;

        }

        // Html.fromHtml renders the <b> tags around the category as bold.
        mHolder.mTitle.setText(Html.fromHtml(string));
        // The empty-state label depends on the raw place list, not on mDataset, which also holds
        // header and footer rows.
        mHolder.mEmptyContent.setVisibility(mRawData.size() == 0 ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind, so a recycled header acts on the current data.
        mHolder.mEditFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PlacesFilterActivity.class);
                mContext.startActivity(intent);

            }
        });

        mHolder.mViewOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens with no places; the cast requires mRawData to be an ArrayList at
                // runtime.
                if(mRawData.size() != 0) {
                    MapFlowController.launchMapActivity(mContext, (ArrayList<Place>) mRawData, MapFlowController.MODULE_TYPE_PLACES, MapFlowController.MARKER_COUNT_MULTIPLE);
                }

            }
        });
    }

    private void configurePlacesViewHolder(PlaceListItemViewHolder placesViewHolder, final int position) {

        // Item rows must carry a Place as their object, as the factory builds them.
        Place place = (Place) mDataset.get(position).getObject();
        placesViewHolder.mTitle.setText(place.getName());
        setMainImageWithCalculatedDimensions(placesViewHolder, place);
        placesViewHolder.mBestOf.setVisibility(place.getAppearsInBestOfLists() ? View.VISIBLE : View.GONE);

        // Distance is computed when either coordinate is present; getCoordinates() itself must
        // return an object.
        if (place.getCoordinates().getLatitude() != null || place.getCoordinates().getLongitude() != null) {

            String distanceText = DistanceCalculator.distance(mContext, place.getCoordinates().getLatitude(), place.getCoordinates().getLongitude());
            placesViewHolder.mDistance.setText(distanceText);
            // The distance label is hidden when DistanceCalculator returns empty text.
            placesViewHolder.mDistance.setVisibility(!distanceText.isEmpty() ? View.VISIBLE : View.GONE);

        }

        placesViewHolder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so a tap reads whatever row sits at that
                // index in mDataset when it happens.
                Place place = (Place) mDataset.get(position).getObject();
                dispatchPlaceDetailIntent(place, getImageURLWithDimen(place.getImageUrl()));
            }
        });

    }

    private void setMainImageWithCalculatedDimensions(PlaceListItemViewHolder viewHolder, Place place) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(place.getImageUrl()), viewHolder.mImage);
    }

    private String getImageURLWithDimen(String url) {
        // Appends size query parameters; for example "a.jpg" with a size of 300 by 200 gives
        // "a.jpg?width=300&height=200".
        return url + "?width=" + mWidth + "&height=" + mheight;
    }




    @Override
    public int getItemViewType(int position) {
        // The row's viewtype is what onCreateViewHolder later receives, so it must be one of the
        // ViewTypes constants.
        return mDataset.get(position).getViewtype();
    }

    @Override
    public int getItemCount() {
        // The count includes header and load-more rows, not just places.
        return mDataset.size();
    }

    /**
     * Holds the header's title, its edit-filter and view-on-map buttons, and the empty-state
     * label.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle, mEditFilter, mViewOnMap, mEmptyContent;

        public HeaderViewHolder(View placesView) {

            super(placesView);

            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
            mEditFilter = (TextView) placesView.findViewById(R.id.tvEditFilter);
            mViewOnMap = (TextView) placesView.findViewById(R.id.tvViewOnMap);
            mEmptyContent = (TextView) placesView.findViewById(R.id.tvEmptyContent);

        }

    }

}
