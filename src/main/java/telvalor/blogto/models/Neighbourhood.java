/*
 * Holds one neighbourhood as the API sends it, with every value as text, plus a selected flag that
 * lives only on the client. The flag goes through the Parcel too, so a selection is kept across a
 * Parcel round trip. writeToParcel and the Parcel constructor write five strings and then one
 * byte, in a fixed order. CREATOR rebuilds instances for lists read from a Parcel.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city neighbourhood (the server spells it "neighborhood"). selected is client state.
 */
public class Neighbourhood implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The order is text, as in Category, so string comparison puts "10" before "9".
     */
    @Expose
    @SerializedName("order")
    private String order;

    @Expose
    @SerializedName("listing_count")
    private String listingCount;

    @Expose
    @SerializedName("sentence_name")
    private String sentenceName;

    /**
     * This field carries no Gson annotation; on the client it is set through the constructor and
     * setSelected.
     */
    private boolean selected;

    /**
     * Unlike Category, this constructor also takes the selection flag.
     */
    public Neighbourhood(String id, String name, String order, String listingCount, String sentenceName, boolean selected) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.listingCount = listingCount;
        this.sentenceName = sentenceName;
        this.selected = selected;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Neighbourhood(Parcel in) {
        id = in.readString();
        name = in.readString();
        order = in.readString();
        listingCount = in.readString();
        sentenceName = in.readString();
        // The selection byte comes last in both methods; 1 reads as selected and 0 as not
        // selected.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(order);
        dest.writeString(listingCount);
        dest.writeString(sentenceName);
        // Writing the flag keeps the user's selection across a Parcel round trip instead of
        // resetting it to false.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so this returns 0.
        return 0;
    }

    public static final Creator<Neighbourhood> CREATOR = new Creator<Neighbourhood>() {
        @Override
        public Neighbourhood createFromParcel(Parcel in) {
            return new Neighbourhood(in);
        }

        @Override
        public Neighbourhood[] newArray(int size) {
            return new Neighbourhood[size];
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

    public String getSentenceName() {
        return sentenceName;
    }

    public void setSentenceName(String sentenceName) {
        this.sentenceName = sentenceName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
