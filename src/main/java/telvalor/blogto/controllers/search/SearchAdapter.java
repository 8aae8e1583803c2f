/*
 * Feeds a RecyclerView with search rows built from a shared list of SearchViewModel entries, where
 * each entry's item type picks a header, result or pagination-footer layout. The layout manager
 * calls getItemViewType, then onCreateViewHolder to inflate the matching holder, then
 * onBindViewHolder to fill it from the entry at that position. Tapping a result row builds a small
 * model from the entry's id and title and hands it to the detail flow controller for its object
 * type. The list is held by reference, so the owner changes its contents and calls
 * notifyDataSetChanged to refresh.
 */
package telvalor.blogto.controllers.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.sharedviewholders.FooterViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Same list object the caller passed in, not a copy, so changes the owner makes show up here
     * after a notify call.
     */
    private List<SearchViewModel> mDataset;
    /**
     * Read only during binding, where it shows or hides the footer spinner, so a change appears
     * only once the footer row is bound again.
     */
    public boolean isPaginating;
    private Context mContext;

    /**
     * Values returned by getItemViewType; SearchViewModel item types must use these numbers for
     * rows to get the right layout.
     */
    public class ViewTypes {
        public static final int SEARCH_ITEM_VIEW = 0;
        public static final int LOADER_VIEW = 1;
        public static final int HEADER_VIEW = 2;
    }

    public SearchAdapter(@NonNull Context context, @NonNull List<SearchViewModel> dataset, @NonNull boolean isPaginating) {
        mContext = context;
        mDataset = dataset;
        this.isPaginating = isPaginating;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case ViewTypes.SEARCH_ITEM_VIEW:
                View searchItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, parent, false);
                vh = new SearchItemViewHolder(searchItemView);
                break;

            case ViewTypes.HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_header, parent, false);
                vh = new HeaderViewHolder(headerView);
                break;

            // Covers LOADER_VIEW and any item type not listed above, so an unexpected value still
            // gets a footer holder rather than none.
            default:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
                vh = new FooterViewHolder(footerView);
                break;
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's own view type, which is the type it was created for, so each
        // cast below matches its holder class.
        switch (holder.getItemViewType()) {
            case ViewTypes.SEARCH_ITEM_VIEW:
                SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder)holder;
                configureSearchItemViewHolder(searchItemViewHolder, position);
                break;

            case ViewTypes.LOADER_VIEW:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;

            case ViewTypes.HEADER_VIEW:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mTitle.setText(mDataset.get(position).getTitle());
                break;
        }
    }

    private void configureSearchItemViewHolder(SearchItemViewHolder searchItemViewHolder, int position) {

        final SearchViewModel item = mDataset.get(position);
        searchItemViewHolder.mTitle.setText(item.getTitle());

        final int objectType = mDataset.get(position).getObjectType();

        // Rows whose title equals the recently_viewed string get an empty subtitle, and all others
        // show the entry's subtitle; setting text in both branches also clears a subtitle left
        // over from a recycled holder.
        if (mDataset.get(position).getTitle().equals(mContext.getString(R.string.recently_viewed))) {
            searchItemViewHolder.mSubTitle.setText("");
        } else {
            searchItemViewHolder.mSubTitle.setText(item.getSubTitle());
        }

        // objectType and item are captured at bind time, so a tap opens the entry that was at this
        // position when bound. Each branch builds a model carrying only id and title; an object
        // type outside the four cases ignores the tap.
        searchItemViewHolder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (objectType) {
                    case SearchViewModel.ObjectTypes.PLACE_ITEM:
                        Place place = new Place(item.getId(), item.getTitle(), null);
                        PlaceDetailFlowController.launchPlaceDetailActivity(mContext, place, false);
                        break;

                    case SearchViewModel.ObjectTypes.EVENT_ITEM:
                        Event event = new Event(item.getId(), item.getTitle(), "");
                        EventDetailFlowController.launchEventDetailActivity(mContext, event);
                        break;

                    case SearchViewModel.ObjectTypes.NEWS_ITEM:
                        News news = new News(item.getId(), item.getTitle(), null);
                        NewsDetailFlowController.launchNewsDetailActivity(mContext, news);
                        break;

                    case SearchViewModel.ObjectTypes.BEST_OF_ITEM:
                        Bestofmention bestOfMention = new Bestofmention(item.getId(), item.getTitle(), "");
                        BestofDetailFlowController.launchBestofDetailActivity(mContext, bestOfMention);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the entry's item type through unchanged, for example an entry with item type 2 is
        // drawn as a header.
        return mDataset.get(position).getItemType();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the title view of a section header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        private HeaderViewHolder(View placesView) {
            super(placesView);
            this.mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Caches the title, subtitle and clickable container of a result row so binding does no view
     * lookups.
     */
    private class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        private TextView mSubTitle;
        private RelativeLayout mItemHolder;

        private SearchItemViewHolder(View placesView) {
            super(placesView);
            this.mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
            this.mSubTitle = (TextView) placesView.findViewById(R.id.tvSubTitle);
            this.mItemHolder = (RelativeLayout) placesView.findViewById(R.id.rlItem);
        }
    }
}
