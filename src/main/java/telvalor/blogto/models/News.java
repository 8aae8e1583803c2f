/*
 * Holds one news article, filled from JSON through the @SerializedName keys and passed between
 * Android components as a Parcelable. Besides its own fields it nests two Parcelable types of its
 * own, ArticleType and RankedEvent, and embeds Author and Bestofitem objects that are written and
 * restored by their own classes' parcel code. writeToParcel and the Parcel constructor must stay
 * in lockstep: the parcel is a flat stream, so the nth value written is the nth value read back.
 * Android rebuilds an instance by calling CREATOR, which hands the parcel to the protected
 * constructor.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news article. Ranked articles carry either ranked events or best-of items. The Facebook count
 * is set on the client.
 */
public class News implements Parcelable {

    /**
     * id is a boxed Integer, so an article built without an id holds null rather than 0, and the
     * parcel code has to carry that null through.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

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
    @SerializedName("date_published")
    private String datePublished;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    /**
     * type is a nested Parcelable with a numeric id and a name; it is written with
     * writeParcelable, so a null type comes back as null.
     */
    @Expose
    @SerializedName("type")
    private ArticleType type;

    @Expose
    @SerializedName("body")
    private String body;

    @Expose
    @SerializedName("author")
    private Author author;

    /**
     * Either list may be null when it was never set; writeTypedList records null as a length of -1
     * and createTypedArrayList turns that back into null, so a null list is not widened to an
     * empty one.
     */
    @Expose
    @SerializedName("ranked_events")
    private List<RankedEvent> rankedEvents;

    @Expose
    @SerializedName("best_of_items")
    private List<Bestofitem> bestOfItems;

    private String facebookCount;

    /**
     * Sets only id, name and imageUrl; every other field, including both lists, starts null. The
     * int argument is boxed into the Integer field, so an article built this way never has a null
     * id.
     */
    public News(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The nullable id is preceded by
     * a byte telling whether a value follows.
     */
    protected News(Parcel in) {
        // A zero byte means no id was written, so nothing more is read for this slot. Reading an
        // int after a 0 flag would consume the name's data as the id and shift every later field.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        imageUrl = in.readString();
        imageCredit = in.readString();
        datePublished = in.readString();
        shareUrl = in.readString();
        // readParcelable needs a class loader that can find ArticleType and its CREATOR, which
        // then reads the nested id and name.
        type = in.readParcelable(ArticleType.class.getClassLoader());
        body = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        // Reads a length and then one RankedEvent per entry through RankedEvent.CREATOR; no class
        // name is stored per item, so the CREATOR must match the type passed to writeTypedList.
        rankedEvents = in.createTypedArrayList(RankedEvent.CREATOR);
        bestOfItems = in.createTypedArrayList(Bestofitem.CREATOR);
        facebookCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id 42 writes byte 1 and then int 42; a null id writes only byte 0, one slot
        // shorter, which the constructor's matching branch accounts for.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(imageCredit);
        dest.writeString(datePublished);
        dest.writeString(shareUrl);
        // writeParcelable stores the class name before the object's fields so the reader can pick
        // the right CREATOR; a null type writes only a null marker.
        dest.writeParcelable(type, flags);
        dest.writeString(body);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(rankedEvents);
        dest.writeTypedList(bestOfItems);
        // facebookCount is the last slot, so any field added after it must also be read after
        // facebookCount in the constructor.
        dest.writeString(facebookCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild News objects; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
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

    public List<RankedEvent> getRankedEvents() {
        return rankedEvents;
    }

    public void setRankedEvents(List<RankedEvent> rankedEvents) {
        this.rankedEvents = rankedEvents;
    }

    /**
     * The ranked places of a best-of article.
     */
    public List<Bestofitem> getBestOfItems() {
        return bestOfItems;
    }

    public void setBestOfItems(List<Bestofitem> bestOfItems) {
        this.bestOfItems = bestOfItems;
    }

    public String getFacebookCount() {
        return facebookCount;
    }

    public void setFacebookCount(String facebookCount) {
        this.facebookCount = facebookCount;
    }

    /**
     * The article's type as the article itself carries it (numeric id and name).
     */
    public static class ArticleType implements Parcelable {

        /**
         * A primitive int, written unconditionally, so unlike News.id it cannot hold null; an
         * unset id reads as 0.
         */
        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("name")
        private String name;

        public ArticleType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the int id and then the name, matching writeToParcel's order.
         */
        protected ArticleType(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by News through readParcelable, which finds this field on the class named in the
         * parcel.
         */
        public static final Creator<ArticleType> CREATOR = new Creator<ArticleType>() {
            @Override
            public ArticleType createFromParcel(Parcel in) {
                return new ArticleType(in);
            }

            @Override
            public ArticleType[] newArray(int size) {
                return new ArticleType[size];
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
    }

    /**
     * An event ranked inside an article. eventAdded is set on the client when the user saves it.
     */
    public static class RankedEvent implements Parcelable {

        @Expose
        @SerializedName("event_id")
        private int eventId;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("venue_name")
        private String venueName;

        @Expose
        @SerializedName("description")
        private String description;

        private boolean eventAdded;

        /**
         * Sets every server field and leaves eventAdded false.
         */
        public RankedEvent(int eventId, String title, String date, String venueName, String description) {
            this.eventId = eventId;
            this.title = title;
            this.date = date;
            this.venueName = venueName;
            this.description = description;
        }

        protected RankedEvent(Parcel in) {
            eventId = in.readInt();
            title = in.readString();
            date = in.readString();
            venueName = in.readString();
            description = in.readString();
            // A boolean is stored as one byte: true writes 1 and false writes 0, and any nonzero
            // byte reads back as true.
            eventAdded = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(eventId);
            dest.writeString(title);
            dest.writeString(date);
            dest.writeString(venueName);
            dest.writeString(description);
            dest.writeByte((byte) (eventAdded ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList in News, which calls it once for each list entry.
         */
        public static final Creator<RankedEvent> CREATOR = new Creator<RankedEvent>() {
            @Override
            public RankedEvent createFromParcel(Parcel in) {
                return new RankedEvent(in);
            }

            @Override
            public RankedEvent[] newArray(int size) {
                return new RankedEvent[size];
            }
        };

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getVenueName() {
            return venueName;
        }

        public void setVenueName(String venueName) {
            this.venueName = venueName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isEventAdded() {
            return eventAdded;
        }

        public void setEventAdded(boolean eventAdded) {
            this.eventAdded = eventAdded;
        }
    }
}
