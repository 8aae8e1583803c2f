/*
 * Holds the state of a places filter: a category and sub-category, the list positions selected for
 * each, a nested PlaceLocation, and three flags. It is Parcelable, so the whole filter, including
 * the nested location, can be put in a Bundle and rebuilt. The Parcel constructor and
 * writeToParcel share one field order. This order differs from the order the fields are declared
 * in: placeLocation comes after the two positions.
 */
package telvalor.blogto.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlacesFilter implements Parcelable {

    private PlaceType category;
    private Category subCategory;

    private PlaceLocation placeLocation;

    private int categorySelectedPosition;
    private int subCategorySelectedPosition;

    /**
     * Defaults for a filter made with the no-argument constructor are best-of off, latest review
     * on, and no sub-category. Rebuilding from a parcel overwrites all three with the written
     * bytes.
     */
    private boolean showBestOf = false;
    private boolean showLatestReview = true;
    private boolean hasSubCategory = false;

    public PlacesFilter() {}

    /**
     * Reads category, sub-category, the two positions, placeLocation, then three flag bytes,
     * exactly as writeToParcel writes them. Changing either side alone shifts every field that
     * follows.
     */
    protected PlacesFilter(Parcel in) {
        category = in.readParcelable(PlaceType.class.getClassLoader());
        subCategory = in.readParcelable(Category.class.getClassLoader());
        categorySelectedPosition = in.readInt();
        subCategorySelectedPosition = in.readInt();
        // The nested PlaceLocation is rebuilt by its own Parcel constructor through its CREATOR,
        // so its fields follow that class's order.
        placeLocation = in.readParcelable(PlaceLocation.class.getClassLoader());
        showBestOf = in.readByte() != 0;
        showLatestReview = in.readByte() != 0;
        hasSubCategory = in.readByte() != 0;
    }

    public static final Creator<PlacesFilter> CREATOR = new Creator<PlacesFilter>() {
        @Override
        public PlacesFilter createFromParcel(Parcel in) {
            return new PlacesFilter(in);
        }

        @Override
        public PlacesFilter[] newArray(int size) {
            return new PlacesFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(category, flags);
        dest.writeParcelable(subCategory, flags);
        dest.writeInt(categorySelectedPosition);
        dest.writeInt(subCategorySelectedPosition);
        dest.writeParcelable(placeLocation, flags);
        // Each boolean takes one byte, 1 or 0, in the order showBestOf, showLatestReview,
        // hasSubCategory. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (showBestOf ? 1 : 0));
        dest.writeByte((byte) (showLatestReview ? 1 : 0));
        dest.writeByte((byte) (hasSubCategory ? 1 : 0));
    }

    public PlaceType getCategory() {
        return category;
    }

    public void setCategory(PlaceType category) {
        this.category = category;
    }

    public Category getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    public int getCategorySelectedPosition() {
        return categorySelectedPosition;
    }

    public void setCategorySelectedPosition(int categorySelectedPosition) {
        this.categorySelectedPosition = categorySelectedPosition;
    }

    public int getSubCategorySelectedPosition() {
        return subCategorySelectedPosition;
    }

    public void setSubCategorySelectedPosition(int subCategorySelectedPosition) {
        this.subCategorySelectedPosition = subCategorySelectedPosition;
    }

    public PlaceLocation getPlaceLocation() {
        return placeLocation;
    }

    public void setPlaceLocation(PlaceLocation placeLocation) {
        this.placeLocation = placeLocation;
    }

    public boolean isShowBestOf() {
        return showBestOf;
    }

    public void setShowBestOf(boolean showBestOf) {
        this.showBestOf = showBestOf;
    }

    public boolean isShowLatestReview() {
        return showLatestReview;
    }

    public void setShowLatestReview(boolean showLatestReview) {
        this.showLatestReview = showLatestReview;
    }

    public boolean isHasSubCategory() {
        return hasSubCategory;
    }

    public void setHasSubCategory(boolean hasSubCategory) {
        this.hasSubCategory = hasSubCategory;
    }
}
