/*
 * Holds places parameters as strings: category, category id, sub-category, neighbourhood, subway,
 * longParam and latParam. It also holds two nullable Boolean flags and a nested PlaceLocation. As
 * a Parcelable, it can be handed between components in a Bundle. The flags are boxed and go
 * through writeValue and readValue, so an unset flag keeps null across a round trip instead of
 * turning into false.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlacesParams implements Parcelable {

    private String categoryParam;
    private String categoryIDParam;
    private String subCategoryParam;
    private String neighbourhoodParam;
    private String subwayParam;

    private String longParam;
    private String latParam;

    /**
     * Boxed so it can be null; a new instance leaves both flags null until a setter is called.
     */
    private Boolean isNearby;

    private Boolean onBestOfList;


    /**
     * Nested location that is parcelled last, after all strings and flags.
     */
    private PlaceLocation locationParams;

    public PlacesParams() {
    }

    /**
     * Seven strings and the two flags are read in the same order writeToParcel writes them,
     * followed by the nested location.
     */
    protected PlacesParams(Parcel in) {
        categoryParam = in.readString();
        categoryIDParam = in.readString();
        subCategoryParam = in.readString();
        neighbourhoodParam = in.readString();
        subwayParam = in.readString();
        longParam = in.readString();
        latParam = in.readString();
        // readValue gives back the Boolean or null that writeValue stored at this position. The
        // cast holds only while the read order matches the write order.
        isNearby = (Boolean) in.readValue(Boolean.class.getClassLoader());
        onBestOfList = (Boolean) in.readValue(Boolean.class.getClassLoader());
        locationParams = in.readParcelable(PlaceLocation.class.getClassLoader());
    }

    public static final Creator<PlacesParams> CREATOR = new Creator<PlacesParams>() {
        @Override
        public PlacesParams createFromParcel(Parcel in) {
            return new PlacesParams(in);
        }

        @Override
        public PlacesParams[] newArray(int size) {
            return new PlacesParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryParam);
        dest.writeString(categoryIDParam);
        dest.writeString(subCategoryParam);
        dest.writeString(neighbourhoodParam);
        dest.writeString(subwayParam);
        dest.writeString(longParam);
        dest.writeString(latParam);
        // writeValue records a type tag with the value, so null and false stay distinct when read
        // back.
        dest.writeValue(isNearby);
        dest.writeValue(onBestOfList);
        // The reader loads this with PlaceLocation's class loader; a null location reads back as
        // null.
        dest.writeParcelable(locationParams, flags);
    }

    public Boolean getOnBestOfList() {
        return onBestOfList;
    }

    public void setOnBestOfList(Boolean onBestOfList) {
        this.onBestOfList = onBestOfList;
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

    public String getNeighbourhoodParam() {
        return neighbourhoodParam;
    }

    /**
     * These setters take underscore-prefixed parameters and assign the same fields the matching
     * getters return.
     */
    public void setNeighbourhoodParam(String _neighbourhoodParam) {
        neighbourhoodParam = _neighbourhoodParam;
    }

    public String getSubwayParam() {
        return subwayParam;
    }

    public void setSubwayParam(String _subwayParam) {
        subwayParam = _subwayParam;
    }

    public String getCategoryParam() {
        return categoryParam;
    }

    public void setCategoryParam(String _categoryParam) {
        categoryParam = _categoryParam;
    }

    public String getSubCategoryParam() {
        return subCategoryParam;
    }

    public void setSubCategoryParam(String subCategoryParam) {
        this.subCategoryParam = subCategoryParam;
    }

    /**
     * The getter and setter drop the "is" prefix but use the isNearby field. It may be null, so
     * unboxing it into a plain boolean throws a NullPointerException when it is unset.
     */
    public Boolean getNearby() {
        return isNearby;
    }

    public void setNearby(Boolean nearby) {
        isNearby = nearby;
    }

    public PlaceLocation getLocationParams() {
        return locationParams;
    }

    public void setLocationParams(PlaceLocation locationParams) {
        this.locationParams = locationParams;
    }

    public String getCategoryIDParam() {
        return categoryIDParam;
    }

    public void setCategoryIDParam(String categoryIDParam) {
        this.categoryIDParam = categoryIDParam;
    }
}
