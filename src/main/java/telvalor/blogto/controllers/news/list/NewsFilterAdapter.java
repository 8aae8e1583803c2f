package telvalor.blogto.controllers.news.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.models.NewsCategory;
import telvalor.blogto.services.storage.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsCategory filter list for Activity
 */
public class NewsFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference; the activity fills that list and then calls
     * notifyDataSetChanged.
     */
    private List<NewsCategory> categoryFilterList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private Context mContext;

    public NewsFilterAdapter(@NonNull Context context, @NonNull List<NewsCategory> categoryFilterList , @NonNull OnItemClickListener onItemClickListener) {
        mContext = context;
        this.categoryFilterList = categoryFilterList;
        mItemClickListener = onItemClickListener;
    }

    /**
     * To set the table data
     *
     * @param filterList
     */
    public void setCategoryData(List<NewsCategory> filterList) {
        // Only swaps the reference, so the caller must notify the adapter to redraw.
        categoryFilterList = filterList;
    }

    /**
     * Creates View holder on number of rows
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_basic_cell, parent, false);
        return new CategoryFilterViewHolder(view);

    }

    /**
     * Bind the category data
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CategoryFilterViewHolder categoryFilterViewHolder = (CategoryFilterViewHolder) holder;
        configureCategoryViewHolder(categoryFilterViewHolder, position);
    }

    /**
     * Inflate the properties of Category filter
     *
     * @param holder
     * @param position
     */
    private void configureCategoryViewHolder(final CategoryFilterViewHolder holder, final int position) {

        final NewsCategory category = categoryFilterList.get(position);
        holder.mTitle.setText(category.getName());

        // Read from LocalStore on every bind, so the marks follow the stored filter rather than
        // state kept in the adapter.
        NewsCategory selectedNewsCategory = LocalStore.getNewsCategoryFilters();
        holder.mCheckMark.setVisibility(View.VISIBLE); //make sure the check mark is shown on reused cells
        // A null stored filter means "All Categories", which must be at position 0.
        if(selectedNewsCategory != null){
            // Ids are compared with equals, so the stored category's id must not be null.
            holder.mCheckMark.setImageResource(selectedNewsCategory.getId().equals(category.getId()) ? R.drawable.checkmark : R.drawable.checkmark_empty);
        }else {
            holder.mCheckMark.setImageResource(position == 0 ? R.drawable.checkmark : R.drawable.checkmark_empty);
        }

        //onItemClickListener
        holder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Only the tapped row's mark is set; other rows are not redrawn here.
                    holder.mCheckMark.setImageResource(R.drawable.checkmark);
                    // position is captured at bind time and passed together with the category it
                    // was bound to.
                    mItemClickListener.onItemClick(v, position, category);
                }
            }
        });


    }

    /**
     * To get the count of Category filters list
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return categoryFilterList.size();
    }

    /**
     * To define the cell data and its properties
     */
    public class CategoryFilterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mItemHolder;
        private TextView mTitle;
        private ImageView mCheckMark;

        public CategoryFilterViewHolder(View itemView) {
            super(itemView);

            // The casts require llClick, tvTitle and ivCheckMark in view_basic_cell to be a
            // LinearLayout, a TextView and an ImageView.
            mItemHolder = (LinearLayout) itemView.findViewById(R.id.llClick);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mCheckMark = (ImageView) itemView.findViewById(R.id.ivCheckMark);

        }
    }

    /**
     * To notify row click and its position to the Activity
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, NewsCategory category);
    }

}
