package telvalor.blogto.controllers.places.dialog;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.Pair;

import telvalor.blogto.R;
import telvalor.blogto.models.Place;
import telvalor.blogto.utilities.UserActionStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to supply dynamic data for dialog options depending on places model.
 */
public class PlaceDialogListDataFactory {

    /**
     * Replaced by a new UserActionStatus on every getPlacesDialogItemList call; it is static, so
     * all callers of that method share it.
     */
    private static UserActionStatus mUserActionStatus;

    /**
     * Generate of key values for {@link PlaceUserActionDialog}
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            PlaceDialogItemKey.OPTION_CALL,
            PlaceDialogItemKey.OPTION_SHARE,
            PlaceDialogItemKey.OPTION_ADD_PHOTOS,
            PlaceDialogItemKey.OPTION_DINESAFE,
            PlaceDialogItemKey.OPTION_WEBSITE,
            PlaceDialogItemKey.MARK_FAVOURITE,
            PlaceDialogItemKey.MARK_TODO,})
    public @interface PlacesDialogItemKey {
    }

    /**
     * Keys for main places options
     */
    public class PlaceDialogItemKey {

        /**
         * Keys identify options and are not list positions: for a place with no phone,
         * OPTION_SHARE (1) ends up at index 0 of the built list.
         */
        public static final int OPTION_CALL = 0;
        public static final int OPTION_SHARE = 1;
        public static final int OPTION_ADD_PHOTOS = 2;
        public static final int OPTION_DINESAFE = 3;
        public static final int OPTION_WEBSITE = 4;
        public static final int MARK_FAVOURITE = 5;
        public static final int MARK_TODO = 6;
        public static final int RATE = 9;
    }

    /**
     * Generate of key values for {@link PlaceUserActionDialog}
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            PlaceDialogListDataFactory.AddPhotoDialogItemKey.CAMERA,
            PlaceDialogListDataFactory.AddPhotoDialogItemKey.GALLERY})
    public @interface AddPhotoItemKey {
    }

    /**
     * Keys for add photos options
     */
    public class AddPhotoDialogItemKey {

        /**
         * CAMERA is added first and GALLERY second, so each key also equals its index in the add
         * photos list; PlaceUserActionDialog relies on position 0 meaning camera.
         */
        public static final int CAMERA = 0;
        public static final int GALLERY = 1;
    }

    /**
     * Method to generate a dialog item list.
     *
     * @param context       passed in context, only for resource values.
     * @param currentPlace  current Place model that hold details.
     * @return              returns the main place dialog options.
     */
    public static List<Pair<Integer, String>> getPlacesDialogItemList(
            @NonNull Context context,
            @NonNull final Place currentPlace) {

        mUserActionStatus = new UserActionStatus();

        List<Pair<Integer, String>> placesDialogItemList = new ArrayList<>();

        if (currentPlace.getPhone() != null) {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_CALL, context.getString(R.string.action_call)));
        }

        placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_SHARE, context.getString(R.string.action_share)));

        placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_ADD_PHOTOS, context.getString(R.string.action_add_photos)));

        // Only an id longer than one character adds the Dinesafe entry, so an empty or
        // single-character id leaves it out.
        if (currentPlace.getDinesafeEstablishmentId().length() > 1) {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_DINESAFE, context.getString(R.string.action_view_dinesafe)));
        }

        // The same length rule applies to the website: an empty or one-character value omits the
        // entry.
        if (currentPlace.getWebsite().length() > 1) {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.OPTION_WEBSITE, context.getString(R.string.action_website)));
        }


        // A favourite entry is always added under MARK_FAVOURITE, and only its label changes. The
        // unmark text is used when the place id is already marked, so the click handler must
        // decide for itself whether to add or remove.
        if (mUserActionStatus.isMarkedFavourite(currentPlace.getId())) {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_FAVOURITE, context.getString(R.string.action_unmark_favourite)));
        } else {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_FAVOURITE, context.getString(R.string.action_mark_favourite)));
        }

        if (mUserActionStatus.isMarkedTodo(currentPlace.getId())) {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_TODO, context.getString(R.string.action_unmark_todo)));
        } else {
            placesDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.PlaceDialogItemKey.MARK_TODO, context.getString(R.string.action_mark_todo)));
        }

        return placesDialogItemList;
    }

    /**
     * Method to generate a dialog item list.
     *
     * @param context context for resource values.
     * @return list of options for add photos dialog.
     */
    public static List<Pair<Integer, String>> getAddPhotosDialogItemList(@NonNull Context context) {

        List<Pair<Integer, String>> addPhotoDialogItemList = new ArrayList<>();

        addPhotoDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.AddPhotoDialogItemKey.CAMERA, context.getString(R.string.dialog_photo_camera)));
        addPhotoDialogItemList.add(new Pair<>(PlaceDialogListDataFactory.AddPhotoDialogItemKey.GALLERY, context.getString(R.string.dialog_photo_gallery)));

        return addPhotoDialogItemList;
    }
}
