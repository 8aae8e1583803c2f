/*
 * Holds one to-do entry for a listing together with its done flag, mapped from JSON by Gson
 * through the annotated keys, and passes it between Android components as a Parcelable. The parcel
 * layout is id, creation date, listing, then the done flag, and the parcel constructor has to read
 * those fields in exactly that order.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserToDo implements Parcelable {

    @Expose
    @SerializedName("id")
    private int todoId;

    @Expose
    @SerializedName("date_created")
    private String dateCreated;

    @Expose
    @SerializedName("listing")
    private Place listing;

    @Expose
    @SerializedName("is_done")
    private boolean isDone = false;

    public UserToDo(int todoId, String dateCreated, Place listing, boolean isDone) {
        this.todoId = todoId;
        this.dateCreated = dateCreated;
        this.listing = listing;
        this.isDone = isDone;
    }

    protected UserToDo(Parcel in) {
        todoId = in.readInt();
        dateCreated = in.readString();
        listing = in.readParcelable(Place.class.getClassLoader());
        // The flag is stored as a single byte, and any non-zero byte reads back as true, so 1
        // gives true and 0 gives false.
        isDone = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(todoId);
        dest.writeString(dateCreated);
        dest.writeParcelable(listing, flags);
        // Written last to match the read order, with true stored as 1 and false as 0.
        dest.writeByte((byte) (isDone ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserToDo> CREATOR = new Creator<UserToDo>() {
        @Override
        public UserToDo createFromParcel(Parcel in) {
            return new UserToDo(in);
        }

        @Override
        public UserToDo[] newArray(int size) {
            return new UserToDo[size];
        }
    };

    public int getTodoId() {
        return todoId;
    }

    public void setTodoId(int todoId) {
        this.todoId = todoId;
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

    public boolean getDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
