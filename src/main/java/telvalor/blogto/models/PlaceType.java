/*
 * Holds one top-level listing type, read from JSON through its @SerializedName keys and handed
 * between components as a Parcelable. Every server value, including order and listing count, is
 * kept as a String exactly as received, and nothing here parses it into a number. The selected
 * flag travels in the parcel after the server fields, so a selection made on the client survives
 * the hand-off.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A top-level listing type (the "category" of the places filter). selected is client state.
 */
public class PlaceType implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * order is a String, so a plain string comparison puts "10" before "9".
     */
    @Expose
    @SerializedName("order")
    private String order;

    @Expose
    @SerializedName("listing_count")
    private String listingCount;

    @Expose
    @SerializedName("sentence_name_plural")
    private String sentenceNamePlural;

    private boolean selected;

    /**
     * Sets every field, including the client-side selected flag.
     */
    public PlaceType(String id, String name, String order, String listingCount, String sentenceNamePlural, boolean selected) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.listingCount = listingCount;
        this.sentenceNamePlural = sentenceNamePlural;
        this.selected = selected;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected PlaceType(Parcel in) {
        id = in.readString();
        name = in.readString();
        order = in.readString();
        listingCount = in.readString();
        sentenceNamePlural = in.readString();
        // selected is stored as one byte, and any nonzero value reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(order);
        dest.writeString(listingCount);
        dest.writeString(sentenceNamePlural);
        // The last slot; any field appended here must be read after selected in the constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to restore a PlaceType, either on its own or nested inside a Place through
     * readParcelable.
     */
    public static final Creator<PlaceType> CREATOR = new Creator<PlaceType>() {
        @Override
        public PlaceType createFromParcel(Parcel in) {
            return new PlaceType(in);
        }

        @Override
        public PlaceType[] newArray(int size) {
            return new PlaceType[size];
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
