/*
 * Binds a list of (key, label) option pairs into RecyclerView rows. Each row shows its label, and
 * a tap reports the pair's key, not its row position, to the OnItemClickListener along with the
 * stored context. Rows come from one layout, and ItemViewHolder holds the title text and the
 * clickable container.
 */
package telvalor.blogto.controllers.places.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Common adapter used for Add photo and main dialog lists.
 */
public class PlaceUserActionDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PlaceUserActionDialogAdapter.class.getSimpleName();
    private Context mContext;
    private List<Pair<Integer, String>> mMenuOptionList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    /**
     * Constructor for adapter.
     */
    public PlaceUserActionDialogAdapter(@NonNull Context context,
                                        @NonNull List<Pair<Integer, String>> menuOptionList,
                                        @NonNull OnItemClickListener onItemClickListener) {
        this.mContext = context;
        // The caller's list is kept as passed, not copied.
        this.mMenuOptionList = menuOptionList;
        this.mItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_custom_dialog_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.mTitle.setText(mMenuOptionList.get(itemViewHolder.getAdapterPosition()).second);

        itemViewHolder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so the reported key matches
                // the row's current place in the list.
                mItemClickListener.onItemClick(mMenuOptionList.get(itemViewHolder.getAdapterPosition()).first, mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMenuOptionList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int key, Context context);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private LinearLayout mItemHolder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // These ids come from view_custom_dialog_list_item, the layout inflated in
            // onCreateViewHolder.
            mItemHolder = (LinearLayout) itemView.findViewById(R.id.llClick);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }


}
