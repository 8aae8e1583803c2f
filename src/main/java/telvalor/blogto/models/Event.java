/*
 * Holds one event as Gson reads it from the API and carries it between screens through a Parcel,
 * along with its venue Coordinates and its list of TimePeriod ranges. The two ids are boxed
 * Integers so they can be null. writeToParcel guards each id with a presence byte, and the Parcel
 * constructor checks that byte before it reads an int. TimePeriod follows the same
 * reader-and-writer pattern and is rebuilt through its own CREATOR when the event's list is read
 * back. Both methods must keep one field order, including where the flag bytes sit.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An event. listingId is the venue's listing and is null when the venue is not a listing.
 */
public class Event implements Parcelable {

    /**
     * The id is boxed so an absent value stays null. The short constructor still takes an int, so
     * events built there always have an id.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("venue_name")
    private String venueName;

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * Null means there is no listing to link to. Callers must check it before unboxing, because
     * unboxing null throws NullPointerException.
     */
    @Expose
    @SerializedName("listing_id")
    private Integer listingId;

    @Expose
    @SerializedName("location")
    private Coordinates location;

    @Expose
    @SerializedName("start_date_time")
    private String startDateTime;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    /**
     * This field is primitive, so an event whose JSON lacks the key reads as not a top pick.
     */
    @Expose
    @SerializedName("is_top_pick")
    private boolean isTopPick;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    @Expose
    @SerializedName("website")
    private String website;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("time_periods")
    private List<TimePeriod> timePeriods;

    /**
     * Sets only id, title and image; every other field stays null, and isTopPick stays false,
     * until a setter changes it.
     */
    public Event(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The two nullable ids are each
     * preceded by a byte telling whether a value follows.
     */
    protected Event(Parcel in) {
        // A 0 byte means writeToParcel found no id and wrote no int after it. Reading an int here
        // anyway would shift every later field by four bytes.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        title = in.readString();
        imageUrl = in.readString();
        venueName = in.readString();
        address = in.readString();
        // The same presence-byte check applies to the venue listing id.
        if (in.readByte() == 0) {
            listingId = null;
        } else {
            listingId = in.readInt();
        }
        // A null location stays null; otherwise Coordinates rebuilds itself with this class
        // loader.
        location = in.readParcelable(Coordinates.class.getClassLoader());
        startDateTime = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // The flag byte sits between endTime and shareUrl in both methods; 1 reads as true and 0
        // as false.
        isTopPick = in.readByte() != 0;
        shareUrl = in.readString();
        website = in.readString();
        description = in.readString();
        // A list that was written as null comes back as null, not as an empty list.
        timePeriods = in.createTypedArrayList(TimePeriod.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as the marker 0 alone, and a set id as 1 followed by the int.
        // Passing a null Integer straight to writeInt would unbox it and throw
        // NullPointerException.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(venueName);
        dest.writeString(address);
        // listingId uses the same encoding: for example, 42 becomes byte 1 then int 42, and null
        // becomes byte 0 alone.
        if (listingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(listingId);
        }
        dest.writeParcelable(location, flags);
        dest.writeString(startDateTime);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeByte((byte) (isTopPick ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeString(website);
        dest.writeString(description);
        // Each TimePeriod in the list is written through its own writeToParcel.
        dest.writeTypedList(timePeriods);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so this returns 0.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild events from a Parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getListingId() {
        return listingId;
    }

    public void setListingId(Integer listingId) {
        this.listingId = listingId;
    }

    public Coordinates getLocation() {
        return location;
    }

    public void setLocation(Coordinates location) {
        this.location = location;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean getIsTopPick() {
        return isTopPick;
    }

    public void setIsTopPick(boolean isTopPick) {
        this.isTopPick = isTopPick;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TimePeriod> getTimePeriods() {
        return timePeriods;
    }

    public void setTimePeriods(List<TimePeriod> timePeriods) {
        this.timePeriods = timePeriods;
    }

    /**
     * One date range of the event; start and end are "yyyy-MM-dd'T'hh:mm:ss" text.
     */
    public static class TimePeriod implements Parcelable {

        /**
         * These dates are kept as text; turning them into dates is left to the caller.
         */
        @Expose
        @SerializedName("start_date_time")
        private String startDateTime;

        @Expose
        @SerializedName("end_date_time")
        private String endDateTime;

        /**
         * This field is primitive, so a missing all_day key reads as false.
         */
        @Expose
        @SerializedName("all_day")
        private boolean allDay;

        public TimePeriod(String startDateTime, String endDateTime, boolean allDay) {
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.allDay = allDay;
        }

        /**
         * Reads the start, then the end, then the all-day byte, which is the order writeToParcel
         * uses.
         */
        protected TimePeriod(Parcel in) {
            startDateTime = in.readString();
            endDateTime = in.readString();
            allDay = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(startDateTime);
            dest.writeString(endDateTime);
            dest.writeByte((byte) (allDay ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Event's Parcel constructor uses this creator through createTypedArrayList to rebuild
         * each period.
         */
        public static final Creator<TimePeriod> CREATOR = new Creator<TimePeriod>() {
            @Override
            public TimePeriod createFromParcel(Parcel in) {
                return new TimePeriod(in);
            }

            @Override
            public TimePeriod[] newArray(int size) {
                return new TimePeriod[size];
            }
        };

        public String getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public boolean getAllDay() {
            return allDay;
        }

        public void setAllDay(boolean allDay) {
            this.allDay = allDay;
        }
    }
}
