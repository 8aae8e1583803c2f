/*
 * Holds the views of one place row in a list so an adapter can fill them without repeated lookups;
 * the constructor finds each child by id once and sizes the place image from the hosting Activity.
 */
package telvalor.blogto.controllers.places.viewholders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.utilities.ViewUtils;

public class PlaceListItemViewHolder extends RecyclerView.ViewHolder {

    public View mView;
    private Context mContext;
    public View mDivider;
    public View mBottomDivider;
    public ImageView mImage;
    public TextView mTitle;
    public TextView mDistance;
    public ImageView mBestOf;
    public LinearLayout mClickView;

    public PlaceListItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        this.mView = itemView;

        this.mDivider = itemView.findViewById(R.id.divider);
        this.mImage = itemView.findViewById(R.id.ivPlaces);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException; the returned layout params replace whatever the layout file set on
        // the image.
        this.mImage.setLayoutParams(ViewUtils.getImageViewLayoutParams((Activity) this.mContext));
        this.mTitle = itemView.findViewById(R.id.tvTitle);
        this.mDistance = itemView.findViewById(R.id.tvDistance);
        this.mBestOf = itemView.findViewById(R.id.ivBestOf);
        this.mClickView = itemView.findViewById(R.id.llClick);
    }
}
