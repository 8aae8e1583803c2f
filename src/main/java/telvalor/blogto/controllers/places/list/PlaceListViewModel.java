/*
 * Describes one row of the places list: an int view type that PlacesAdapter uses to pick a layout,
 * an int section type, and the row's payload, which PlaceListViewDataFactory sets to a Place for
 * item rows and null for header and load-more rows.
 */
package telvalor.blogto.controllers.places.list;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlaceListViewModel {

    private int viewtype;
    private int sectiontype;
    private Object object;

    public PlaceListViewModel(int viewtype,int sectiontype, Object object) {

        this.viewtype = viewtype;
        this.sectiontype = sectiontype;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getSectiontype() {
        return sectiontype;
    }

    public void setSectiontype(int sectiontype) {
        this.sectiontype = sectiontype;
    }

    /**
     * The IntDef annotations list the allowed constant values for lint checks and are kept only in
     * source, not at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewTypes.HEADER_VIEW,ViewTypes.PLACE_ITEM_VIEW, ViewTypes.LOAD_MORE_VIEW})
    private @interface ViewTypeKey{}

    public class ViewTypes {
        /**
         * These values also serve as RecyclerView view types, so each must stay distinct.
         */
        public static final int HEADER_VIEW = 0;
        public static final int PLACE_ITEM_VIEW = 1;
        public static final int LOAD_MORE_VIEW = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PlaceListViewModel.SectionTypes.HEADER_SECTION,PlaceListViewModel.SectionTypes.PLACE_ITEM_SECTION, PlaceListViewModel.SectionTypes.LOAD_MORE_SECTION})
    private @interface SectionTypeKey{}

    public class SectionTypes {
        public static final int HEADER_SECTION = 0;
        public static final int PLACE_ITEM_SECTION = 1;
        public static final int LOAD_MORE_SECTION = 2;
    }
}
