/*
 * Carries one ranked entry of a best-of list, filled by Gson from the JSON keys in the annotations
 * and passed between screens through a Parcel. Beside the server fields it keeps two client-side
 * flags; the Parcel round trip keeps them, and the public constructor leaves them false.
 * writeToParcel and the Parcel constructor must keep the same field order. CREATOR is what
 * Bestofmention uses to rebuild its list of items.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A ranked place inside a best-of list. listing is the id of the place, not a Place. The favourite
 * and to-do flags are set on the client from the user's own lists; the server does not send them.
 */
public class Bestofitem implements Parcelable {

    /**
     * listing and rank are ints, so an item whose JSON lacks either key gets 0 rather than null.
     */
    @Expose
    @SerializedName("listing")
    private int listing;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("rank")
    private int rank;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("coordinates")
    private Coordinates coordinates;

    private boolean favourite;
    private boolean addedToTodo;

    /**
     * Builds an item with both client flags false; they are set afterwards through the setters.
     */
    public Bestofitem(int listing, String name, String imageUrl, int rank, String description, Coordinates coordinates) {
        this.listing = listing;
        this.name = name;
        this.imageUrl = imageUrl;
        this.rank = rank;
        this.description = description;
        this.coordinates = coordinates;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Bestofitem(Parcel in) {
        listing = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        rank = in.readInt();
        description = in.readString();
        // The class loader lets the Parcel find Coordinates. A null coordinates field written by
        // writeToParcel reads back as null.
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        favourite = in.readByte() != 0;
        addedToTodo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(listing);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(rank);
        dest.writeString(description);
        // Coordinates is written as a nested Parcelable together with its class name, which
        // readParcelable needs to rebuild it.
        dest.writeParcelable(coordinates, flags);
        dest.writeByte((byte) (favourite ? 1 : 0));
        dest.writeByte((byte) (addedToTodo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bestofitem> CREATOR = new Creator<Bestofitem>() {
        @Override
        public Bestofitem createFromParcel(Parcel in) {
            return new Bestofitem(in);
        }

        @Override
        public Bestofitem[] newArray(int size) {
            return new Bestofitem[size];
        }
    };

    public int getListing() {
        return listing;
    }

    public void setListing(int listing) {
        this.listing = listing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isAddedToTodo() {
        return addedToTodo;
    }

    public void setAddedToTodo(boolean addedToTodo) {
        this.addedToTodo = addedToTodo;
    }
}
