package telvalor.blogto.utilities.imagepicker;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups the rows of a MediaStore images cursor into albums, one per folder.
 */
public class PhotoPickerUtility {

    /**
     * The cursor must hold MediaStore.Images.Media.DATA. Albums and their images keep the
     * cursor's order. A null cursor (no permission or no provider) gives no albums. The cursor
     * is managed by the calling activity, so it is not closed here.
     */
    public static ArrayList<AlbumsModel> getAllDirectoriesWithImages(Cursor cursor) {
        LinkedHashMap<String, AlbumsModel> albums = new LinkedHashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                String imagePath = cursor.getString(dataColumn);
                if (imagePath == null) {
                    continue;
                }
                File folder = new File(imagePath).getParentFile();
                String folderPath = folder != null ? folder.getAbsolutePath() : "";
                AlbumsModel album = albums.get(folderPath);
                if (album == null) {
                    album = new AlbumsModel(folder != null ? folder.getName() : "");
                    albums.put(folderPath, album);
                }
                album.folderImages.add(imagePath);
            } while (cursor.moveToNext());
        }
        return new ArrayList<>(albums.values());
    }
}
