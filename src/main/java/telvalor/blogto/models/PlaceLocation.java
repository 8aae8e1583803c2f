/*
 * Holds a location choice for places: a neighbourhood, a subway stop, the list positions selected
 * for each, a nearby flag, an address, and the longParam and latParam strings. It implements
 * Parcelable, so it can travel in a Bundle or nested inside PlacesFilter and PlacesParams. Reading
 * and writing go field by field in one fixed order. A field added to one side has to be added at
 * the same position on the other, or the values after it are read into the wrong fields.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceLocation implements Parcelable{

    private Neighbourhood neighbourhood;
    private Subway subway;

    /**
     * Both positions start at 0 when the no-argument constructor is used, because int fields
     * default to 0.
     */
    private int neighbourhoodSelectedPosition;
    private int subwayStopSelectedPosition;

    /**
     * Parcelled as one byte, 1 for true and 0 for false.
     */
    private boolean nearbySelected;

    private String address;

    private String longParam;
    private String latParam;

    public PlaceLocation () {}

    protected PlaceLocation(Parcel in) {
        // Neighbourhood and Subway are rebuilt with their own class loaders; a null written by
        // writeParcelable comes back as null.
        neighbourhood = in.readParcelable(Neighbourhood.class.getClassLoader());
        subway = in.readParcelable(Subway.class.getClassLoader());
        neighbourhoodSelectedPosition = in.readInt();
        subwayStopSelectedPosition = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        nearbySelected = in.readByte() != 0;
        address = in.readString();
    }

    /**
     * Writes the order the Parcel constructor reads: neighbourhood, subway, the neighbourhood
     * position, the subway position, the nearby byte, then address. Swapping the two ints would
     * swap the positions on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(neighbourhood, flags);
        dest.writeParcelable(subway, flags);
        dest.writeInt(neighbourhoodSelectedPosition);
        dest.writeInt(subwayStopSelectedPosition);
        dest.writeByte((byte) (nearbySelected ? 1 : 0));
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceLocation> CREATOR = new Creator<PlaceLocation>() {
        @Override
        public PlaceLocation createFromParcel(Parcel in) {
            return new PlaceLocation(in);
        }

        @Override
        public PlaceLocation[] newArray(int size) {
            return new PlaceLocation[size];
        }
    };


    public Subway getSubway() {
        return subway;
    }

    public void setSubway(Subway subway) {
        this.subway = subway;
    }

    public Neighbourhood getNeighbourhood() {
        return neighbourhood;
    }

    public void setNeighbourhood(Neighbourhood neighbourhood) {
        this.neighbourhood = neighbourhood;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getNeighbourhoodSelectedPosition() {
        return neighbourhoodSelectedPosition;
    }

    public void setNeighbourhoodSelectedPosition(int neighbourhoodSelectedPosition) {
        this.neighbourhoodSelectedPosition = neighbourhoodSelectedPosition;
    }

    public int getSubwayStopSelectedPosition() {
        return subwayStopSelectedPosition;
    }

    public void setSubwayStopSelectedPosition(int subwayStopSelectedPosition) {
        this.subwayStopSelectedPosition = subwayStopSelectedPosition;
    }

    public boolean isNearbySelected() {
        return nearbySelected;
    }

    public void setNearbySelected(boolean nearbySelected) {
        this.nearbySelected = nearbySelected;
    }

    public String getLongParam() {
        return longParam;
    }

    public void setLongParam(String longParam) {
        this.longParam = longParam;
    }

    public String getLatParam() {
        return latParam;
    }

    public void setLatParam(String latParam) {
        this.latParam = latParam;
    }
}
