/*
 * Pairs an int view type with an untyped payload, one row of the event detail list. The adapter
 * casts the payload by type: an Event for EVENT_HEADER, EVENT_DETAIL_HEADER_PART2 and
 * EVENT_SUB_ITEM, a String for SECTION_TITLE_VIEW, and a TimePeriod for EVENT_DATE_ITEM.
 */
package telvalor.blogto.controllers.events.detail;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventDetailViewModel {
    private int viewtype;
    private Object object;

    public EventDetailViewModel(int viewtype, Object object) {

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
     * The values 0 to 4 are the view type ids returned by getItemViewType, so each must stay
     * distinct.
     */
    public class ViewTypes {

        public static final int EVENT_HEADER = 0;
        public static final int SECTION_TITLE_VIEW = 1;
        public static final int EVENT_DATE_ITEM = 2;
        public static final int EVENT_SUB_ITEM = 3;
        public static final int EVENT_DETAIL_HEADER_PART2 = 4;
    }

    /**
     * Source retention means this annotation exists only for compile-time checks and lint.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            ViewTypes.EVENT_HEADER,
            ViewTypes.SECTION_TITLE_VIEW,
            ViewTypes.EVENT_DATE_ITEM,
            ViewTypes.EVENT_SUB_ITEM,
            ViewTypes.EVENT_DETAIL_HEADER_PART2
    })

    private @interface ViewTypeKey {
    }

}
