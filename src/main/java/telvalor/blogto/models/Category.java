/*
 * Holds one listing category, keeping every value as the text the API sends, including the id,
 * order and listing count, and passes it between components through a Parcel. writeToParcel and
 * the Parcel constructor move the five strings in one fixed order. CREATOR lets Android rebuild
 * the object, for example inside a list of categories read from a Parcel.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A listing sub-type (for example a kind of restaurant) under a PlaceType.
 */
public class Category implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The order is stored as text. Compared as strings, "10" comes before "9", so a numeric order
     * needs parsing first.
     */
    @Expose
    @SerializedName("order")
    private String order;

    /**
     * This is also text as sent by the API; a missing key leaves it null rather than zero.
     */
    @Expose
    @SerializedName("listing_count")
    private String listingCount;

    @Expose
    @SerializedName("sentence_name_plural")
    private String sentenceNamePlural;

    /**
     * The constructor takes every value as text, in the same order the Parcel carries them.
     */
    public Category(String id, String name, String order, String listingCount, String sentenceNamePlural) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.listingCount = listingCount;
        this.sentenceNamePlural = sentenceNamePlural;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        order = in.readString();
        listingCount = in.readString();
        sentenceNamePlural = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are allowed here: writeString records a null and readString returns it.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(order);
        dest.writeString(listingCount);
        dest.writeString(sentenceNamePlural);
    }

    @Override
    public int describeContents() {
        // None of the contents is a file descriptor, so no flags are set.
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getListingCount() {
        return listingCount;
    }

    public void setListingCount(String listingCount) {
        this.listingCount = listingCount;
    }

    public String getSentenceNamePlural() {
        return sentenceNamePlural;
    }

    public void setSentenceNamePlural(String sentenceNamePlural) {
        this.sentenceNamePlural = sentenceNamePlural;
    }
}
