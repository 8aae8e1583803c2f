/*
 * Holds one rated listing with the user's rating, mapped from JSON by Gson using the annotated key
 * names, and passes it between Android components as a Parcelable. It follows the favourite
 * model's layout with an added int rating written last, so the parcel order is id, creation date,
 * listing, rating. The parcel constructor must read exactly that sequence.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRated implements Parcelable {

    @Expose
    @SerializedName("id")
    private int ratedId;

    @Expose
    @SerializedName("date_created")
    private String dateCreated;

    @Expose
    @SerializedName("listing")
    private Place listing;

    @Expose
    @SerializedName("rating")
    private int rating = 0;

    public UserRated(int ratedId, String dateCreated, Place listing, int rating) {
        this.ratedId = ratedId;
        this.dateCreated = dateCreated;
        this.listing = listing;
        this.rating = rating;
    }

    /**
     * Reads in the order writeToParcel writes. The rating comes last, after the nested listing, so
     * a field added before it on only one side would corrupt the value read here.
     */
    protected UserRated(Parcel in) {
        ratedId = in.readInt();
        dateCreated = in.readString();
        listing = in.readParcelable(Place.class.getClassLoader());
        rating = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratedId);
        dest.writeString(dateCreated);
        dest.writeParcelable(listing, flags);
        dest.writeInt(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays of this type from a parcel.
     */
    public static final Creator<UserRated> CREATOR = new Creator<UserRated>() {
        @Override
        public UserRated createFromParcel(Parcel in) {
            return new UserRated(in);
        }

        @Override
        public UserRated[] newArray(int size) {
            return new UserRated[size];
        }
    };

    public int getRatedId() {
        return ratedId;
    }

    public void setRatedId(int ratedId) {
        this.ratedId = ratedId;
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

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
