/*
 * Shows a list of UserPhoto thumbnails, each loaded by Glide from a URL that ViewUtils sizes for
 * the hosting activity, and passes taps to a listener as adapter positions.
 */
package telvalor.blogto.controllers.places.photos;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import telvalor.blogto.R;
import telvalor.blogto.models.UserPhoto;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class PlacesPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MAIN_VIEW = 0;
    private static final int FOOTER_VIEW = 1;

    private ThumbnailViewHolder.OnThumbnailClickListener mListener;
    private Context mContext;
    private List<UserPhoto> mPhotoList;

    public PlacesPhotoAdapter(@NonNull Context context, @NonNull List<UserPhoto> data, @NonNull ThumbnailViewHolder.OnThumbnailClickListener listener) {
        mContext = context;
        mPhotoList = data;
        mListener = listener;
    }

    /**
     * Replaces the contents of the list given to the constructor, which the caller may still hold.
     * It sends no change notification, so the caller must notify the adapter before the rows
     * redraw.
     */
    public void addData(@NonNull List<UserPhoto> data) {
        mPhotoList.clear();
        mPhotoList.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_gallery_images, null);
        return new ThumbnailViewHolder(itemLayoutView, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
        Glide
                .with(mContext)
                .load(ViewUtils.getImageURLWithDimen(mPhotoList.get(position).getPrismImageUrl(), (Activity)mContext))
                .crossFade()
                .into(vh.mImage);
    }

    @Override
    public int getItemCount() {
        return mPhotoList.size();
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private OnThumbnailClickListener listener;

        /**
         * Implemented by the host to react to a tapped thumbnail.
         */
        public interface OnThumbnailClickListener {
            void onItemClicked(int position);
        }

        public ThumbnailViewHolder(View itemLayoutView, OnThumbnailClickListener listener) {
            super(itemLayoutView);
            this.listener = listener;
            mImage = (ImageView) itemLayoutView.findViewById(R.id.img_album);
            // The whole row is clickable, not only the image.
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a removal is pending
            // layout, so the listener may receive -1.
            if(listener != null) {
                listener.onItemClicked(getAdapterPosition());
            }
        }
    }
}
