/*
 * Describes one row of the place detail list: which layout to use, which section the row belongs
 * to, and the data to bind. PlaceDetailViewDataFactory creates these rows and hands the list to
 * its listener. The payload's class depends on the row: a Place for header, rating, article,
 * comments and nearby rows, a String for section titles and browse-more rows, and an Event for
 * upcoming events.
 */
package telvalor.blogto.controllers.places.detail;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlaceDetailViewModel {
    /**
     * These IntDef markers have source retention, so the values are checked only by lint; at run
     * time the constructor and setters accept any int.
     */
    @SectionTypeKey@ViewTypeKey
    private int viewtype, sectiontype;
    /**
     * Held as Object, so reading it needs a cast that matches the row's view and section type.
     */
    private Object object;

    public PlaceDetailViewModel (int type, int section, Object object) {
        this.viewtype = type;
        this.sectiontype = section;
        this.object = object;
    }

    // -----------------------------------------------------------------------------------------------------
    // Custom getter/setter
    // -----------------------------------------------------------------------------------------------------
    public Object getObject() {
        return object;
    }

    public void setObject(Object content) {
        this.object = content;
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

    // -----------------------------------------------------------------------------------------------------
    // Internal Model
    // -----------------------------------------------------------------------------------------------------
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewTypes.HEADER_VIEW, ViewTypes.RATING_REVIEW_VIEW, ViewTypes.ARTICLE_VIEW
            , ViewTypes.COMMENTS_VIEW, ViewTypes.SECTION_TITLE_VIEW, ViewTypes.SUB_ITEM_VIEW
            , ViewTypes.LOAD_MORE_VIEW})
    private @interface ViewTypeKey {
    }

    /**
     * Layout kinds, numbered 0 to 6 without gaps; SECTION_TITLE_VIEW, SUB_ITEM_VIEW and
     * LOAD_MORE_VIEW are shared by several sections, and sectiontype tells those apart.
     */
    public class ViewTypes {
        public final static int HEADER_VIEW = 0;
        public final static int RATING_REVIEW_VIEW = 1;
        public final static int ARTICLE_VIEW = 2;
        public final static int COMMENTS_VIEW = 3;
        public final static int SECTION_TITLE_VIEW = 4;
        public final static int SUB_ITEM_VIEW = 5;
        public final static int LOAD_MORE_VIEW = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SectionTypes.HEADER_SECTION, SectionTypes.RATING_SECTION, SectionTypes.ARTICLE_SECTION
            , SectionTypes.COMMENTS_SECTION, SectionTypes.BEST_OF_APPEARANCE_SECTION
            , SectionTypes.NEARBY_SECTION, SectionTypes.SUB_TYPE_SECTION
            , SectionTypes.TYPE_SECTION, SectionTypes.LOAD_MORE_SECTION, SectionTypes.NEIGHBOURHOOD_SECTION
            , SectionTypes.UPCOMING_EVENTS_SECTION})
    private @interface SectionTypeKey {
    }

    /**
     * Section kinds, numbered 0 to 10; a section's title row, sub-item rows and browse-more row
     * all carry the same section value while their view types differ.
     */
    public class SectionTypes {
        public final static int HEADER_SECTION = 0;
        public final static int RATING_SECTION = 1;
        public final static int ARTICLE_SECTION = 2;
        public final static int COMMENTS_SECTION = 3;
        public final static int BEST_OF_APPEARANCE_SECTION = 4;
        public final static int NEARBY_SECTION = 5;
        public final static int SUB_TYPE_SECTION = 6;
        public final static int TYPE_SECTION = 7;
        public final static int LOAD_MORE_SECTION = 8;
        public final static int NEIGHBOURHOOD_SECTION = 9;
        public final static int UPCOMING_EVENTS_SECTION = 10;
    }

}
