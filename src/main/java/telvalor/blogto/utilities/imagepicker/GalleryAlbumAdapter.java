/*
 * Binds a list of AlbumsModel to grid cells. Each cell shows the album name and its image count,
 * and Glide loads the cover from the album's first path. Each holder registers itself as its row's
 * click listener and passes the row's current adapter position to the one listener set through
 * setOnItemClickListener. The list is kept as given, not copied.
 */
package telvalor.blogto.utilities.imagepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telvalor.blogto.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the device's image albums: the newest image of each album as its cover, its name and
 * its number of images. A click reports the album's position.
 */
public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.AlbumViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself; after changing it, the caller must call a notify method before the
     * grid shows the change.
     */
    private List<AlbumsModel> mAlbums;
    private OnItemClickListener mItemClickListener;

    public GalleryAlbumAdapter(Context context, List<AlbumsModel> albums) {
        mContext = context;
        mAlbums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_album_item, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        AlbumsModel album = mAlbums.get(position);
        holder.mName.setText(album.folderName);
        holder.mCount.setText(String.valueOf(album.folderImages.size()));
        // Every album holds at least one image; the first is the newest.
        Glide.with(mContext).load(new File(album.folderImages.get(0))).centerCrop().into(holder.mCover);
    }

    @Override
    public int getItemCount() {
        return mAlbums.size();
    }

    /**
     * Can be set or replaced at any time, since holders read the field on every click rather than
     * capturing it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Not static, so onClick can reach the adapter's mItemClickListener.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mCover;
        private TextView mName;
        private TextView mCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.ivAlbumCover);
            mName = (TextView) itemView.findViewById(R.id.tvAlbumName);
            mCount = (TextView) itemView.findViewById(R.id.tvAlbumCount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click made before any listener is set is dropped.
            if (mItemClickListener != null) {
                // The position is the row's place in the current data. It is
                // RecyclerView.NO_POSITION (-1) while an update is pending, and it is passed on
                // unchanged.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
