/*
 * Holds one user photo of a listing, read from JSON through its @SerializedName keys and passed
 * between components as a Parcelable. It embeds a whole Place as listing and two Owner objects,
 * profile and instagramUser, each parcelled by its own class's code. Parcelling a photo therefore
 * also writes every field of its place. Owner, the nested type, holds a display name and avatar
 * URL for either source.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo of a listing uploaded by a user. A photo from the app has a profile; one pulled from
 * Instagram has an Instagram user instead.
 */
public class UserPhoto implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * listing is a full Place, so the parcel grows with that place's body text and best-of list.
     */
    @Expose
    @SerializedName("listing")
    private Place listing;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("prism_image_url")
    private String prismImageUrl;

    /**
     * The JSON key date_created maps to creationDate and is kept as the raw string.
     */
    @Expose
    @SerializedName("date_created")
    private String creationDate;

    @Expose
    @SerializedName("profile")
    private Owner profile;

    /**
     * profile and instagramUser share the Owner type; either may be null, and writeParcelable and
     * readParcelable carry a null as a marker.
     */
    @Expose
    @SerializedName("instagram_user")
    private Owner instagramUser;

    public UserPhoto(int id, Place listing, String description, String prismImageUrl, String creationDate, Owner profile, Owner instagramUser) {
        this.id = id;
        this.listing = listing;
        this.description = description;
        this.prismImageUrl = prismImageUrl;
        this.creationDate = creationDate;
        this.profile = profile;
        this.instagramUser = instagramUser;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected UserPhoto(Parcel in) {
        id = in.readInt();
        // Place's class loader lets readParcelable find Place.CREATOR, which reads all of Place's
        // own slots before description is read here.
        listing = in.readParcelable(Place.class.getClassLoader());
        description = in.readString();
        prismImageUrl = in.readString();
        creationDate = in.readString();
        // profile is read before instagramUser, and both are Owner, so swapping the order on one
        // side would quietly exchange the two owners instead of failing.
        profile = in.readParcelable(Owner.class.getClassLoader());
        instagramUser = in.readParcelable(Owner.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeParcelable writes the class name and then the whole Place; a null listing writes
        // only a null marker.
        dest.writeParcelable(listing, flags);
        dest.writeString(description);
        dest.writeString(prismImageUrl);
        dest.writeString(creationDate);
        dest.writeParcelable(profile, flags);
        dest.writeParcelable(instagramUser, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserPhoto> CREATOR = new Creator<UserPhoto>() {
        @Override
        public UserPhoto createFromParcel(Parcel in) {
            return new UserPhoto(in);
        }

        @Override
        public UserPhoto[] newArray(int size) {
            return new UserPhoto[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Place getListing() {
        return listing;
    }

    public void setListing(Place listing) {
        this.listing = listing;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrismImageUrl() {
        return prismImageUrl;
    }

    public void setPrismImageUrl(String prismImageUrl) {
        this.prismImageUrl = prismImageUrl;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Owner getProfile() {
        return profile;
    }

    public void setProfile(Owner profile) {
        this.profile = profile;
    }

    public Owner getInstagramUser() {
        return instagramUser;
    }

    public void setInstagramUser(Owner instagramUser) {
        this.instagramUser = instagramUser;
    }

    /**
     * Who took the photo: a user profile or an Instagram user, shown by name and avatar.
     */
    public static class Owner implements Parcelable {

        @Expose
        @SerializedName("full_name")
        private String fullName;

        @Expose
        @SerializedName("avatar_url")
        private String avatarUrl;

        public Owner(String fullName, String avatarUrl) {
            this.fullName = fullName;
            this.avatarUrl = avatarUrl;
        }

        /**
         * Reads the two strings in the order writeToParcel writes them: name first, then avatar
         * URL.
         */
        protected Owner(Parcel in) {
            fullName = in.readString();
            avatarUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fullName);
            dest.writeString(avatarUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Found through readParcelable from the class name written before each Owner; it serves
         * both the profile and the Instagram user.
         */
        public static final Creator<Owner> CREATOR = new Creator<Owner>() {
            @Override
            public Owner createFromParcel(Parcel in) {
                return new Owner(in);
            }

            @Override
            public Owner[] newArray(int size) {
                return new Owner[size];
            }
        };

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
