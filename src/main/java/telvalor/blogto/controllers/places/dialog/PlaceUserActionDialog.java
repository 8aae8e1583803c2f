package telvalor.blogto.controllers.places.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import telvalor.blogto.controllers.places.photos.CameraHelper;
import telvalor.blogto.controllers.places.photos.PhotoGalleryLauncherHelper;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.OnActivityEvents;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.UserActionStatus;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customdialog.BottomSheetListAdapter;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the bottom sheet dialogs for place user actions and listens to OnActivityEvents.
 */
public class PlaceUserActionDialog implements OnActivityEvents {

    public static final String TAG = PlaceUserActionDialog.class.getSimpleName();
    public static final int REQUEST_TAKE_PHOTO = 2000;
    /**
     * Request code sent with the camera and storage permission request made from the photo menu
     * click handler.
     */
    public static int CAMERA_ALBUM_PERMISSION = 2001;
    /**
     * Photo menu position tapped before the permission prompt (0 for camera, anything else for
     * gallery), kept so onRequestPermissionsGranted can act on it; static, so all instances share
     * it.
     */
    private static int mTempPhotoPosition;
    private Place mPlace;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private UserActionStatus mUserActionStatus;
    /**
     * Kept so a tapped dialog position can be turned back into its option key; the dialog shows
     * the labels in this same order.
     */
    private List<Pair<Integer, String>> menuOptionList;
    private List<Pair<Integer, String>> addPhotoOptionList;
    private BottomSheetListDialog bottomSheetListDialog;
    private BottomSheetListDialog bottomSheetPhotosDialog;

    public PlaceUserActionDialog(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    /**
     * Sets up the options of the dialogs that will be displayed to the user.
     */
    public void prepareDialogForuserActions(@NonNull Context context, @NonNull final Place mPlace) {

        // Must run before showMainDialog, showCameraDialog or either dismiss method, all of which
        // read mPlace; the fresh UserActionStatus is what onClickForMainMenuItems consults to
        // choose add or remove.
        this.mPlace = mPlace;
        this.mContext = context;
        mUserActionStatus = new UserActionStatus();

        prepareDialogForDetailItemMenu(context);
        prepareDialogForUploadPhoto(context);
    }

    /**
     * Setup the dialog for detail item menu
     */
    public void prepareDialogForDetailItemMenu(Context context) {
        menuOptionList = PlaceDialogListDataFactory.getPlacesDialogItemList(context, mPlace);
        setUpDialogUI(menuOptionList, context, false);
    }

    /**
     * Setup the dialog for upload photo.
     */
    public void prepareDialogForUploadPhoto(Context context) {
        addPhotoOptionList = PlaceDialogListDataFactory.getAddPhotosDialogItemList(context);
        setUpDialogUI(addPhotoOptionList, context, true);
    }

    /**
     * Display the dialog to the user.
     */
    public void showMainDialog() {
        // The tag joins a prefix with the place id, so place 42 gives "mainList42";
        // dismissMainDialog looks the fragment up by this same string.
        bottomSheetListDialog.show(mFragmentManager, "mainList" + mPlace.getId());
    }

    /**
     * Display the camera dialog to the user.
     */
    public void showCameraDialog() {
        bottomSheetPhotosDialog.show(mFragmentManager, "photoList" + mPlace.getId());
    }

    /**
     * Dismiss dialog if shown to the user.
     */
    public void dismissMainDialog() {
        // Looks the dialog up by tag instead of using the field, so it acts only on a dialog the
        // fragment manager currently holds; null means nothing is showing.
        Fragment prev = mFragmentManager.findFragmentByTag("mainList" + mPlace.getId());
        if (prev != null) {
            BottomSheetListDialog bf = (BottomSheetListDialog) prev;
            bf.dismiss();
        }
    }

    /**
     * Dismiss camera dialog if shown to the user.
     */
    public void dismissCameraDialog() {
        Fragment prev = mFragmentManager.findFragmentByTag("photoList" + mPlace.getId());
        if (prev != null) {
            BottomSheetListDialog bf = (BottomSheetListDialog) prev;
            bf.dismiss();
        }
    }

    /**
     * To set up UI for dialog
     *
     * @param dataSet           contains the option list.
     * @param isCameraDialog    flag to identify if it the camera dialog
     */
    private void setUpDialogUI(@NonNull List<Pair<Integer, String>> dataSet, @NonNull Context context, @NonNull boolean isCameraDialog) {
        // mContext is set here as well as in prepareDialogForuserActions; the click handlers use
        // it for intents, permission checks and Activity casts.
        mContext = context;
        ArrayList<String> data = new ArrayList<>();
        // Only the labels go to the dialog, in list order, so a clicked position equals the index
        // into the option list.
        for (int m = 0; m < dataSet.size(); m++) {
            Pair<Integer, String> bean = dataSet.get(m);
            data.add(bean.second);
        }

        if (isCameraDialog) {
            // The photo dialog is built once per instance, since its two options never change. The
            // main dialog is rebuilt on every call so its labels follow the place and its status.
            if (bottomSheetPhotosDialog == null) {
                bottomSheetPhotosDialog = BottomSheetListDialog.newInstance(data);
                bottomSheetPhotosDialog.setMenuItemClickListener(onBottomPhotoListMenuItemClicked);
            }

        } else {
            bottomSheetListDialog = BottomSheetListDialog.newInstance(data);
            bottomSheetListDialog.setMenuItemClickListener(onBottomListMenuItemClicked);
        }
    }

    BottomSheetListAdapter.OnBottomListMenuItemClicked onBottomListMenuItemClicked = new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
        @Override
        public void onClick(int position) {
            // Closes the menu first, so it is gone before any new activity or login screen opens.
            dismissMainDialog();

            // The position indexes menuOptionList, but the key picks the action, since optional
            // entries shift positions.
            Pair<Integer, String> bean = menuOptionList.get(position);
            int key = bean.first;

            switch (key) {
                case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_CALL:
                    callPlace(mPlace, mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_SHARE:
                    shareItem(mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_DINESAFE:
                    goToDinesafeWebsite(mPlace, mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_WEBSITE:
                    goToPlaceWebsite(mPlace, mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS:
                    authenticateUserBeforeAction(0, PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS, mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_FAVOURITE:
                    authenticateUserBeforeAction(mPlace.getId(), PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_FAVOURITE, mContext);
                    break;
                case PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_TODO:
                    authenticateUserBeforeAction(mPlace.getId(), PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_TODO, mContext);
                    break;
            }
        }
    };

    BottomSheetListAdapter.OnBottomListMenuItemClicked onBottomPhotoListMenuItemClicked = new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
        @Override
        public void onClick(int position) {
            dismissCameraDialog();

            // Only the camera permission is checked, yet all three permissions are requested when
            // it is missing; mContext must be an Activity for the casts below.
            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Position 0 is the camera entry, matching AddPhotoDialogItemKey.CAMERA; any other
                // position opens the gallery.
                if (position == 0) {
                    CameraHelper.dispatchTakePictureIntent((Activity) mContext);
                } else {
                    PhotoGalleryLauncherHelper.launchGalleryWithMostImages((Activity) mContext);
                }
            } else {
                mTempPhotoPosition = position;

                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_ALBUM_PERMISSION);

            }
        }
    };

    /**
     * Method which starts a sharing intent.
     */
    public void shareItem(Context context) {
        // Shares the place image URL, name and share URL; the context must be an Activity for the
        // cast.
        ShareUtility.shareItem(mPlace.getImageUrl(), mPlace.getName(), mPlace.getShareUrl(), (Activity) context);
    }

    /**
     * Method which starts the Login activity before making user action.
     */
    public void authenticateUserBeforeAction(final int objectId, final int actionId, final Context context) {

        // When a user is stored locally, the action runs at once. Otherwise a listener is set on
        // ActivityLoginDialog and the login activity is opened with the action id in the
        // "ActionId" extra, so the listener can run the action after a successful login.
        if (LocalStore.userExists()) {
            onClickForMainMenuItems(actionId, objectId, context);
        } else {
            ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
                @Override
                public void authenticationSuccess(int actionId) {
                    // Add photos is skipped here because onAuthenticationResultsReceived handles
                    // it, showing the photo dialog.
                    if (actionId != PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS) {
                        onClickForMainMenuItems(actionId, objectId, context);
                    }
                }
            };

            ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);

            Intent intent = new Intent(context, ActivityLoginDialog.class);
            intent.putExtra("ActionId", actionId);
            context.startActivity(intent);
        }
    }

    /**
     * Method for overall click handling on the dialog list
     *
     * @param id key representing the menu items.
     */
    private void onClickForMainMenuItems(int id, int objectId, final Context context) {

        switch (id) {
            case PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS:
                showCameraDialog();
                break;
            case PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_FAVOURITE:
                if (mUserActionStatus.isMarkedFavourite(objectId)) {
                    deleteFavourite(objectId, context);
                } else
                    markFavourite(objectId, context);
                break;
            case PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_TODO:
                if (mUserActionStatus.isMarkedTodo(objectId)) {
                    deleteTodo(objectId, context);
                } else
                    markTodo(objectId, context);
                break;
        }
    }

    /**
     * Mark an item as todo and refresh the todo list.
     */
    public void markTodo(int objectId, final Context context) {

        UserActionServices.addPlaceTodo(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean objectResult) {
                mUserActionStatus.refreshTodoList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, objectId);
    }

    /**
     * Remove an item from todo and refresh the todo list.
     */
    public void deleteTodo(int objectId, final Context context) {

        AccountServices.removeTodo(context, new AccountServices.DeleteUserItemAPI() {
            @Override
            public void requestListSuccessResponse(boolean objectResult) {
                mUserActionStatus.refreshTodoList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, mUserActionStatus.getTodoId(objectId));
    }

    /**
     * Mark an item as favourite and refresh the favourite list.
     */
    public void markFavourite(int objectId, final Context context) {

        // On success the favourite list is refreshed so the next menu shows the unmark label.
        UserActionServices.addPlaceFavourite(context, new UserActionServices.UserActionAPI() {
            @Override
            public void requestSuccessResponse(boolean objectResult) {
                mUserActionStatus.refreshFavouriteList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, objectId);
    }

    /**
     * Remove an item from favourites and refresh the favourite list.
     */
    public void deleteFavourite(int objectId, final Context context) {

        // Passes the favourite record id from getFavouriteId rather than the place id.
        AccountServices.removeFavourite(context, new AccountServices.DeleteUserItemAPI() {
            @Override
            public void requestListSuccessResponse(boolean objectResult) {
                mUserActionStatus.refreshFavouriteList(context, null);
            }

            @Override
            public void requestErrorResponse(String errorResponse) {

            }
        }, mUserActionStatus.getFavouriteId(objectId));
    }

    /**
     * Method that starts an intent for the given website item
     */
    private void goToPlaceWebsite(Place place, Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(place.getWebsite()));
        context.startActivity(browserIntent);
    }

    /**
     * Method that starts an intent for the given dinesafe website item
     */
    private void goToDinesafeWebsite(Place place, Context context) {
        // Appends the establishment id as the id query value of the Dinesafe detail page.
        String url = "http://www.toronto.ca/health/dinesafe/index.htm?show=detail&id=" + place.getDinesafeEstablishmentId();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    /**
     * Method that starts an intent to call the desired contact number.
     */
    private void callPlace(Place mPlace, Context context) {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mPlace.getPhone()));
        context.startActivity(callIntent);
    }

    public BottomSheetListDialog getMainList() {
        return bottomSheetListDialog;
    }

    public BottomSheetListDialog getCameraList() {
        return bottomSheetPhotosDialog;
    }

    /**
     * OnActivityEvents ***********************************************************************************************
     */

    @Override
    public void onOptionItemClicked(Context context) {

    }

    @Override
    public void onSetupMenu(Context mContext, Place mPlace) {

        prepareDialogForuserActions(mContext, mPlace);
    }

    @Override
    public void onDestroy() {
        // Each dialog is dismissed only if it was built and is currently visible.
        if (getMainList() != null) {
            if (getMainList().isVisible()) {
                getMainList().dismiss();
            }
        }

        if (getCameraList() != null) {
            if (getCameraList().isVisible()) {
                getCameraList().dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsGranted() {
        // Replays the photo choice saved before the permission prompt, using the same rule that 0
        // means camera.
        if (mTempPhotoPosition == 0) {
            CameraHelper.dispatchTakePictureIntent((Activity) mContext);
        } else {
            PhotoGalleryLauncherHelper.launchGalleryWithMostImages((Activity) mContext);
        }
    }

    @Override
    public void onAuthenticationResultsReceived(@NonNull int actionId, FragmentManager fragmentManager) {
        // Only add photos is handled here; the other actions already ran through the login
        // listener in authenticateUserBeforeAction.
        if (actionId == PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS) {
            onClickForMainMenuItems(actionId, 0, mContext);
        }
    }
}
