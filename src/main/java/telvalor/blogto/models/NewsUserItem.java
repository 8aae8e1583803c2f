/*
 * Models a user's news entry that Gson fills from JSON through the exposed keys id, object_id and
 * article, and that can be passed between Android components as a Parcelable. Parcel data is read
 * by position, not by name. So the Parcel constructor and writeToParcel must keep the same order:
 * two ints, then the nested News. A change on one side alone shifts every later value.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's news item, wrapping the linked article.
 */
public class NewsUserItem implements Parcelable {

    /**
     * Filled from the JSON key "id", not from a key named after the field.
     */
    @Expose
    @SerializedName("id")
    private int userItemId;
    /**
     * Filled from "object_id"; it is kept beside the nested article rather than taken from it.
     */
    @Expose
    @SerializedName("object_id")
    private int objectId;
    @Expose
    @SerializedName("article")
    private News article;

    public NewsUserItem(int userItemId, int objectId, News article) {
        this.userItemId = userItemId;
        this.objectId = objectId;
        this.article = article;
    }

    protected NewsUserItem(Parcel in) {
        userItemId = in.readInt();
        objectId = in.readInt();
        // News's class loader lets the nested Parcelable be rebuilt; a null article written by
        // writeParcelable reads back as null.
        article = in.readParcelable(News.class.getClassLoader());
    }

    public static final Creator<NewsUserItem> CREATOR = new Creator<NewsUserItem>() {
        @Override
        public NewsUserItem createFromParcel(Parcel in) {
            return new NewsUserItem(in);
        }

        @Override
        public NewsUserItem[] newArray(int size) {
            return new NewsUserItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userItemId);
        dest.writeInt(objectId);
        // The nested News is written with the same flags, so it is flattened inside this parcel
        // after the two ints.
        dest.writeParcelable(article, flags);
    }

    public int getUserItemId() {
        return userItemId;
    }

    public void setUserItemId(int userItemId) {
        this.userItemId = userItemId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public News getArticle() {
        return article;
    }

    public void setArticle(News article) {
        this.article = article;
    }
}
