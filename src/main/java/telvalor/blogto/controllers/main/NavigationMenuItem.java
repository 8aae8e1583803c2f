/*
 * Mutable holder for one navigation-menu row: its title, a view-type number, selection and account
 * flags, and the icon's drawable resource id.
 */
package telvalor.blogto.controllers.main;

import android.support.annotation.DrawableRes;

/**
 *  This object corresponds to an item in the navigation menu
 */
public class NavigationMenuItem {

    private String mTitle;
    private int mViewType;
    private boolean mIsSelected;
    private boolean mIsAccountItem;
    private int mIcon;

    public NavigationMenuItem(String title, int viewType, boolean selected, boolean isAccountItem, @DrawableRes int icon) {
        this.mTitle = title;
        this.mViewType = viewType;
        this.mIsSelected = selected;
        this.mIsAccountItem = isAccountItem;
        this.mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public boolean isAccountItem() {
        return mIsAccountItem;
    }

    public void setAccountItem(boolean isAccountItem) {
        this.mIsAccountItem = isAccountItem;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }
}
