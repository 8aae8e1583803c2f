/*
 * Shows a list of strings in a RecyclerView, one row per string, and reports taps by row position
 * to a single optional listener.
 */
package telvalor.blogto.utilities.customdialog;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;

import java.util.List;

public class BottomSheetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The given list is stored as is, so later changes to it appear on the next bind.
     */
    private List<String> mList;

    private OnBottomListMenuItemClicked mItemClicked;

    public BottomSheetListAdapter(@NonNull List<String> items) {
        mList = items;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter for rows already on screen to
     * redraw.
     */
    public void setMenuItems(@NonNull List<String> menuFilterList) {
        mList = menuFilterList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_bottom_sheet_list, parent, false);

        return new BottomSheetListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BottomSheetListViewHolder bottomSheetListViewHolder = (BottomSheetListViewHolder) holder;
        bottomSheetListViewHolder.mTitle.setText(mList.get(position));
        // The click listener is reattached on every bind because holders are recycled and the
        // captured position must match the row now shown.
        onListItemClick(position, bottomSheetListViewHolder.mClickView);
    }

    private void onListItemClick(final int position, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setBottomListMenuClickListener is called are ignored.
                if (mItemClicked != null) {
                    mItemClicked.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mList.size();
    }

    private class BottomSheetListViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private RelativeLayout mClickView;


        public BottomSheetListViewHolder(View itemView) {
            super(itemView);
            mClickView = (RelativeLayout) itemView.findViewById(R.id.clickView);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);

        }


    }

    public interface OnBottomListMenuItemClicked {
        void onClick(int position);
    }

    public void setBottomListMenuClickListener(@NonNull OnBottomListMenuItemClicked onBottomListMenuItemClicked) {
        mItemClicked = onBottomListMenuItemClicked;
    }
}
