/*
 * Wraps one list row as a view-type int and an untyped payload, so an adapter can choose a layout
 * from the type and cast the payload to match; both values can be replaced after construction.
 */
package telvalor.blogto.controllers.account;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccountListViewModel {

    private int viewtype;
    private Object object;

    public class ViewTypes {
        public static final int HEADER_VIEW = 0;
        public static final int ITEM_VIEW = 1;
        public static final int LOAD_MORE_VIEW = 2;
    }

    /**
     * Source-only retention means the annotation exists just for lint checks and leaves nothing at
     * runtime.
     */
    @IntDef({ViewTypes.HEADER_VIEW, ViewTypes.ITEM_VIEW, ViewTypes.LOAD_MORE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    private @interface ViewTypeKey {}

    public  AccountListViewModel(int viewType, Object object){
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
