/*
 * Models a user's event entry that Gson fills from the JSON keys id, object_id and event, and that
 * can be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must follow the same sequence: the two ints, then the nested Event. Parcel values
 * are matched by position, so reordering one side alone misreads the rest.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's event entry, wrapping the linked event.
 */
public class UserEvent implements Parcelable {
    /**
     * Filled from the JSON key "id"; objectId comes from the separate key "object_id".
     */
    @Expose
    @SerializedName("id")
    private int userEventId;
    @Expose
    @SerializedName("object_id")
    private int objectId;
    @Expose
    @SerializedName("event")
    private Event event;

    public UserEvent(int userEventId, int objectId, Event event) {
        this.userEventId = userEventId;
        this.objectId = objectId;
        this.event = event;
    }

    /**
     * Reads userEventId first, then objectId, the same order writeToParcel writes them; swapping
     * them would swap the two ids silently, since both are ints.
     */
    protected UserEvent(Parcel in) {
        userEventId = in.readInt();
        objectId = in.readInt();
        // Event's class loader is used to rebuild the nested Parcelable; a null event written by
        // writeParcelable reads back as null.
        event = in.readParcelable(Event.class.getClassLoader());
    }

    public static final Creator<UserEvent> CREATOR = new Creator<UserEvent>() {
        @Override
        public UserEvent createFromParcel(Parcel in) {
            return new UserEvent(in);
        }

        @Override
        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userEventId);
        dest.writeInt(objectId);
        // The nested Event is written with the same flags after the two ints, so it is flattened
        // inside this parcel.
        dest.writeParcelable(event, flags);
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getUserEventId() {
        return userEventId;
    }

    public void setUserEventId(int userEventId) {
        this.userEventId = userEventId;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
