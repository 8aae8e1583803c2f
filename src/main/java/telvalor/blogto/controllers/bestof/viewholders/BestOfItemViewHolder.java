/*
 * Holds the views of one best-of item row, looked up once in the constructor so that binding code
 * uses the fields instead of searching the row's view tree.
 */
package telvalor.blogto.controllers.bestof.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

public class BestOfItemViewHolder extends RecyclerView.ViewHolder{

    public View itemView;
    public ImageView ivBestOfItem;
    public TextView tvIndex;
    public TextView tvBestOfItemTitle;
    public TextView tvBestOfItemDesc;
    public CheckmarkButton btnAddToFavourite;
    public CheckmarkButton btnAddToDo;
    public RelativeLayout clickView;

    public BestOfItemViewHolder(View itemView){
        super(itemView);

        this.itemView = itemView;
        ivBestOfItem = (ImageView) itemView.findViewById(R.id.ivBestOfItem);
        tvIndex = (TextView) itemView.findViewById(R.id.tvIndex);
        tvBestOfItemTitle = (TextView) itemView.findViewById(R.id.tvBestOfItemTitle);
        tvBestOfItemDesc = (TextView) itemView.findViewById(R.id.tvBestOfItemDesc);
        // Each new holder loads the Merriweather Light font from the app assets for the
        // description text.
        tvBestOfItemDesc.setTypeface(Typeface.createFromAsset(tvBestOfItemDesc.getContext().getAssets(), "fonts/Merriweather-Light.ttf"));

        btnAddToFavourite = (CheckmarkButton) itemView.findViewById(R.id.btnAddToFavourite);
        btnAddToDo = (CheckmarkButton) itemView.findViewById(R.id.btnAddToDo);
        // The row area meant to receive taps, kept apart from the two checkmark buttons.
        clickView = (RelativeLayout) itemView.findViewById(R.id.rlClick);
    }

}
