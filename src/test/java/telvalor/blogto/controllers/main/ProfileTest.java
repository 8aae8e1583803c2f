/*
 * Robolectric tests of the account settings reached from the drawer header: a gallery picture is
 * cropped and uploaded as the avatar, a crop can be returned as a file address, and a new display
 * name is saved. Tests log in with AppRun, open the settings sheet, pick a row by position, and
 * then answer the gallery request themselves with a generated PNG. Success is checked against what
 * the stub server returns for the signed-in user.
 */
package telvalor.blogto.controllers.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account settings of the drawer header: a new profile photo and a new display name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Holds the generated picture and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void leaveFacebookLoggedOut() {
        // Logging out after every test keeps one test's login from carrying into the next.
        AppRun.facebookLogout();
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAsTheAvatar() throws Exception {
        NavigationActivity activity = loggedIn("7101", "Ada Lovelace");
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // Row 0 of the settings sheet is the photo option.
        settings(activity, menu, 0);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen is started for a result under this request code.
        assertEquals(2000, crop.requestCode);
        ImageCropActivity cropper = AppRun.start(ImageCropActivity.class, crop.intent);
        pick(cropper);

        // offline the upload fails: the screen stays, its progress gone, to try again
        AppRun.online(false);
        cropper.findViewById(R.id.btnSelector).findViewById(R.id.llClick).performClick();
        // The failure is seen once the progress dialog exists and is no longer showing. The screen
        // stays open so the upload can be tried again.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cropper.isFinishing());
        AppRun.online(true);

        cropper.findViewById(R.id.btnSelector).findViewById(R.id.llClick).performClick();
        AppRun.waitFor(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The server now holds this user's uploaded avatar under its file name.
        assertTrue(me().contains("avatar-7101-1.png"));
    }

    @Test
    public void aCropAskedForAsAnAddressReturnsTheCroppedImage() throws Exception {
        // These two extras ask the crop screen to open the gallery itself and to return the
        // cropped image's address instead of uploading it.
        ImageCropActivity cropper = AppRun.start(ImageCropActivity.class, new Intent()
                .putExtra(ImageCropActivity.KEY_LAUNCH_GALLERY, true)
                .putExtra(ImageCropActivity.KEY_IMAGE_FORMAT, ImageCropActivity.KEY_RETURN_CROPPED_URI_REQUEST_CODE));
        pick(cropper);
        cropper.findViewById(R.id.btnSelector).findViewById(R.id.llClick).performClick();
        AppRun.waitFor(cropper::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropped image's address comes back under the same key that chose this return format.
        Uri cropped = shadowOf(cropper).getResultIntent().getParcelableExtra(ImageCropActivity.KEY_IMAGE_FORMAT);
        Bitmap image = BitmapFactory.decodeFile(cropped.getPath());
        // the picked 200 x 100 image less the crop window's tenth on every side
        assertEquals(160, image.getWidth());
        assertEquals(80, image.getHeight());
    }

    @Test
    public void aNewDisplayNameIsSavedAndShownInTheHeader() throws Exception {
        NavigationActivity activity = loggedIn("7102", "Ada Lovelace");
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // Row 1 of the settings sheet is the display-name option.
        settings(activity, menu, 1);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Ada King");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The header shows the new name only after the save; the server must also return it as
        // full_name.
        AppRun.waitFor(() -> "Ada King".equals(AppRun.drawerName(menu)));
        assertTrue(me().contains("\"full_name\":\"Ada King\""));
    }

    private static NavigationActivity loggedIn(String facebookId, String name) throws Exception {
        NavigationActivity activity = (NavigationActivity) AppRun.launch();
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        // The login is made after launch, and the header name is waited on so the drawer reflects
        // the signed-in user.
        AppRun.facebookLogin(facebookId, name);
        AppRun.waitFor(() -> name.equals(AppRun.drawerName(menu)));
        return activity;
    }

    /** Taps the header's settings and the row of the account settings sheet at the position. */
    private static void settings(NavigationActivity activity, RecyclerView menu, int position) {
        // The settings link lives in the drawer header. Idling the looper lets the sheet fragment
        // attach before the loop searches for it.
        AppRun.drawerHeader(menu).findViewById(R.id.llSettings).performClick();
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetListDialog) {
                ((RecyclerView) fragment.getView()).findViewHolderForAdapterPosition(position).itemView.performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no settings sheet was attached, which fails the test at once.
        throw new AssertionError("no account settings shown");
    }

    /** Answers the crop screen's gallery request with a picked 200 x 100 picture and waits for it to show. */
    private void pick(ImageCropActivity cropper) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(cropper).getNextStartedActivityForResult();
        // The crop screen must ask the gallery for content before anything can be cropped.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picture = folder.newFile("picked.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A solid opaque fill gives the PNG real pixels to decode.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's address is delivered as the gallery's answer to the pending request.
        shadowOf(cropper).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageView view = cropper.findViewById(R.id.ivCrop);
        // The crop view has the picture once it holds its address, and only then can cropping be
        // triggered.
        AppRun.waitFor(() -> view.getImageUri() != null);
    }

    /** The signed-in user as the server holds it. */
    private static String me() {
        // Reads the user record with the token of the user stored in LocalStore, so it reflects
        // the current login.
        return AppRun.serverGet("/v2/users/me/", LocalStore.getUser().getToken());
    }
}
