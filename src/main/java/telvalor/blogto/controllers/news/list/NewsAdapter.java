/*
 * Fills a RecyclerView with one row per News item, then one pagination footer row. getItemCount
 * and getItemViewType together reserve the last position for the footer, and onCreateViewHolder
 * and onBindViewHolder branch on that type. Tapping a row opens either the best-of detail screen
 * or the news detail screen, depending on the news title. Image URLs get width and height query
 * parameters, measured once in the constructor.
 */
package telvalor.blogto.controllers.news.list;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telvalor.blogto.R;
import telvalor.blogto.controllers.news.viewholders.NewsItemViewHolder;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.News;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per news item, then one pagination footer row after the last of them.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<News> mNewsList = new ArrayList<>();
    /**
     * Only the footer bind reads this flag, so a change shows only after the footer row is bound
     * again.
     */
    public boolean isPaginating;
    /**
     * Width and height are worked out once from the Activity and then appended to every image URL
     * that this adapter builds.
     */
    private Integer mWidth;
    private Integer mHeight;

    public NewsAdapter(@NonNull Context context, @NonNull List<News>newsList, @NonNull boolean isPaginating) {
        this.mContext = context;
        this.mNewsList = newsList;
        this.isPaginating = isPaginating;
        // The context must be an Activity or the cast throws ClassCastException. Width and height
        // come from two separate imageSize calls.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every type other than NEWS_VIEW, which in practice means only LOADER_VIEW, gets the
        // footer layout.
        if (viewType == ViewTypes.NEWS_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_news_item, parent, false);
            holder = new NewsItemViewHolder(view,mContext);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pagination_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ViewTypes.NEWS_VIEW) {
            configureNewsViewHolder((NewsItemViewHolder) holder, position);
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer row always exists; it shows the spinner only while isPaginating is true
            // and otherwise collapses with GONE.
            footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 news items, positions 0 to 2 are news rows and position 3 is the footer; an empty
        // list gives just the footer at position 0.
        if(position == mNewsList.size())
            return ViewTypes.LOADER_VIEW;
        return ViewTypes.NEWS_VIEW;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row, so the count is never below 1.
        return mNewsList.size() + 1;
    }


    /**
     * Populate the data to the news cell
     *
     * @param holder
     * @param position
     */
    public void configureNewsViewHolder(NewsItemViewHolder holder, final int position) {

        // position is final so that the click listener created below can use it after this method
        // has returned.
        final News news = mNewsList.get(position);
        holder.mTitle.setText(news.getName());
        setMainImageWithCalculatedDimensions(holder, news);

        holder.mItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title starting with "The Best " opens the best-of detail screen, built from
                // the news id and name with an empty third argument. The early return keeps the
                // news detail screen from opening as well.
                if(news.getName().startsWith("The Best ")) {
                    Bestofmention bestofmention = new Bestofmention(news.getId(), news.getName(), "");
                    BestofDetailFlowController.launchBestofDetailActivity(mContext, bestofmention);
                    return;
                }
                NewsDetailFlowController.launchNewsDetailActivity(mContext, mNewsList.get(position)); //send the selected item object to news detail activity.
            }
        });
    }

    private void setMainImageWithCalculatedDimensions(NewsItemViewHolder holder, News news) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(news.getImageUrl()), holder.mImage);
    }

    private String getImageURLWithDimen(String imageUrl) {
        // For example, a width of 720 and a height of 405 turn "img.jpg" into
        // "img.jpg?width=720&height=405".
        return imageUrl + "?width=" + mWidth + "&height=" + mHeight;
    }

    private class ViewTypes {
        public static final int NEWS_VIEW = 0;
        public static final int LOADER_VIEW = 1;
    }

}
