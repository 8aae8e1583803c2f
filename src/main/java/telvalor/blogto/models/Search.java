/*
 * Represents one search result parsed by Gson from JSON with snake_case keys such as
 * date_published, listing_id and is_slideshow, each field marked with @Expose. It holds a listing
 * id, an article id, a name, a thumbnail URL, a path, a model name and a slideshow flag. It is
 * Parcelable so results can be passed between components. The Parcel constructor must read in the
 * order writeToParcel writes, because values are matched by position.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Search implements Parcelable {
    @Expose
    @SerializedName("date_published")
    private String datePublished;
    /**
     * listingId and articleId are primitive ints, so a key missing from the JSON leaves them at 0,
     * the same as an explicit 0.
     */
    @Expose
    @SerializedName("listing_id")
    private int listingId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("box_thumbnail_url")
    private String boxThumbnailUrl;
    @Expose
    @SerializedName("path")
    private String path;
    @Expose
    @SerializedName("article_id")
    private int articleId;
    /**
     * Kept as the raw model_name string; nothing in this class interprets it.
     */
    @Expose
    @SerializedName("model_name")
    private String modelName;
    /**
     * Primitive boolean, so a missing is_slideshow key leaves it false.
     */
    @Expose
    @SerializedName("is_slideshow")
    private boolean isSlideshow;

    /**
     * Sets all eight fields directly, in the same order they are declared.
     */
    public Search(String datePublished, int listingId, String name, String boxThumbnailUrl, String path, int articleId, String modelName, boolean isSlideshow) {
        this.datePublished = datePublished;
        this.listingId = listingId;
        this.name = name;
        this.boxThumbnailUrl = boxThumbnailUrl;
        this.path = path;
        this.articleId = articleId;
        this.modelName = modelName;
        this.isSlideshow = isSlideshow;
    }

    /**
     * Reads string, int, string, string, string, int, string, then one byte, matching
     * writeToParcel. Reading a string where an int was written would corrupt every later field.
     */
    protected Search(Parcel in) {
        datePublished = in.readString();
        listingId = in.readInt();
        name = in.readString();
        boxThumbnailUrl = in.readString();
        path = in.readString();
        articleId = in.readInt();
        modelName = in.readString();
        isSlideshow = in.readByte() != 0;
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(datePublished);
        dest.writeInt(listingId);
        dest.writeString(name);
        dest.writeString(boxThumbnailUrl);
        dest.writeString(path);
        dest.writeInt(articleId);
        dest.writeString(modelName);
        // The flag becomes a byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isSlideshow ? 1 : 0));
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public int getListingId() {
        return listingId;
    }

    public void setListingId(int listingId) {
        this.listingId = listingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBoxThumbnailUrl() {
        return boxThumbnailUrl;
    }

    public void setBoxThumbnailUrl(String boxThumbnailUrl) {
        this.boxThumbnailUrl = boxThumbnailUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    /**
     * Named setSlideshow, while the getter is isSlideshow; both use the isSlideshow field.
     */
    public void setSlideshow(boolean slideshow) {
        isSlideshow = slideshow;
    }
}
