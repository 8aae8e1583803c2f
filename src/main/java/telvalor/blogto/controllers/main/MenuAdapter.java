/*
 * Drives the navigation drawer's RecyclerView. Rows come from MenuListBuilder, and each row's
 * stored view type picks a header, menu or divider layout. Tapping a menu row goes through
 * dispatchModuleChangeOnClick, which stores the tapped position in LocalStore, swaps the fragment
 * in R.id.content, tells the listener, then re-marks the selection and refreshes every row. The
 * header row shows either the logged-in profile (round photo, name, settings bottom sheet) or
 * Facebook login controls, depending on LocalStore.userExists(). Choices made in the bottom sheet
 * go through dispatchEventsForAccountSettings to photo cropping, a rename dialog or logout. Row
 * positions double as menu keys, so the list order MenuListBuilder produces must match the
 * NavigationMenuItemKey values.
 */
package telvalor.blogto.controllers.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.login.LoginManager;

import telvalor.blogto.R;
import telvalor.blogto.controllers.account.FavouriteFragment;
import telvalor.blogto.controllers.account.RatedPlaceFragment;
import telvalor.blogto.controllers.account.SavedArticlesFragment;
import telvalor.blogto.controllers.account.SavedEventsFragment;
import telvalor.blogto.controllers.account.UploadedPhotosFragment;
import telvalor.blogto.controllers.account.todo.ToDoListFragment;
import telvalor.blogto.controllers.bestof.list.BestOfFragment;
import telvalor.blogto.controllers.events.list.EventsListFragment;
import telvalor.blogto.controllers.news.list.NewsListFragment;
import telvalor.blogto.controllers.places.list.PlacesFragment;
import telvalor.blogto.models.User;
import telvalor.blogto.services.UserServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.authentication.AuthenticationManager;
import telvalor.blogto.utilities.customdialog.BottomSheetListAdapter;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import java.util.Arrays;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MenuAdapter.class.getSimpleName();

    /**
     * Used as a plain Context, and also cast to Activity for Facebook login and to
     * NavigationActivity for the crop screen, so those casts only succeed when the adapter is
     * created with that activity.
     */
    private Context mContext;
    /**
     * Receives every module change through onItemClick and every logout through onLogoutClicked.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * A row's index in this list is also its menu key. setData replaces the whole list rather than
     * editing it in place.
     */
    private List<NavigationMenuItem> mDataset;
    /**
     * Hosts the content fragment swaps and the account-settings bottom sheet.
     */
    private FragmentManager mFragmentManager;

    public MenuAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull OnItemClickListener listener) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mItemClickListener = listener;
        // The list is built right away, so getItemCount has data before the first layout pass.
        setData();
    }

    /**
     * Rebuilds the rows from the current token state and stored selection. It does not notify the
     * RecyclerView itself, so callers follow it with notifyDataSetChanged, as the rename success
     * path does.
     */
    public void setData() {
        mDataset = MenuListBuilder.getMenuItemList(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Only header and menu types are matched explicitly; any other type, including
        // DIVIDER_VIEW, gets the divider layout.
        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.nav_header_menu, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case ViewTypes.MENU_VIEW:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.nav_item_menu, parent, false);
                holder = new MenuItemViewHolder(view);
                break;
            default:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.nav_divider, parent, false);
                holder = new DividerViewHolder(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The header branch never reads this item; the header content comes entirely from
        // LocalStore and UserServices.
        final NavigationMenuItem menuItem = mDataset.get(position);
        switch (holder.getItemViewType()) {
            case ViewTypes.HEADER_VIEW:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                configureHeaderViewHolder(headerViewHolder);
                break;
            case ViewTypes.MENU_VIEW:
                final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
                menuItemViewHolder.mTitle.setText(menuItem.getTitle());
                // INVISIBLE rather than GONE keeps the icon's slot in the layout for rows that
                // have no icon.
                menuItemViewHolder.mIcon.setVisibility(menuItem.isAccountItem() ? View.VISIBLE : View.INVISIBLE);
                // Only account rows carry a real drawable id; the other rows are built with 0, so
                // getDrawable is skipped for them.
                if (menuItem.isAccountItem())
                    menuItemViewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(menuItem.getIcon()));
                // The selected row is drawn grey and every other row white; selection flags come
                // from setSelected or from MenuListBuilder.
                menuItemViewHolder.mTitle.setTextColor(ContextCompat.getColor(mContext, mDataset.get(position).isSelected() ? R.color.textgrey3 : R.color.white));
                // The click is attached to the title only, and it captures the position as it was
                // at bind time.
                menuItemViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing the title lets its color turn grey at once, before the full
                        // refresh rebinds it.
                        dispatchModuleChangeOnClick(position, menuItemViewHolder.mTitle);
                    }
                });
                break;
            // Divider rows only show their section title.
            case ViewTypes.DIVIDER_VIEW:
                DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
                dividerViewHolder.mTitle.setText(menuItem.getTitle());
                break;
        }
    }

    /**
     * Marks the row at the stored index as the only selected one. The stored index must lie within
     * the current list, or ArrayList.get throws. For example, an account index such as 6 is out of
     * range for the 5-row logged-out list.
     */
    private void setSelected() {
        // Every flag is cleared first so that at most one row remains selected afterwards.
        for (NavigationMenuItem item : mDataset)
            item.setSelected(false);
        mDataset.get(LocalStore.getSelectedMenu()).setSelected(true);
    }


    /**
     * Storing the position comes first because setSelected later reads it back from LocalStore. tv
     * may be null, as it is on the logout path. Example: tapping position 3 stores 3, swaps in
     * PlacesFragment, clears the user-module flag, calls onItemClick(3), marks row 3 selected and
     * redraws every row.
     */
    public void dispatchModuleChangeOnClick(int position, TextView tv) {

        LocalStore.setSelectedMenu(position);

        if (tv != null)
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.textgrey3));

        // Positions are matched against NavigationMenuItemKey values, which only works because
        // MenuListBuilder inserts each row at the index equal to its key.
        switch (position) {
            case MenuListBuilder.NavigationMenuItemKey.NEWS_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, NewsListFragment.newInstance()).commit();
                // The user-module flag records whether an account screen is showing; logout reads
                // it to decide whether to fall back to news.
                LocalStore.setUserModuleSelected(false);
                break;
            case MenuListBuilder.NavigationMenuItemKey.BEST_OF_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, BestOfFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(false);
                break;
            case MenuListBuilder.NavigationMenuItemKey.PLACES_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, PlacesFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(false);
                break;
            case MenuListBuilder.NavigationMenuItemKey.EVENTS_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, EventsListFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(false);
                break;
            case MenuListBuilder.NavigationMenuItemKey.FAVOURITE_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, FavouriteFragment.newInstance()).commit();
                // Account screens set the flag to true so that a later logout moves the content
                // away from them.
                LocalStore.setUserModuleSelected(true);
                break;
            case MenuListBuilder.NavigationMenuItemKey.TO_DO_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, ToDoListFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(true);
                break;
            case MenuListBuilder.NavigationMenuItemKey.SAVED_ARTICLES_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, SavedArticlesFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(true);
                break;
            case MenuListBuilder.NavigationMenuItemKey.SAVED_EVENTS_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, SavedEventsFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(true);
                break;
            case MenuListBuilder.NavigationMenuItemKey.RATED_PLACES_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, RatedPlaceFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(true);
                break;
            case MenuListBuilder.NavigationMenuItemKey.UPLOADED_PHOTOS_MENU:
                mFragmentManager.beginTransaction().replace(R.id.content, UploadedPhotosFragment.newInstance()).commit();
                LocalStore.setUserModuleSelected(true);
                break;
            // Covers the header (0) and the divider (5). The content falls back to places, and the
            // user-module flag keeps its previous value.
            default:
                mFragmentManager.beginTransaction().replace(R.id.content, PlacesFragment.newInstance()).commit();
                break;
        }
        // The listener runs after commit() has been called for the new fragment.
        mItemClickListener.onItemClick(position);
        setSelected();
        // A full refresh is needed because the previously selected row must also be redrawn white.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row stores its own view type, so the header, menu and divider layouts follow the
        // order of the list.
        return mDataset.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mIcon;

        private MenuItemViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.tvTitle);
            mIcon = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        private DividerViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.tvTitle);

        }
    }

    /**
     * Holds the views for both the logged-in and logged-out headers; configureHeaderViewHolder
     * decides which set is visible.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mHiThere;
        private TextView mName;
        private TextView mLoginWithFB;
        private RelativeLayout mProfileHolder;
        private ImageView mProfilePhoto;
        private LinearLayout mSettings;
        private RelativeLayout mFacebookLogin;
        private TextView mTerms;

        private HeaderViewHolder(View view) {
            super(view);
            mView = view;
            mHiThere = (TextView) view.findViewById(R.id.tvHiThere);
            mName = (TextView) view.findViewById(R.id.tvName);
            mLoginWithFB = (TextView) view.findViewById(R.id.tvLoginWithFB);
            mProfileHolder = (RelativeLayout) view.findViewById(R.id.rlProfilePhoto);
            mProfilePhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            mSettings = (LinearLayout) view.findViewById(R.id.llSettings);
            mFacebookLogin = (RelativeLayout) view.findViewById(R.id.ivFacebookLogin);
            mTerms = (TextView) view.findViewById(R.id.tvTerms);
        }
    }

    /**
     * Runs on every header bind, so each rebind repeats the user fetch and re-attaches the
     * listeners. The terms text is rendered from an HTML string with link handling, and it also
     * has an explicit click listener that opens the terms page.
     */
    private void configureHeaderViewHolder(final HeaderViewHolder headerViewHolder) {
        headerViewHolder.mTerms.setText(Html.fromHtml(mContext.getString(R.string.authentication_login)));
        headerViewHolder.mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        headerViewHolder.mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http Uri hands the terms page to whatever browser handles
                // it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cityguide.example/termsofservice/"));
                mContext.startActivity(browserIntent);
            }
        });
        // Chooses the visible view set only; the settings and Facebook listeners further down are
        // attached in both cases.
        if (LocalStore.userExists()) {
            headerViewHolder.mHiThere.setVisibility(View.VISIBLE);
            headerViewHolder.mName.setVisibility(View.VISIBLE);
            headerViewHolder.mProfileHolder.setVisibility(View.VISIBLE);
            headerViewHolder.mProfilePhoto.setVisibility(View.VISIBLE);
            headerViewHolder.mSettings.setVisibility(View.VISIBLE);

            headerViewHolder.mLoginWithFB.setVisibility(View.GONE);
            headerViewHolder.mFacebookLogin.setVisibility(View.GONE);
            headerViewHolder.mTerms.setVisibility(View.GONE);

            // Fetches the latest user asynchronously. The success path uses the returned user, and
            // the failure path falls back to the cached LocalStore.getUser(), so the header fills
            // in either way. Both paths also install the same header click handler.
            UserServices.getLatestUser(mContext, new UserServices.UpdateUserAPI() {
                @Override
                public void updateUserAPISuccessListener(final User user) {

                    // A size query is appended to the avatar URL. Overriding setResource wraps the
                    // center-cropped bitmap in a circular RoundedBitmapDrawable instead of setting
                    // the square bitmap.
                    Glide.with(mContext).load(user.getAvatarUrl() + "?width=150&height=150").asBitmap().centerCrop().into(new BitmapImageViewTarget(headerViewHolder.mProfilePhoto) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            headerViewHolder.mProfilePhoto.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                    headerViewHolder.mName.setText(user.getFullName());
                    // The whole header opens the settings sheet only once user data has arrived.
                    headerViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BottomSheetListDialog listDialog = BottomSheetListDialog.newInstance(AccountSettingsListBuilder.menuList(mContext));
                            listDialog.show(mFragmentManager, "accountSettings");
                            listDialog.setMenuItemClickListener(new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
                                @Override
                                public void onClick(int position) {
                                    // The chosen position is handled first, and then the sheet is
                                    // dismissed.
                                    dispatchEventsForAccountSettings(position);
                                    listDialog.dismiss();
                                }
                            });
                        }
                    });
                }

                @Override
                public void updateUserAPIFailureListener(String error) {
                    // Mirrors the success path, but uses the cached user in place of the fetched
                    // one.
                    Glide.with(mContext).load(LocalStore.getUser().getAvatarUrl() + "?width=150&height=150").asBitmap().centerCrop().into(new BitmapImageViewTarget(headerViewHolder.mProfilePhoto) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            headerViewHolder.mProfilePhoto.setImageDrawable(circularBitmapDrawable);
                        }
                    });

                    headerViewHolder.mName.setText(LocalStore.getUser().getFullName());

                    headerViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BottomSheetListDialog listDialog = BottomSheetListDialog.newInstance(AccountSettingsListBuilder.menuList(mContext));
                            listDialog.show(mFragmentManager, "accountSettings");
                            listDialog.setMenuItemClickListener(new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
                                @Override
                                public void onClick(int position) {
                                    dispatchEventsForAccountSettings(position);
                                    listDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            });

        } else {
            headerViewHolder.mHiThere.setVisibility(View.GONE);
            headerViewHolder.mName.setVisibility(View.GONE);
            headerViewHolder.mProfileHolder.setVisibility(View.GONE);
            headerViewHolder.mProfilePhoto.setVisibility(View.GONE);
            headerViewHolder.mSettings.setVisibility(View.GONE);

            headerViewHolder.mLoginWithFB.setVisibility(View.VISIBLE);
            headerViewHolder.mFacebookLogin.setVisibility(View.VISIBLE);
            headerViewHolder.mTerms.setVisibility(View.VISIBLE);

        }

        // Attached even when logged out; the view is GONE then, so it cannot be tapped.
        headerViewHolder.mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final BottomSheetListDialog listDialog = BottomSheetListDialog.newInstance(AccountSettingsListBuilder.menuList(mContext));
                listDialog.show(mFragmentManager, "accountSettings");
                listDialog.setMenuItemClickListener(new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
                    @Override
                    public void onClick(int position) {
                        dispatchEventsForAccountSettings(position);
                        listDialog.dismiss();

                    }
                });
            }
        });


        headerViewHolder.mFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Facebook login with two read permissions; mContext must be an Activity
                // for this cast to succeed.
                LoginManager.getInstance().logInWithReadPermissions(((Activity) mContext),
                        Arrays.asList("public_profile", "user_friends"));

            }
        });

    }

    /**
     * Positions are AccountSettingsListBuilder keys. Any other position does nothing.
     */
    private void dispatchEventsForAccountSettings(int position) {
        switch (position) {
            case AccountSettingsListBuilder.AccountSettingMenuKey.ACCOUNT_SETTING_CHANGE_PROFILE_PHOTO:
                updateUserPhotoAndName(true);
                break;
            case AccountSettingsListBuilder.AccountSettingMenuKey.ACCOUNT_SETTING_CHANGE_PROFILE_NAME:
                updateUserPhotoAndName(false);
                break;
            case AccountSettingsListBuilder.AccountSettingMenuKey.ACCOUNT_SETTING_LOGOUT:
                // Order matters here: the listener hears about the logout first, then any account
                // screen is replaced with news, and only after that is the user logged out.
                mItemClickListener.onLogoutClicked();
                if (LocalStore.isUserModuleSelected()) {
                    // A null TextView skips the immediate color change. This runs while mDataset
                    // still holds the logged-in list, so setSelected can mark index 1.
                    dispatchModuleChangeOnClick(MenuListBuilder.NavigationMenuItemKey.NEWS_MENU, null);
                }

                // The menu list is not rebuilt here.
                AuthenticationManager.logOutUser();
                break;
        }
    }

    /**
     * true opens the photo cropper and false opens the rename dialog.
     */
    private void updateUserPhotoAndName(boolean isPhotoUpdated) {
        if (isPhotoUpdated) {
            dispatchCropView();
        } else {
            presentAlertDialog();
        }
    }

    private void dispatchCropView() {
        // The same constant serves as both the requested image format and the request code, so the
        // result comes back to NavigationActivity under that code.
        Intent intent = new Intent(mContext, ImageCropActivity.class);
        // Asks the crop screen to open the gallery first.
        intent.putExtra("kLaunchGallery", true);
        intent.putExtra("kImageFormat", ImageCropActivity.KEY_RETURN_CROPPED_BASE64_IMAGE_REQUEST_CODE);
        ((NavigationActivity) mContext).startActivityForResult(intent, ImageCropActivity.KEY_RETURN_CROPPED_BASE64_IMAGE_REQUEST_CODE);

    }

    /**
     * Shows a rename dialog. The new name is read from the input field when the positive button is
     * pressed, and the input callback itself does nothing.
     */
    private void presentAlertDialog() {
        // Captured before the dialog is shown; this same object is given the new name and stored
        // back.
        final User user = LocalStore.getUser();
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.profile_update_name_title)
                .content(R.string.profile_update_name_caption)
                .positiveText(R.string.profile_update_name_ok)
                .negativeText(R.string.profile_update_name_cancel)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.colorAccent)
                .input(R.string.profile_update_name_caption, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        String name = dialog.getInputEditText().getText().toString();
                        // The local copy is updated and stored before the server call, whatever
                        // that call's outcome turns out to be.
                        user.setFullName(name);
                        LocalStore.setUser(user);
                        UserServices.updateUser(mContext, new UserServices.UpdateUserAPI() {
                            @Override
                            public void updateUserAPISuccessListener(User user) {
                                // On success the rows are rebuilt and refreshed so the header
                                // rebinds and shows the new name, and then the dialog is closed.
                                setData();
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }

                            @Override
                            public void updateUserAPIFailureListener(String error) {

                            }
                        }, false);

                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * These values are stored on each NavigationMenuItem by MenuListBuilder and returned from
     * getItemViewType.
     */
    public class ViewTypes {
        public static final int MENU_VIEW = 0;
        public static final int DIVIDER_VIEW = 1;
        public static final int HEADER_VIEW = 2;


    }

    /**
     * onItemClick receives the tapped position after its fragment swap has been committed;
     * onLogoutClicked is called before the user is logged out.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onLogoutClicked();
    }
}
