/*
 * Holds one listing, read from JSON through its @SerializedName keys and passed between Android
 * components as a Parcelable. After the server fields, the parcel carries the user's rating,
 * favourite and to-do flags and a Facebook count, so those client values survive a hand-off. It
 * nests Coordinates, PlaceType, Category, Neighbourhood and Author as parcelables, plus a list of
 * its own BestOfAppearance type. fromBestOf builds a partial Place from a best-of item, setting
 * only id, name, image and coordinates.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A listing (a place). The user's rating, favourite and to-do flags and the Facebook count are
 * set on the client; the server does not send them.
 */
public class Place implements Parcelable {

    /**
     * A primitive int, so unlike News there is no null marker in the parcel; an unset id is 0.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("image_credit")
    private String imageCredit;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("website")
    private String website;

    /**
     * Kept as a String, so whatever the server sends, including null, passes through without
     * parsing.
     */
    @Expose
    @SerializedName("dinesafe_establishment_id")
    private String dinesafeEstablishmentId;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    @Expose
    @SerializedName("coordinates")
    private Coordinates coordinates;

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    @Expose
    @SerializedName("appears_in_best_of_lists")
    private boolean appearsInBestOfLists;

    @Expose
    @SerializedName("type")
    private PlaceType type;

    /**
     * subType is typed Category rather than PlaceType, so the top-level type and the sub-type are
     * restored by different classes, each with its own CREATOR.
     */
    @Expose
    @SerializedName("sub_type")
    private Category subType;

    @Expose
    @SerializedName("default_neighborhood")
    private Neighbourhood defaultNeighborhood;

    @Expose
    @SerializedName("best_of_appearances")
    private List<BestOfAppearance> bestOfAppearances;

    @Expose
    @SerializedName("author")
    private Author author;

    @Expose
    @SerializedName("date_published")
    private String datePublished;

    @Expose
    @SerializedName("body")
    private String body;

    /**
     * rating is a double from the server, separate from userRating, which is the int the user
     * gave; the parcel keeps both.
     */
    @Expose
    @SerializedName("rating")
    private double rating;

    private int userRating;
    private boolean userIsFavourite;
    private boolean userIsToDo;
    private String facebookCount;

    /**
     * Sets only id, name and imageUrl; other strings and objects stay null, rating and userRating
     * are 0 and every flag is false.
     */
    public Place(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * A place for a best-of item: its listing id, name, image and coordinates.
     */
    public static Place fromBestOf(Bestofitem bestofitem) {
        // getListing supplies the place id. Apart from id, name, image URL and coordinates
        // everything keeps its default, so address, type, body and ratings are absent from the
        // result.
        Place place = new Place(bestofitem.getListing(), bestofitem.getName(), bestofitem.getImageUrl());
        place.setCoordinates(bestofitem.getCoordinates());
        return place;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Place(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        imageCredit = in.readString();
        address = in.readString();
        phone = in.readString();
        website = in.readString();
        dinesafeEstablishmentId = in.readString();
        shareUrl = in.readString();
        // A null coordinates was written as a null marker, so this returns null.
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        appearsInBestOfLists = in.readByte() != 0;
        type = in.readParcelable(PlaceType.class.getClassLoader());
        subType = in.readParcelable(Category.class.getClassLoader());
        defaultNeighborhood = in.readParcelable(Neighbourhood.class.getClassLoader());
        // A null list comes back as null and an empty list as empty, because writeTypedList writes
        // -1 for null and 0 for empty.
        bestOfAppearances = in.createTypedArrayList(BestOfAppearance.CREATOR);
        author = in.readParcelable(Author.class.getClassLoader());
        datePublished = in.readString();
        body = in.readString();
        rating = in.readDouble();
        // The client fields are read only after rating, mirroring writeToParcel; reading them
        // earlier would misalign every value that follows.
        userRating = in.readInt();
        userIsFavourite = in.readByte() != 0;
        userIsToDo = in.readByte() != 0;
        facebookCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(imageCredit);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(website);
        dest.writeString(dinesafeEstablishmentId);
        dest.writeString(shareUrl);
        // writeParcelable records the class name first; a null coordinates writes only a null
        // marker, which readParcelable returns as null.
        dest.writeParcelable(coordinates, flags);
        dest.writeByte((byte) (appearsInBestOfLists ? 1 : 0));
        dest.writeParcelable(type, flags);
        dest.writeParcelable(subType, flags);
        dest.writeParcelable(defaultNeighborhood, flags);
        // Writes the count and then each BestOfAppearance's fields with no class name, which is
        // why the constructor names BestOfAppearance.CREATOR.
        dest.writeTypedList(bestOfAppearances);
        dest.writeParcelable(author, flags);
        dest.writeString(datePublished);
        dest.writeString(body);
        // writeDouble keeps the full value, so a rating of 4.5 reads back as 4.5.
        dest.writeDouble(rating);
        dest.writeInt(userRating);
        dest.writeByte((byte) (userIsFavourite ? 1 : 0));
        dest.writeByte((byte) (userIsToDo ? 1 : 0));
        // facebookCount is the last slot; a new field written after it must be read after it in
        // the constructor.
        dest.writeString(facebookCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImageCredit() {
        return imageCredit;
    }

    public void setImageCredit(String imageCredit) {
        this.imageCredit = imageCredit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDinesafeEstablishmentId() {
        return dinesafeEstablishmentId;
    }

    public void setDinesafeEstablishmentId(String dinesafeEstablishmentId) {
        this.dinesafeEstablishmentId = dinesafeEstablishmentId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean getAppearsInBestOfLists() {
        return appearsInBestOfLists;
    }

    public void setAppearsInBestOfLists(boolean appearsInBestOfLists) {
        this.appearsInBestOfLists = appearsInBestOfLists;
    }

    public PlaceType getType() {
        return type;
    }

    public void setType(PlaceType type) {
        this.type = type;
    }

    public Category getSubType() {
        return subType;
    }

    public void setSubType(Category subType) {
        this.subType = subType;
    }

    public Neighbourhood getDefaultNeighborhood() {
        return defaultNeighborhood;
    }

    public void setDefaultNeighborhood(Neighbourhood defaultNeighborhood) {
        this.defaultNeighborhood = defaultNeighborhood;
    }

    public List<BestOfAppearance> getBestOfAppearances() {
        return bestOfAppearances;
    }

    public void setBestOfAppearances(List<BestOfAppearance> bestOfAppearances) {
        this.bestOfAppearances = bestOfAppearances;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public boolean getUserIsFavourite() {
        return userIsFavourite;
    }

    public void setUserIsFavourite(boolean userIsFavourite) {
        this.userIsFavourite = userIsFavourite;
    }

    public boolean getUserIsToDo() {
        return userIsToDo;
    }

    public void setUserIsToDo(boolean userIsToDo) {
        this.userIsToDo = userIsToDo;
    }

    public String getFacebookCount() {
        return facebookCount;
    }

    public void setFacebookCount(String facebookCount) {
        this.facebookCount = facebookCount;
    }

    /**
     * A best-of article this place appears in.
     */
    public static class BestOfAppearance implements Parcelable {

        /**
         * A String here, while Place.id is an int; written with writeString, so a null id
         * survives.
         */
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("image_url")
        private String imageUrl;

        public BestOfAppearance(String id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }

        /**
         * Reads id, name and imageUrl in write order. These objects sit inside a typed list, so a
         * mismatch would corrupt every later list entry and every Place field after the list.
         */
        protected BestOfAppearance(Parcel in) {
            id = in.readString();
            name = in.readString();
            imageUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList in Place, which calls it once for each appearance.
         */
        public static final Creator<BestOfAppearance> CREATOR = new Creator<BestOfAppearance>() {
            @Override
            public BestOfAppearance createFromParcel(Parcel in) {
                return new BestOfAppearance(in);
            }

            @Override
            public BestOfAppearance[] newArray(int size) {
                return new BestOfAppearance[size];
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

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
