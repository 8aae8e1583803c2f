/*
 * Describes one row of the best-of detail list: a view type that the adapter uses to pick the
 * layout and holder, a section type, and a payload object whose class depends on the view type.
 * The two IntDef annotations have source retention, so they only guide lint checks on the
 * constructor and setters and are gone at runtime. ViewTypes and SectionDataType are separate sets
 * of constants that share the values 0 to 5.
 */
package telvalor.blogto.controllers.bestof.detail;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BestOfDetailView {

    public BestOfDetailView(@ViewTypeKey int type, @SectionTypeKey int sectiontype, Object object) {
        this.viewtype = type;
        this.sectiontype = sectiontype;
        this.object = object;
    }

    private int viewtype;
    private int sectiontype;
    /**
     * Payload as the adapter casts it: a Bestofmention for header, article and sub-item rows, a
     * Bestofitem for ranking rows and a String for section titles.
     */
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(@ViewTypeKey int viewtype) {
        this.viewtype = viewtype;
    }

    public int getSectiontype() {
        return sectiontype;
    }

    public void setSectiontype(@SectionTypeKey int sectiontype) {
        this.sectiontype = sectiontype;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SectionDataType.HEADER_SECTION, SectionDataType.ARTICLE_SECTION, SectionDataType.BEST_OF_RANKING, SectionDataType.COMMENTS, SectionDataType.RELATED_BEST_OF,SectionDataType.RECENT_BEST_OF})
    private @interface SectionTypeKey { }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewTypes.HEADER_VIEW, ViewTypes.ARTICLE_VIEW, ViewTypes.BEST_OF_RANKING, ViewTypes.COMMENTS_VIEW,ViewTypes.SUB_ITEM_VIEW})
    private @interface ViewTypeKey { }

    public class ViewTypes {
        public static final int HEADER_VIEW = 0;
        /**
         * Besides being a view type, this value is used by the adapter as the list index where it
         * reads the article payload.
         */
        public static final int ARTICLE_VIEW = 1;
        public static final int BEST_OF_RANKING = 2;
        public static final int COMMENTS_VIEW = 3;
        public static final int SECTION_TITLE_VIEW = 4;
        public static final int SUB_ITEM_VIEW = 5;
    }

    public class SectionDataType {
        public static final int HEADER_SECTION = 0;
        public static final int ARTICLE_SECTION = 1;
        public static final int BEST_OF_RANKING = 2;
        public static final int COMMENTS = 3;
        public static final int RELATED_BEST_OF = 4;
        public static final int RECENT_BEST_OF = 5;
    }
}
