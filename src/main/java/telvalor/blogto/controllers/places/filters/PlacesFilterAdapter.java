/*
 * Backs one RecyclerView that shows either the main filter summary rows or a list of subfilter
 * choices, never both at once. Which mode applies depends only on whether subFilterList is null.
 * Null gives the main rows built by FilterHelper; anything else gives one radio row per PlaceType
 * or Category. Row taps and clear-box toggles are passed out through the two listener interfaces,
 * and the adapter itself changes no filter state. The checked radio row is read from the
 * PlacesFilter loaded from LocalStore when the adapter is built.
 */
package telvalor.blogto.controllers.places.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.models.Category;
import telvalor.blogto.models.PlaceType;
import telvalor.blogto.models.PlacesFilter;
import telvalor.blogto.services.storage.LocalStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutableTriple;

/*
 * RecyclerView adapter for the places filter list.
 * It handles both main filter items and subfilter items (categories or types).
 * The Main Filter Types are defined in FilterHelper
 */
public class PlacesFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mItemClickListener; // Callback to be notified on clicks of items
    private Context mContext;
    /**
     * The Boolean in each triple ticks the row's clear box.
     */
    private List<MutableTriple<String, String, Boolean>> filterDisplayList; //String 1 is the filter title, String 2 is the filter value
    private List<?> subFilterList =  new ArrayList<>(); //List of subfilter data in the form of list of category or type
    private OnIndividualFilterClearedListener mFilterClearedListener; //Callback to be notified of clicks on the clear filter buttons
    /**
     * Reassigned on every main-row bind, so it only holds the triple of the row bound last;
     * nothing outside configureMainViewHolder reads it.
     */
    private MutableTriple<String, String, Boolean> titleFilterName;
    /**
     * Read once in the constructor; subfilter binding compares row positions against its
     * selected-position values.
     */
    private PlacesFilter mFilter;

    private RadioButton lastCheckedButton;
    private int lastCheckedPos = 0;
    /**
     * True only while configureMainViewHolder sets the clear box, so the change listener can tell
     * a bind from a user toggle.
     */
    private boolean onBind;

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private class ViewTypes {
        public static final int MAIN_FITLER_VIEW = 0;
        public static final int SUB_FILTER_VIEW = 1;
    }

    /**
     * subList decides the mode: null gives main filter rows, and a list of PlaceType or Category
     * gives subfilter rows. The main display list is built from FilterHelper in either case.
     */
    public PlacesFilterAdapter(Context context, List<?> subList, OnItemClickListener clickListener, OnIndividualFilterClearedListener clearedListener) {
        mContext = context;
        subFilterList = subList;
        filterDisplayList = FilterHelper.defaultFilterTypes(mContext);
        mItemClickListener = clickListener;
        mFilterClearedListener = clearedListener;
        mFilter = LocalStore.getFilters();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ViewTypes.MAIN_FITLER_VIEW:
                itemView = inflater.inflate(R.layout.view_places_filter, parent, false);
                viewHolder = new MainFilterViewHolder(itemView);
                break;
            case ViewTypes.SUB_FILTER_VIEW:
                itemView =  inflater.inflate(R.layout.view_selector_list, parent, false);
                viewHolder = new SubFilterViewHolder(itemView);
                break;
            default:
                itemView =  inflater.inflate(R.layout.view_basic_cell, parent, false);
                viewHolder = new SubFilterViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ViewTypes.MAIN_FITLER_VIEW:
                MainFilterViewHolder mainFilterViewHolder = (MainFilterViewHolder)holder;
                configureMainViewHolder(mainFilterViewHolder, position);
                break;
            case ViewTypes.SUB_FILTER_VIEW:
                SubFilterViewHolder subFilteViewHolder = (SubFilterViewHolder)holder;
                configureSubFilterViewHolder(subFilteViewHolder, position);
                break;
            default:
                break;
        }
    }

    /*
     * Sets the data and business logic for the main filter items
     */
    private void configureMainViewHolder(MainFilterViewHolder holder, int position) {
        titleFilterName = filterDisplayList.get(position);

        holder.mTitle.setText(titleFilterName.left);
        holder.mFilter.setText(titleFilterName.middle);
        // setChecked fires onCheckedChanged on the holder's listener when the value changes, so
        // raising onBind first keeps the rebind of a recycled row from being reported as the user
        // clearing a filter.
        onBind = true;
        holder.mClear.setChecked(titleFilterName.right);

        // Lowered right after the bind so that later real taps reach mFilterClearedListener.
        onBind = false;
    }

    /*
     * Sets the data and business logic for the subfilter items
     */
    private void configureSubFilterViewHolder(final SubFilterViewHolder holder, int position) {
        final Object object = subFilterList.get(position);
        // PlaceType rows are matched against the category position, and any other element is cast
        // to Category and matched against the sub-category position. For example, with
        // getCategorySelectedPosition() of 2, only the third PlaceType row shows its radio
        // checked.
        if (object instanceof PlaceType) {
            holder.mTitle.setText(((PlaceType) object).getName());
            holder.mRadioButton.setChecked(position == mFilter.getCategorySelectedPosition());
        } else {
            holder.mTitle.setText(((Category) object).getName());
            holder.mRadioButton.setChecked(position == mFilter.getSubCategorySelectedPosition());
        }
        // A new listener is set on every bind so the captured object matches this row's current
        // data; the position is read at click time through getAdapterPosition.
        holder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition(), object);
                }
            }
        });
    }

    /*
     * Class for views of the main filter views
     */
    public class MainFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

        private LinearLayout mItemHolder;
        private TextView mTitle;
        private TextView mFilter;
        private CheckBox mClear;

        /**
         * Looks up the four views once and registers this holder as both the row click listener
         * and the clear-box listener, so every bound row reports through the adapter's current
         * listeners.
         */
        public MainFilterViewHolder(View itemView) {
            super(itemView);

            mItemHolder = (LinearLayout)itemView.findViewById(R.id.llClick);
            mTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            mFilter = (TextView)itemView.findViewById(R.id.tvFilter);
            mClear = (CheckBox)itemView.findViewById(R.id.cbClearFilter);

            mItemHolder.setOnClickListener(this);
            mClear.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Main rows send null as the object, unlike subfilter rows, which send their PlaceType
            // or Category.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getLayoutPosition(), null);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports the box, the row's layout position and the new checked state; changes made
            // during binding are skipped.
            if (!onBind && mFilterClearedListener != null) {
                mFilterClearedListener.onFilterCleared((CheckBox)buttonView, getLayoutPosition(), isChecked);
            }
        }
    }

    /*
     * Class for views and configs for the subfilter views
     */
    public class SubFilterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mItemHolder;
        private TextView mTitle;
        private RadioButton mRadioButton;

        public SubFilterViewHolder(View itemView) {
            super(itemView);
            // All three ids must exist in the inflated layout; findViewById returns null for any
            // id that is missing.
            mItemHolder = (RelativeLayout)itemView.findViewById(R.id.clickView);
            mTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            mRadioButton = (RadioButton)itemView.findViewById(R.id.radioButton);
        }
    }

    //Handles any changes to list data by refreshing them from the filter helper
    public void refreshFilterData() {
        // Rebuilds the main rows but sends no change notification, so the caller must notify the
        // adapter before the list redraws.
        filterDisplayList = FilterHelper.defaultFilterTypes(mContext);
    }

    /**
     * Passing null switches the adapter to main filter rows and any list switches it to subfilter
     * rows; the caller must notify the adapter afterwards.
     */
    public void setSubFilterData(List<?> list) {
        this.subFilterList = list;
    }

    @Override
    public int getItemCount() {
        // In main mode the count comes from a freshly built FilterHelper list rather than
        // filterDisplayList, so both must have the same size for binding to stay in range.
        return subFilterList != null ? subFilterList.size() : FilterHelper.defaultFilterTypes(mContext).size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type chosen by the mode, so the list never mixes main and
        // subfilter rows.
        return subFilterList != null ? ViewTypes.SUB_FILTER_VIEW : ViewTypes.MAIN_FITLER_VIEW;
    }

    /**
     * object is the row's PlaceType or Category for subfilter rows and null for main rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object object);
    }

    /**
     * value is the clear box's new checked state, and clearButton is the toggled box itself.
     */
    public interface OnIndividualFilterClearedListener {
        void onFilterCleared(CheckBox clearButton, int position, boolean value);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
