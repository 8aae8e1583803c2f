/*
 * Feeds a RecyclerView of recent best-of articles. It inflates an item row or a pagination footer
 * according to the view type. Item rows get the article name and an image URL sized to dimensions
 * worked out once in the constructor, and a tap opens the detail screen for that article.
 */
package telvalor.blogto.controllers.bestof.list;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvalor.blogto.R;
import telvalor.blogto.controllers.bestof.viewholders.BestOfRecentItemViewHolder;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BestOfRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Bestofmention> mDataList = new ArrayList<>();

    /**
     * Public flag read each time the footer is bound: true shows its progress bar, false hides it.
     */
    public boolean isPaginating;
    private class ViewTypes {
        public static final int BESTOF_VIEW     = 0;
        public static final int LOADER_VIEW   = 1;
    }
    private Integer mWidth;
    private Integer mheight;


    /**
     * The context must be an Activity, because it is cast to one for the image size; any other
     * context throws ClassCastException.
     */
    public BestOfRecentAdapter(@NonNull final Context context, @NonNull final List<Bestofmention> mBestOfList, @NonNull final boolean paginating) {

        this.mContext = context;
        this.mDataList = mBestOfList;
        this.isPaginating = paginating;
        // Both dimensions come from ViewUtils.imageSize called with 0, taking the first and second
        // of the returned pair.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mheight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == ViewTypes.BESTOF_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_bestof, parent, false);
            holder = new BestOfRecentItemViewHolder(view, mContext);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == ViewTypes.BESTOF_VIEW)
            configureBestOfRecentViewHolder((BestOfRecentItemViewHolder) holder, position);
        else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed to the constructor, which is held by reference,
        // so later changes to that list change the count.
        return mDataList.size();
    }

    public void configureBestOfRecentViewHolder(BestOfRecentItemViewHolder holder, final int position) {
        final Bestofmention bestofmention = mDataList.get(position);
        holder.mTitle.setText(bestofmention.getName());
        setMainImageWithCalculatedDimensions(holder, bestofmention);

        holder.mClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The article is looked up at click time from the position bound with this row.
                BestofDetailFlowController.launchBestofDetailActivity(mContext, mDataList.get(position));
            }
        });

    }

    private void setMainImageWithCalculatedDimensions(BestOfRecentItemViewHolder holder, Bestofmention bestofmention) {

        ViewUtils.loadImage(mContext, getImageURLWithDimen(bestofmention.getImageUrl()), holder.mImage);
    }

    private String getImageURLWithDimen(String url) {
        // Appends the stored size as query parameters; for example, "img.jpg" with 640 and 360
        // gives "img.jpg?width=640&height=360".
        return url + "?width=" + mWidth + "&height=" + mheight;
    }
}
