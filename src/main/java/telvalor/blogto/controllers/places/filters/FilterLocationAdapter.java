package telvalor.blogto.controllers.places.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.models.Neighbourhood;
import telvalor.blogto.models.PlaceLocation;
import telvalor.blogto.models.Subway;

import java.util.List;

/**
 * Shows either Neighbourhood or Subway items. Any item that is not a Neighbourhood is cast to
 * Subway, so any other type throws ClassCastException.
 */
public class FilterLocationAdapter extends RecyclerView.Adapter<FilterLocationAdapter.ViewHolder> {

    /**
     * Kept as List<?> so setData can swap in subway items, while the constructor takes
     * neighbourhoods.
     */
    private List<?> mList;
    private PlaceLocation mLocationParams;
    /**
     * With lastCheckedButton null at the start, the first checked tap unchecks nothing, whatever
     * lastCheckedPos holds.
     */
    private int lastCheckedPos = 0;
    private RadioButton lastCheckedButton;
    private OnItemClickListener mItemClickListener;

    public FilterLocationAdapter(List<Neighbourhood> items, OnItemClickListener clickListener,
                                 PlaceLocation params) {
        mList = items;
        mItemClickListener = clickListener;
        mLocationParams = params;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_selector_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Object item = mList.get(position);

        if (item instanceof Neighbourhood) {
            Neighbourhood n = (Neighbourhood) item;
            holder.mTitle.setText(n.getName());
            // Neighbourhood rows take their checked state from the stored position, not from the
            // item's selected flag.
            holder.mRadioButton.setChecked(position == mLocationParams.getNeighbourhoodSelectedPosition());
        } else {
            Subway s = (Subway) item;
            holder.mTitle.setText(s.getName());
            holder.mRadioButton.setChecked(s.isSelected());
            holder.mRadioButton.setChecked(position == mLocationParams.getSubwayStopSelectedPosition());
        }
        // The tag holds this row's position at bind time. handleRadioButtonToggle uses it to find
        // the item, and it is reset each time the row is bound.
        holder.mRadioButton.setTag(holder.getAdapterPosition());
        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs first, so the items' selected flags are already updated when the
                // listener receives the item.
                handleRadioButtonToggle(v);
                if (null != mItemClickListener) {
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    /**
     * v is the row's click area. The radio button is looked up under it, so it must be a
     * descendant of clickView. The button takes no clicks itself, so the row's tap checks it.
     */
    private void handleRadioButtonToggle(View v) {
        RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);
        radioButton.toggle();
        int clickedPos = (Integer) radioButton.getTag();

        // Single selection: when this button is checked, the previously checked row and its item
        // are unchecked first. The row is rebound from the stored position, which the click
        // listener moves to this row, rather than its button unchecked, since that button may have
        // been recycled for another row.
        if (radioButton.isChecked()) {
            if (lastCheckedButton != null) {
                notifyItemChanged(lastCheckedPos);
                Object lastCheckedObject = mList.get(lastCheckedPos);
                if (lastCheckedObject instanceof Neighbourhood) {
                    Neighbourhood lastCheckedNeighbourhood = (Neighbourhood) lastCheckedObject;
                    lastCheckedNeighbourhood.setSelected(false);
                } else {
                    Subway lastCheckedSubway = (Subway) lastCheckedObject;
                    lastCheckedSubway.setSelected(false);
                }
            }
            lastCheckedButton = radioButton;
            lastCheckedPos = clickedPos;
        } else {
            // On uncheck, only the button reference is dropped. lastCheckedPos keeps its old
            // value.
            lastCheckedButton = null;
        }

        Object objectClicked = mList.get(clickedPos);
        if (objectClicked instanceof Neighbourhood) {
            Neighbourhood clickedNeighbourhood = (Neighbourhood) objectClicked;
            clickedNeighbourhood.setSelected(radioButton.isChecked());
        } else {
            Subway clickedSubway = (Subway) objectClicked;
            clickedSubway.setSelected(radioButton.isChecked());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final RadioButton mRadioButton;
        public final RelativeLayout mClickView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.tvTitle);
            mRadioButton = (RadioButton) view.findViewById(R.id.radioButton);
            mClickView = (RelativeLayout) view.findViewById(R.id.clickView);
        }
    }

    /**
     * Does not notify, so the caller must refresh the view after swapping lists. The last checked
     * row belongs to the old list, so it is forgotten.
     */
    public void setData(List<?> list) {
        mList = list;
        lastCheckedButton = null;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }
}
