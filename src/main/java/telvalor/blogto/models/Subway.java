/*
 * Holds one subway stop, read from JSON through its @SerializedName keys and passed between
 * components as a Parcelable. Its id, name and coordinates come from the server, and a client-side
 * selected flag travels with them in the parcel.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subway stop, used as a location filter. selected is client state.
 */
public class Subway implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Coordinates is a nested Parcelable; a null value is written as a null marker and read back
     * as null.
     */
    @Expose
    @SerializedName("coordinates")
    private Coordinates coordinates;

    private boolean selected;

    public Subway(int id, String name, Coordinates coordinates, boolean selected) {
        this.id = id;
        this.name = name;
        this.coordinates = coordinates;
        this.selected = selected;
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    protected Subway(Parcel in) {
        // Reads in the order writeToParcel wrote: int id, name string, coordinates parcelable,
        // then the selected byte.
        id = in.readInt();
        name = in.readString();
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        // Any nonzero byte means the stop was selected.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeParcelable(coordinates, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subway> CREATOR = new Creator<Subway>() {
        @Override
        public Subway createFromParcel(Parcel in) {
            return new Subway(in);
        }

        @Override
        public Subway[] newArray(int size) {
            return new Subway[size];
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

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
