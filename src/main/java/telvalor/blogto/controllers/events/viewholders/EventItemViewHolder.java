/*
 * Keeps the views of one event row for a RecyclerView adapter. Each view is looked up by id once,
 * in the constructor, so that binding code can fill in the image, top-pick badge, title, venue,
 * time and click target without searching the layout again.
 */
package telvalor.blogto.controllers.events.viewholders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.utilities.ViewUtils;

public class EventItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImage;
    public ImageView mTopPick;
    public TextView mTitle;
    public TextView mVenue;
    public TextView mTime;
    public LinearLayout mClickView;

    public EventItemViewHolder(View itemView, Context context) {
        super(itemView);

        mImage = (ImageView) itemView.findViewById(R.id.ivEvent);
        // The image size is recomputed for the host activity. This cast needs the context to be an
        // Activity; any other Context throws a ClassCastException.
        mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) context));
        mTopPick = (ImageView) itemView.findViewById(R.id.ivTopPick);
        mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        mVenue =(TextView) itemView.findViewById(R.id.tvVenue);
        mTime = (TextView) itemView.findViewById(R.id.tvTime);
        mClickView = (LinearLayout) itemView.findViewById(R.id.llEventItem);
    }
}
