/*
 * Builds the navigation drawer's rows: a five-row logged-out list or a twelve-row logged-in list,
 * chosen by whether a Facebook access token exists. Each row is inserted at the index equal to its
 * NavigationMenuItemKey value, so list position and key coincide, and MenuAdapter relies on this
 * when it treats tapped positions as keys. Each row's selected flag comes from comparing its key
 * with the selection stored in LocalStore.
 */
package telvalor.blogto.controllers.main;

import android.content.Context;
import android.support.annotation.IntDef;

import com.facebook.AccessToken;
import com.facebook.Profile;

import telvalor.blogto.R;
import telvalor.blogto.services.storage.LocalStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MenuListBuilder {

    /**
     * Both branches of the profile check return the logged-in list, so only whether a token is
     * present decides the result.
     */
    public static ArrayList<NavigationMenuItem> getMenuItemList(Context context) {
        Profile facebookProfile = Profile.getCurrentProfile();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            if (facebookProfile != null) {
                return menuItemsLoggedIn(context);
            } else {
                return menuItemsLoggedIn(context);
            }
        } else {
            return menuItemsLoggedOut(context);
        }
    }

    /**
     * Holds keys 0 to 4, with the header through events. Example: a stored selection of 3 marks
     * the places row. A stored account key such as 6 matches no row here, so nothing is selected.
     */
    public static ArrayList<NavigationMenuItem> menuItemsLoggedOut(Context context) {

        @MenuItemKey int selectedMenuItemKey = LocalStore.getSelectedMenu();
        ArrayList<NavigationMenuItem> mMenuList = new ArrayList<>();
        // add(index, item) requires index to equal the current size on this growing list,
        // otherwise it throws, so rows must be added in ascending key order.
        mMenuList.add(NavigationMenuItemKey.MENU_HEADER, new NavigationMenuItem("", MenuAdapter.ViewTypes.HEADER_VIEW, selectedMenuItemKey == NavigationMenuItemKey.MENU_HEADER, false, 0));
        mMenuList.add(NavigationMenuItemKey.NEWS_MENU, new NavigationMenuItem(context.getString(R.string.news_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.NEWS_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.BEST_OF_MENU, new NavigationMenuItem(context.getString(R.string.best_of_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.BEST_OF_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.PLACES_MENU, new NavigationMenuItem(context.getString(R.string.place_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.PLACES_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.EVENTS_MENU, new NavigationMenuItem(context.getString(R.string.events_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.EVENTS_MENU, false, 0));
        return mMenuList;
    }

    /**
     * Holds all twelve keys. The header and the divider are never marked selected, and only the
     * six rows after the divider are account items with a drawable icon.
     */
    public static ArrayList<NavigationMenuItem> menuItemsLoggedIn(Context context) {
        @MenuItemKey int selectedMenuItemKey = LocalStore.getSelectedMenu();
        ArrayList<NavigationMenuItem> mMenuList = new ArrayList<>();
        mMenuList.add(NavigationMenuItemKey.MENU_HEADER, new NavigationMenuItem("", MenuAdapter.ViewTypes.HEADER_VIEW, false, false, 0));
        mMenuList.add(NavigationMenuItemKey.NEWS_MENU, new NavigationMenuItem(context.getString(R.string.news_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.NEWS_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.BEST_OF_MENU, new NavigationMenuItem(context.getString(R.string.best_of_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.BEST_OF_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.PLACES_MENU, new NavigationMenuItem(context.getString(R.string.place_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.PLACES_MENU, false, 0));
        mMenuList.add(NavigationMenuItemKey.EVENTS_MENU, new NavigationMenuItem(context.getString(R.string.events_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.EVENTS_MENU, false, 0));
        // The divider at key 5 carries the section title and no icon.
        mMenuList.add(NavigationMenuItemKey.MY_ACCOUNT_MENU, new NavigationMenuItem(context.getString(R.string.my_account_menu), MenuAdapter.ViewTypes.DIVIDER_VIEW, false, false, 0));
        // Account rows pass true and an icon id; MenuAdapter shows the icon only when the account
        // flag is set.
        mMenuList.add(NavigationMenuItemKey.FAVOURITE_MENU, new NavigationMenuItem(context.getString(R.string.favourite_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.FAVOURITE_MENU, true, R.drawable.ic_menu_favourites));
        mMenuList.add(NavigationMenuItemKey.TO_DO_MENU, new NavigationMenuItem(context.getString(R.string.todo_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.TO_DO_MENU, true, R.drawable.ic_menu_todolist));
        mMenuList.add(NavigationMenuItemKey.SAVED_ARTICLES_MENU, new NavigationMenuItem(context.getString(R.string.saved_articles_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.SAVED_ARTICLES_MENU, true, R.drawable.ic_menu_savedarticles));
        mMenuList.add(NavigationMenuItemKey.SAVED_EVENTS_MENU, new NavigationMenuItem(context.getString(R.string.saved_events_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.SAVED_EVENTS_MENU, true, R.drawable.ic_menu_events));
        mMenuList.add(NavigationMenuItemKey.RATED_PLACES_MENU, new NavigationMenuItem(context.getString(R.string.rated_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.RATED_PLACES_MENU, true, R.drawable.ic_menu_rated));
        mMenuList.add(NavigationMenuItemKey.UPLOADED_PHOTOS_MENU, new NavigationMenuItem(context.getString(R.string.uploaded_photos_menu), MenuAdapter.ViewTypes.MENU_VIEW, selectedMenuItemKey == NavigationMenuItemKey.UPLOADED_PHOTOS_MENU, true, R.drawable.ic_menu_photos));

        return mMenuList;
    }

    /**
     * A source-retention IntDef lets lint check ints annotated with it against these keys. It has
     * no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NavigationMenuItemKey.MENU_HEADER, NavigationMenuItemKey.NEWS_MENU,
            NavigationMenuItemKey.BEST_OF_MENU, NavigationMenuItemKey.PLACES_MENU,
            NavigationMenuItemKey.EVENTS_MENU, NavigationMenuItemKey.MY_ACCOUNT_MENU,
            NavigationMenuItemKey.FAVOURITE_MENU, NavigationMenuItemKey.TO_DO_MENU,
            NavigationMenuItemKey.SAVED_ARTICLES_MENU, NavigationMenuItemKey.SAVED_EVENTS_MENU,
            NavigationMenuItemKey.RATED_PLACES_MENU, NavigationMenuItemKey.UPLOADED_PHOTOS_MENU})
    public @interface MenuItemKey {
    }

    /**
     * These values are list indices as well as keys. Any renumbering must stay contiguous and
     * match the order in which rows are added, or the adds and MenuAdapter's position switch go
     * out of step.
     */
    public class NavigationMenuItemKey {
        public static final int MENU_HEADER = 0;
        public static final int NEWS_MENU = 1;
        public static final int BEST_OF_MENU = 2;
        public static final int PLACES_MENU = 3;
        public static final int EVENTS_MENU = 4;
        public static final int MY_ACCOUNT_MENU = 5;
        public static final int FAVOURITE_MENU = 6;
        public static final int TO_DO_MENU = 7;
        public static final int SAVED_ARTICLES_MENU = 8;
        public static final int SAVED_EVENTS_MENU = 9;
        public static final int RATED_PLACES_MENU = 10;
        public static final int UPLOADED_PHOTOS_MENU = 11;
    }
}
