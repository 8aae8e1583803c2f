/*
 * One row of the events list: an int view type from ViewTypes plus a payload whose kind depends on
 * that type. As the data factory builds them, the payload is an Event for event rows, true for the
 * header and null for section and no-events rows.
 */
package telvalor.blogto.controllers.events.list;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventsListViewModel {

    public class ViewTypes {
        /**
         * These values are what getItemViewType returns and onCreateViewHolder switches on, so
         * each must stay distinct.
         */
        public static final int HEADER_VIEW = 0;
        public static final int EVENT_ITEM_VIEW = 1;
        public static final int SECTION_TITLE_VIEW = 2;
        public static final int NO_EVENTS = 3;
    }

    /**
     * Source-retained IntDef: lint checks constructor arguments against the four constants, while
     * setViewtype has no such check.
     */
    @IntDef({
            ViewTypes.HEADER_VIEW, ViewTypes.EVENT_ITEM_VIEW, ViewTypes.SECTION_TITLE_VIEW, ViewTypes.NO_EVENTS

    })

    @Retention(RetentionPolicy.SOURCE)
    private @interface ViewTypeKey {
    }

    private int viewtype;
    private Object object;

    public EventsListViewModel(@ViewTypeKey int viewType, Object object) {
        this.viewtype = viewType;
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
}
