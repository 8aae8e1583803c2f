/*
 * Holds the views of one news list row, looked up by id once when the row is created so that
 * binding does not search for them again. The image view's layout parameters come from ViewUtils,
 * based on the activity.
 */
package telvalor.blogto.controllers.news.viewholders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.utilities.ViewUtils;

public class NewsItemViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mItemHolder;
    public RelativeLayout mImageHolder;
    public ImageView mImage;
    public TextView mTitle;

    public NewsItemViewHolder(View itemView, Context context) {
        super(itemView);
        mItemHolder = (LinearLayout) itemView.findViewById(R.id.llClick);
        mImageHolder = (RelativeLayout) itemView.findViewById(R.id.rlImageHolder);
        mImage = (ImageView) itemView.findViewById(R.id.ivNews);
        mTitle = (TextView) itemView.findViewById(R.id.tvTitle);

        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity)context));
    }
}
