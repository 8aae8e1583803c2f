package telvalor.blogto.utilities.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that groups the device's images into albums and opens the album
 * with the most images in PhotoPickerActivity
 */
public class PhotoGalleryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private GalleryAlbumAdapter mAdapter;
    private static int NO_MENU = 0;
    List<AlbumsModel> albumList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // albumList must be filled before goToAlbum, which reads the album from it by index.
        albumList = getGalleryAlbumImages();
        List<Integer> albumSizes = new ArrayList<>();
        //for loop for calculating album size
        for (int i = 0; i < albumList.size(); i++) {
            AlbumsModel albums = albumList.get(i);
            int albumSize = albums.folderImages.size();
            albumSizes.add(albumSize);
        }
        int indexofBiggest = -1; // stays -1 when there are no albums
        int biggest = Integer.MIN_VALUE; // any value is guaranteed to be bigger than this one
        for (int i = 0, n = albumSizes.size(); i < n; ++i) {
            int candidat = albumSizes.get(i);
            // Strict comparison keeps the first of equal sizes: sizes [3, 7, 7] give index 1.
            if (candidat > biggest) {
                indexofBiggest = i;
                biggest = candidat;
            }
        }
        // No images on the device means no album to open, so the screen closes without showing
        // anything.
        if (indexofBiggest < 0) {
            finish();
            return;
        }
        //open the album with the most images
        goToAlbum(indexofBiggest);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_gallery;
    }

    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    private void setUpRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new GalleryAlbumAdapter(this, getGalleryAlbumImages());
        mRecyclerView.setAdapter(mAdapter);

        //open the clicked album
        mAdapter.setOnItemClickListener(new GalleryAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                goToAlbum(position);
            }
        });

    }

    private ArrayList<AlbumsModel> getGalleryAlbumImages() {
        String[] FILE_PATH_COLOUMN = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        //query file path and id of all external images, newest first
        Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                FILE_PATH_COLOUMN, null, null, "datetaken DESC");
        return PhotoPickerUtility.getAllDirectoriesWithImages(imagecursor);
    }

    //opens the picker for the album at the given position and closes this screen
    private void goToAlbum(int position) {
        Intent galleryAlbumsIntent = new Intent(PhotoGalleryActivity.this, PhotoPickerActivity.class);
        // CLEAR_TOP reuses a picker already in the task instead of stacking another; this screen
        // finishes so back does not return to it.
        galleryAlbumsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // AlbumsModel is passed as an extra, so it must be Serializable or Parcelable.
        galleryAlbumsIntent.putExtra("album", albumList.get(position));
        startActivity(galleryAlbumsIntent);
        finish();
    }

}
