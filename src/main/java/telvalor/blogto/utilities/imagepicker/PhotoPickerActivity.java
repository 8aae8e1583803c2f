/*
 * Reads the AlbumsModel sent as the "album" extra and shows its images in a three-column grid.
 * Ticked paths are kept in mSelectedImages. The upload menu item turns them into file Uris, starts
 * PhotoUploadActivity and finishes. The inner adapter and holders share that list with the
 * activity: binding reads it to set each checkbox, and a tap toggles a path in it.
 */
package telvalor.blogto.utilities.imagepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.controllers.places.photos.PhotoUploadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of the album passed as the "album" extra. The user ticks any number of them and
 * hands them to PhotoUploadActivity, which posts them to the current place.
 */
public class PhotoPickerActivity extends BaseActivity {

    // Extras read by PhotoUploadActivity
    private static String SOURCE_DATA = "sourceData";
    private static String SOURCE_TYPE = "sourceType";
    private static String SOURCE_TYPE_GALLERY = "gallery";
    private static int GRID_COLUMNS = 3;

    private RecyclerView mRecyclerView;
    private AlbumsModel mAlbum;
    /**
     * Paths of the ticked images, in the order they were ticked.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, because folderName is read from it on the next line.
        mAlbum = (AlbumsModel) getIntent().getSerializableExtra("album");
        setTitle(mAlbum.folderName);
        setupRecyclerView();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected int getOptionsMenu() {
        return R.menu.photo_picker_menu;
    }

    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Allowed because the number of cells comes from the album, which never changes while the
        // picker is open.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_COLUMNS));
        mRecyclerView.setAdapter(new PhotoGridAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_upload_selected_photos) {
            uploadSelectedImages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Opens the upload screen with the ticked images and closes the picker.
    private void uploadSelectedImages() {
        // With nothing ticked, the menu item does nothing and the picker stays open.
        if (mSelectedImages.isEmpty()) {
            return;
        }
        ArrayList<Uri> images = new ArrayList<>();
        for (String imagePath : mSelectedImages) {
            images.add(Uri.fromFile(new File(imagePath)));
        }
        Intent intent = new Intent(this, PhotoUploadActivity.class);
        // The Uris keep the order in which the images were ticked.
        intent.putParcelableArrayListExtra(SOURCE_DATA, images);
        intent.putExtra(SOURCE_TYPE, SOURCE_TYPE_GALLERY);
        startActivity(intent);
        // Finishing means that going back from the upload screen skips the picker.
        finish();
    }

    /**
     * Reads straight from mAlbum.folderImages, so position n shows the n-th path of the album.
     */
    private class PhotoGridAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_photo_picker_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            String imagePath = mAlbum.folderImages.get(position);
            // Set on every bind, so a recycled cell showing another image does not keep the old
            // tick. contains scans all ticked paths.
            holder.mSelected.setChecked(mSelectedImages.contains(imagePath));
            Glide.with(PhotoPickerActivity.this).load(new File(imagePath)).centerCrop().into(holder.mPhoto);
        }

        @Override
        public int getItemCount() {
            return mAlbum.folderImages.size();
        }
    }

    /**
     * Not static, so a tap changes the activity's mSelectedImages directly.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mPhoto;
        private CheckBox mSelected;

        PhotoViewHolder(View itemView) {
            super(itemView);
            mPhoto = (ImageView) itemView.findViewById(R.id.ivPickerPhoto);
            mSelected = (CheckBox) itemView.findViewById(R.id.cbPickerSelected);
            itemView.setOnClickListener(this);
        }

        // A tap on the cell ticks or unticks its image.
        @Override
        public void onClick(View v) {
            // A path is added only when absent, so each path appears at most once. For example,
            // ticking a, then b, then tapping a again leaves [b].
            String imagePath = mAlbum.folderImages.get(getAdapterPosition());
            if (mSelectedImages.contains(imagePath)) {
                mSelectedImages.remove(imagePath);
            } else {
                mSelectedImages.add(imagePath);
            }
            // Updates the checkbox in place without rebinding the cell, so Glide does not reload
            // its image.
            mSelected.setChecked(mSelectedImages.contains(imagePath));
        }
    }
}
