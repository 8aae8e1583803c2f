package telvalor.blogto.sharedviewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import telvalor.blogto.R;

/**
 * Last row of the paged lists, inflated from view_pagination_footer. The adapters show its
 * progress bar while the next page loads.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar pb;

    public FooterViewHolder(View v) {
        super(v);
        pb = (ProgressBar) v.findViewById(R.id.pb);
    }
}
