/*
 * Builds the labels of the account settings menu. Each label sits at the list position given by
 * its AccountSettingMenuKey constant, so a clicked position can be matched back to a key.
 */
package telvalor.blogto.controllers.main;

import android.content.Context;

import telvalor.blogto.R;

import java.util.ArrayList;

public class AccountSettingsListBuilder {

    public static ArrayList<String> menuList(Context context) {
        ArrayList<String> menuList = new ArrayList<>();
        // add(index, value) inserts at that index. It only works because each key equals the list
        // size when it is added (0, 1, 2); adding a higher key first would throw
        // IndexOutOfBoundsException.
        menuList.add(AccountSettingMenuKey.ACCOUNT_SETTING_CHANGE_PROFILE_PHOTO,
                context.getString(R.string.account_settings_change_profile_photo));
        menuList.add(AccountSettingMenuKey.ACCOUNT_SETTING_CHANGE_PROFILE_NAME,
                context.getString(R.string.account_settings_change_profile_name));
        menuList.add(AccountSettingMenuKey.ACCOUNT_SETTING_LOGOUT,
                context.getString(R.string.account_settings_logout));

        return menuList;
    }

    public class AccountSettingMenuKey {
        public static final int ACCOUNT_SETTING_CHANGE_PROFILE_PHOTO = 0;
        public static final int ACCOUNT_SETTING_CHANGE_PROFILE_NAME = 1;
        public static final int ACCOUNT_SETTING_LOGOUT = 2;
    }
}
