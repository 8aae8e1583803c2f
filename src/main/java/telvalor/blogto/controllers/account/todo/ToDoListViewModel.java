package telvalor.blogto.controllers.account.todo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToDoListViewModel {
    @Retention(RetentionPolicy.SOURCE)
    private @interface ViewTypeKey {
    }

    public class ViewTypes {
        public static final int SECTION_HEADER = 0;
        public static final int TO_DO_ITEM = 1;
        public static final int FOOTER_ITEM = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface DataTypesKey {
    }

    public class DataTypes {
        public static final int TO_DO = 0;
        public static final int COMPLETED = 1;
        public static final int NONE = 2;
    }

    private int mViewType, mDataType;
    /**
     * Typed as Object, so callers cast it according to mViewType.
     */
    private Object mObject;

    public ToDoListViewModel(int viewType, int dataType, Object object) {
        mViewType = viewType;
        mDataType = dataType;
        mObject = object;
    }

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public int getmDataType() {
        return mDataType;
    }

    public void setmDataType(int mDataType) {
        this.mDataType = mDataType;
    }

    public Object getmObject() {
        return mObject;
    }

    public void setmObject(Object mObject) {
        this.mObject = mObject;
    }
}
