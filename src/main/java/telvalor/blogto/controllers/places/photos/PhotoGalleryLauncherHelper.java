package telvalor.blogto.controllers.places.photos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import telvalor.blogto.utilities.imagepicker.AlbumsModel;
import telvalor.blogto.utilities.imagepicker.PhotoPickerActivity;
import telvalor.blogto.utilities.imagepicker.PhotoPickerUtility;

import java.util.ArrayList;
import java.util.List;

// Opens the gallery album that holds the most photos.
public class PhotoGalleryLauncherHelper {

    /**
     * These are static and set on every launch. goToAlbum reads both, so
     * launchGalleryWithMostImages must assign them first.
     */
    static Activity mActivity;
    static List<AlbumsModel> albumList = new ArrayList<>();

    // Identify the album with the most photos.
    public static void launchGalleryWithMostImages(Activity activity) {
        mActivity = activity;
        albumList = getGalleryAlbumImages();

        List<Integer> sizes = new ArrayList<>();
        for(int i = 0; i < albumList.size(); i++) {
            AlbumsModel album =  albumList.get(i);
            int size =  album.folderImages.size();
            sizes.add(size);
        }

        int length = sizes.size();
        // Starting from MIN_VALUE lets an album with zero images still win. Strict > keeps the
        // first album on ties, so sizes [3, 5, 5] pick index 1.
        int max = Integer.MIN_VALUE;
        int pos = -1;
        for (int i = 0; i < length; i++)
        {
            int value = sizes.get(i);
            if (value > max) {
                max = value;                    // Update the max value seen so far
                pos = i;                        // Don't forget to update its index too
            }
        }
        // No albums found
        if (pos == -1) {
            return;
        }
        goToAlbum(pos);
    }

    // Pull the user's phone gallery photos and sort them into an arraylist of photo folders.
    private static ArrayList<AlbumsModel> getGalleryAlbumImages() {
        String[] FILE_PATH_COLUMN = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Rows are ordered with the most recently taken photo first.
        Cursor imagecursor = mActivity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                FILE_PATH_COLUMN, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        return PhotoPickerUtility.getAllDirectoriesWithImages(imagecursor);
    }

    // Go to the gallery, via an intent, which has the most photos.
    private static void goToAlbum(int pos) {
        Intent mainIntent = new Intent(mActivity, PhotoPickerActivity.class);
        mainIntent.putExtra("album", albumList.get(pos));
        mActivity.startActivity(mainIntent);
    }
}
