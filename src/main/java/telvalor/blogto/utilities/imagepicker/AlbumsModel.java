package telvalor.blogto.utilities.imagepicker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One folder of the device's images: its name and the paths of its images, newest first.
 * Serializable (and not Parcelable) so it travels as the "album" intent extra.
 */
public class AlbumsModel implements Serializable {

    public String folderName;
    public ArrayList<String> folderImages = new ArrayList<>();

    public AlbumsModel(String folderName) {
        this.folderName = folderName;
    }
}
