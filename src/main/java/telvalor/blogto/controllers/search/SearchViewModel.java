/*
 * Holds one search row: display text, the id of the item it points to, an item type choosing its
 * row layout in SearchAdapter, and an object type choosing which detail screen a tap opens.
 */
package telvalor.blogto.controllers.search;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchViewModel {
    private String mTitle;
    private String mSubTitle;
    private int mId;
    private int mItemType;
    private int mObjectType;

    /**
     * Object type values read by SearchAdapter's click handler; any other value makes a tapped row
     * do nothing.
     */
    public class ObjectTypes {
        public static final int PLACE_ITEM = 0;
        public static final int EVENT_ITEM = 1;
        public static final int NEWS_ITEM = 2;
        public static final int BEST_OF_ITEM = 3;
    }

    /**
     * Source-only lint check limiting the constructor's objectType argument to these four values;
     * setObjectType is not annotated, so its argument is not checked.
     */
    @IntDef({ObjectTypes.PLACE_ITEM,
            ObjectTypes.EVENT_ITEM,
            ObjectTypes.NEWS_ITEM,
            ObjectTypes.BEST_OF_ITEM})

    @Retention(RetentionPolicy.SOURCE)
    private @interface ObjectTypeKey {}

    public SearchViewModel(String title, String subTitle,
                           int id, int itemType, @ObjectTypeKey int objectType) {
        mTitle = title;
        mSubTitle = subTitle;
        mId = id;
        mItemType = itemType;
        mObjectType = objectType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public int getObjectType() {
        return mObjectType;
    }

    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }
}
