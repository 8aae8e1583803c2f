/*
 * Holds one best-of article, from its list summary up to its full body, items, author and related
 * articles, and carries it between screens through a Parcel. Gson fills the annotated fields, and
 * the two client fields start as null and false. getFirstLetterOfTheName builds on getPureName, so
 * both depend on the same prefix rule. The Parcel form nests Author, Bestofitem and Bestofmention
 * itself, so each of those types must keep its own reader and writer in the same order.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A best-of article: the list screens use id, name and image, the detail screen the rest. The
 * Facebook count and the first-in-group flag are set on the client.
 */
public class Bestofmention implements Parcelable {

    /**
     * The prefix includes the trailing space, so "The Best Pizza" strips to "Pizza" and not "
     * Pizza".
     */
    private static final String NAME_PREFIX = "The Best ";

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
    @SerializedName("share_url")
    private String shareUrl;

    @Expose
    @SerializedName("date_published")
    private String datePublished;

    @Expose
    @SerializedName("body")
    private String body;

    @Expose
    @SerializedName("author")
    private Author author;

    @Expose
    @SerializedName("best_of_items")
    private List<Bestofitem> bestOfItems;

    /**
     * This list has the same type as this class, so a related article can itself carry related
     * articles, and the Parcel writes the whole nested list.
     */
    @Expose
    @SerializedName("related_articles")
    private List<Bestofmention> relatedArticles;

    /**
     * These fields are not annotated, so they start as null and false and change only through
     * their setters.
     */
    private String facebookCount;
    private boolean firstInGroup;

    public Bestofmention(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * For ids that arrive as text, such as a place's best-of appearances.
     */
    public Bestofmention(String id, String name, String imageUrl) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number, such
        // as null, "12a" or " 12".
        this(Integer.parseInt(id), name, imageUrl);
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Bestofmention(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        shareUrl = in.readString();
        datePublished = in.readString();
        body = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given a null list, so a
        // summary-only article keeps null items and null related articles after the round trip.
        bestOfItems = in.createTypedArrayList(Bestofitem.CREATOR);
        relatedArticles = in.createTypedArrayList(Bestofmention.CREATOR);
        facebookCount = in.readString();
        firstInGroup = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(shareUrl);
        dest.writeString(datePublished);
        dest.writeString(body);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(bestOfItems);
        dest.writeTypedList(relatedArticles);
        dest.writeString(facebookCount);
        dest.writeByte((byte) (firstInGroup ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bestofmention> CREATOR = new Creator<Bestofmention>() {
        @Override
        public Bestofmention createFromParcel(Parcel in) {
            return new Bestofmention(in);
        }

        @Override
        public Bestofmention[] newArray(int size) {
            return new Bestofmention[size];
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

    /**
     * The name without its leading "The Best ", which every best-of title carries.
     */
    public String getPureName() {
        // For example, "The Best Bagels in Toronto" returns "Bagels in Toronto". A name without
        // the exact prefix, such as "Best Bagels", comes back unchanged, and a null name throws
        // NullPointerException.
        if (name.startsWith(NAME_PREFIX)) return name.substring(NAME_PREFIX.length());
        return name;
    }

    /**
     * The first character of the pure name, upper-cased, used to sort and group the list.
     */
    public String getFirstLetterOfTheName() {
        // For example, "The Best bagels" gives "b", which is upper-cased to "B". If the name is
        // exactly "The Best ", the pure name is empty and substring throws
        // StringIndexOutOfBoundsException. toUpperCase follows the default locale.
        return getPureName().substring(0, 1).toUpperCase();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<Bestofitem> getBestOfItems() {
        return bestOfItems;
    }

    public void setBestOfItems(List<Bestofitem> bestOfItems) {
        this.bestOfItems = bestOfItems;
    }

    public List<Bestofmention> getRelatedArticles() {
        return relatedArticles;
    }

    public void setRelatedArticles(List<Bestofmention> relatedArticles) {
        this.relatedArticles = relatedArticles;
    }

    public String getFacebookCount() {
        return facebookCount;
    }

    public void setFacebookCount(String facebookCount) {
        this.facebookCount = facebookCount;
    }

    public boolean isFirstInGroup() {
        return firstInGroup;
    }

    public void setFirstInGroup(boolean firstInGroup) {
        this.firstInGroup = firstInGroup;
    }
}
