/*
 * Holds one favourited listing as received from JSON through Gson, with each field bound to the
 * JSON key named in its annotation, and lets it travel between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must handle the fields in the same order (id, creation
 * date, then listing), because a Parcel is read back in sequence with no field names.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserFavourite implements Parcelable {

    @Expose
    @SerializedName("id")
    private int favouriteId;

    @Expose
    @SerializedName("date_created")
    private String dateCreated;

    @Expose
    @SerializedName("listing")
    private Place listing;

    public UserFavourite(int favouriteId, String dateCreated, Place listing) {
        this.favouriteId = favouriteId;
        this.dateCreated = dateCreated;
        this.listing = listing;
    }

    /**
     * The read order mirrors writeToParcel, so reordering either side shifts every later value.
     * Place's class loader is passed so the nested listing can be rebuilt.
     */
    protected UserFavourite(Parcel in) {
        favouriteId = in.readInt();
        dateCreated = in.readString();
        listing = in.readParcelable(Place.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(favouriteId);
        dest.writeString(dateCreated);
        dest.writeParcelable(listing, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserFavourite> CREATOR = new Creator<UserFavourite>() {
        @Override
        public UserFavourite createFromParcel(Parcel in) {
            return new UserFavourite(in);
        }

        @Override
        public UserFavourite[] newArray(int size) {
            return new UserFavourite[size];
        }
    };

    public int getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(int favouriteId) {
        this.favouriteId = favouriteId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Place getListing() {
        return listing;
    }

    public void setListing(Place listing) {
        this.listing = listing;
    }
}
