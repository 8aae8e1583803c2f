/*
 * Pairs a view-type key with a payload object, so that one adapter can show the header, body,
 * event, best-of, comments, section title, related-article and load-more rows of a news detail
 * screen from a single list. The constructor's type argument is checked at build time against the
 * ViewTypes constants, and the adapter picks a layout by reading getViewtype.
 */
package telvalor.blogto.controllers.news.detail;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * NewsDetailViewModel - To load news detail with a generic adapter and difference view type
 */
public class NewsDetailViewModel {

    /**
     * The payload's class depends on the view type: a News for the header, body, comments and
     * related-article rows, a News.RankedEvent or a Bestofitem for the event and best-of rows, a
     * String title for the section title, and null for load more.
     */
    private Object object;
    private int viewtype;

    public NewsDetailViewModel(@ViewTypeKey int viewtype, Object object) {
        this.viewtype = viewtype;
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

    /**
     * Class to declare difference view types for adapter.
     */
    public class ViewTypes {

        /**
         * NewsDetailViewDataFactory also uses HEADER_VIEW as a list index, in
         * mList.get(HEADER_VIEW). That only reaches the header while this value stays 0 and the
         * header row is added first.
         */
        public static final int HEADER_VIEW = 0;
        public static final int BODY_VIEW = 1;
        public static final int SECTION_TITLE_VIEW = 2;
        public static final int SUB_ITEM_VIEW = 3;
        public static final int SUB_EVENT_ITEM_VIEW = 4;
        public static final int SUB_BESTOF_ITEM_VIEW = 5;
        public static final int SECTION_COMMENTS = 6;
        public static final int LOAD_MORE_VIEW = 7;
    }

    /**
     * SOURCE retention means the check exists only in lint and the compiler; at run time the type
     * is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewTypes.HEADER_VIEW, ViewTypes.BODY_VIEW, ViewTypes.SECTION_TITLE_VIEW, ViewTypes.SUB_ITEM_VIEW, ViewTypes.SUB_EVENT_ITEM_VIEW, ViewTypes.SUB_BESTOF_ITEM_VIEW, ViewTypes.SECTION_COMMENTS, ViewTypes.LOAD_MORE_VIEW})
    private @interface ViewTypeKey {
    }
}
