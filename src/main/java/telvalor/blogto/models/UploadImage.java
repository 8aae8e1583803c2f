package telvalor.blogto.models;

import android.net.Uri;

/**
 * A photo the user picked for upload, with the description typed for it.
 */
public class UploadImage {

    private Uri imagePath;
    private String description;

    public UploadImage(Uri imagePath, String description) {
        this.imagePath = imagePath;
        this.description = description;
    }

    public Uri getImagePath() {
        return imagePath;
    }

    public void setImagePath(Uri imagePath) {
        this.imagePath = imagePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
