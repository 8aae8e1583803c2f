/*
 * Holds the title, image and tap area of one recent best-of row, found once when the holder is
 * built. The constructor also sizes the image with layout params computed by ViewUtils.
 */
package telvalor.blogto.controllers.bestof.viewholders;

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

public class BestOfRecentItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mTitle;
    public RelativeLayout mImageHolder;
    public ImageView mImage;
    public LinearLayout mClickView;

    public BestOfRecentItemViewHolder(View itemView, Context context) {
        super(itemView);

        mImageHolder = (RelativeLayout) itemView.findViewById(R.id.rlImageHolder);
        mImage = (ImageView) itemView.findViewById(R.id.ivBestOf);
        mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        mClickView = (LinearLayout) itemView.findViewById(R.id.llClick);

        // The context must be an Activity, or this cast throws ClassCastException.
        mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) context));
    }
}
