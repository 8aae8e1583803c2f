/*
 * Robolectric tests of a place's photos: the grid and slideshow, adding photos from the camera or
 * the gallery, retrying a failed upload, the login for a guest and a denied camera permission. A
 * fake camera app and a fake media store are installed in the shadow package manager and content
 * resolver, and each picture is a small JPEG written with ImageIO. Photos come to
 * PhotoUploadActivity either from the activity that started it, through the post helper, or
 * directly from the upload helper for place 4. In both cases the test taps its "Post …" button and
 * checks the count on the server's photo listing.
 */
package telvalor.blogto.controllers.places;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import telvalor.blogto.AppRun;
import telvalor.blogto.R;
import telvalor.blogto.controllers.places.detail.PlaceDetailActivity;
import telvalor.blogto.controllers.places.photos.PhotoUploadActivity;
import telvalor.blogto.controllers.places.photos.PlacesPhotoGridActivity;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.Place;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.imagepicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A place's photos in the grid and the slideshow, adding photos from the camera and the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PlacePhotosJobsTest {

    /**
     * Slice Theory has two photos on the server. Tapping the second thumbnail opens the slideshow
     * at "2 of 2", and closing it shows the grid again and hides the slideshow as INVISIBLE rather
     * than GONE.
     */
    @Test
    public void thePhotosShowInTheGridAndOneByOneInTheSlideshow() {
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        rows(detail).findViewById(R.id.ivPlaces).performClick();
        PlacesPhotoGridActivity grid = AppRun.open(detail, PlacesPhotoGridActivity.class);
        RecyclerView thumbnails = grid.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> thumbnails.getChildCount() == 2);
        assertEquals("Photos of Slice Theory", text(grid, R.id.tvGridTitle));
        assertEquals("2 Photos", text(grid, R.id.tvGridCount));

        thumbnails.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.slideShowHolder).getVisibility());
        List<String> page = AppRun.texts(grid.findViewById(R.id.slideShowHolder));
        assertTrue(page.toString(), page.containsAll(java.util.Arrays.asList("2 of 2", "Maya Chen", "Slice Theory", "The vegan pie of the week")));

        grid.findViewById(R.id.ivCloseSlideShow).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.llGridHolder).getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.slideShowHolder).getVisibility());
    }

    @Test
    public void aMemberAddsAPhotoFromTheCamera() throws Exception {
        login("7401", "Cam Era");
        // Granting the camera permission up front lets "Take a photo" go straight to the capture
        // intent. Registering the camera app gives that intent something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraApp();
        PlaceDetailActivity detail = openPlace(12, "Harbour Grind");

        // "Add photos" in the main sheet opens a second sheet, tagged "photoList" plus the place
        // id, that holds "Take a photo".
        sheetRow(detail, "mainList12", "Add photos");
        sheetRow(detail, "photoList12", "Take a photo");
        ShadowActivity.IntentForResult capture = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the picture where the intent says (the provider's path for the app's pictures)
        File file = new File(detail.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture(out);
        }
        // The result carries no data, because the picture is already at the output Uri. The result
        // is delivered with the same capture intent that was started.
        shadowOf(detail).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // One photo goes to place 12, so the server's listing for 12 must count one.
        post(detail, 1);
        String photos = AppRun.serverGet("/v2/photos/?listing=12", null);
        assertTrue(photos, photos.contains("\"count\":1"));
    }

    @Test
    public void aMemberAddsPhotosFromTheGallery() throws Exception {
        login("7402", "Gal Lery");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The two files are written before the provider is registered, because the picker reads
        // their paths from the provider and shows them.
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera");
        album.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (OutputStream out = new FileOutputStream(new File(album, name))) {
                picture(out);
            }
        }
        Gallery.images = new String[]{new File(album, "a.jpg").getPath(), new File(album, "b.jpg").getPath()};
        // The fake provider is registered under the media store's authority, so the app's
        // MediaStore queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        PlaceDetailActivity detail = openPlace(3, "Noodle Lantern");
        rows(detail).findViewById(R.id.ivPlaces).performClick();
        PlacesPhotoGridActivity grid = AppRun.open(detail, PlacesPhotoGridActivity.class);
        // Noodle Lantern already has one photo, so after posting two the listing must count three.
        AppRun.waitFor(() -> "1 Photo".equals(text(grid, R.id.tvGridCount)));
        Toolbar toolbar = grid.findViewById(R.id.toolbar);
        grid.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_more));
        shadowOf(Looper.getMainLooper()).idle();
        // Here the add menu is the grid's ⋮, and it opens its own dialog, found as the latest one.
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from Gallery");

        PhotoPickerActivity picker = AppRun.open(grid, PhotoPickerActivity.class);
        RecyclerView cells = picker.findViewById(R.id.recyclerView);
        AppRun.waitFor(() -> cells.getChildCount() == 2);
        // Tapping both cells selects them, and the upload action then passes both to the upload
        // screen.
        cells.getChildAt(0).performClick();
        cells.getChildAt(1).performClick();
        Toolbar pickerBar = picker.findViewById(R.id.toolbar);
        picker.onOptionsItemSelected(pickerBar.getMenu().findItem(R.id.action_upload_selected_photos));

        post(picker, 2);
        String photos = AppRun.serverGet("/v2/photos/?listing=3", null);
        assertTrue(photos, photos.contains("\"count\":3"));
    }

    @Test
    public void aPhotoThatFailsStaysForARetryWhichPostsItAlone() throws Exception {
        login("7404", "Re Try");
        // gone.jpg does not exist at first, so its upload fails while kept.jpg's succeeds.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File gone = new File(dir, "gone.jpg");
        File kept = new File(dir, "kept.jpg");
        try (OutputStream out = new FileOutputStream(kept)) {
            picture(out);
        }
        PhotoUploadActivity upload = upload(Uri.fromFile(gone), Uri.fromFile(kept));
        AppRun.tap(upload.findViewById(R.id.btnSelector), "Post 2 photos");
        // After the first attempt, the screen stays open, no progress dialog is showing and the
        // button offers only the failed photo. The server has received just one photo.
        AppRun.waitFor(() -> !upload.mProgressDialog.isShowing() && AppRun.find(upload.findViewById(R.id.btnSelector), "Post 1 photo") != null);
        assertFalse(upload.isFinishing());
        assertTrue(AppRun.serverGet("/v2/photos/?listing=4", null).contains("\"count\":1"));

        // Once the missing file exists, the retry posts only that photo, and the screen closes
        // when it succeeds.
        try (OutputStream out = new FileOutputStream(gone)) {
            picture(out);
        }
        AppRun.tap(upload.findViewById(R.id.btnSelector), "Post 1 photo");
        AppRun.waitFor(upload::isFinishing);
        assertTrue(AppRun.serverGet("/v2/photos/?listing=4", null).contains("\"count\":2"));
    }

    @Test
    public void withoutAUserPostingOpensTheLoginOnce() {
        AppRun.facebookLogout();
        Uri photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"));
        PhotoUploadActivity upload = upload(photo, photo);
        AppRun.tap(upload.findViewById(R.id.btnSelector), "Post 2 photos");
        // Tapping post with no user starts the login dialog, which AppRun.started checks, and
        // nothing else is started after it.
        AppRun.started(upload, ActivityLoginDialog.class);
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void aPlaceWithoutPhotosInvitesToAddSome() {
        PlaceDetailActivity detail = openPlace(2, "Sunday Table");
        rows(detail).findViewById(R.id.ivPlaces).performClick();
        PlacesPhotoGridActivity grid = AppRun.open(detail, PlacesPhotoGridActivity.class);
        // Polling on the title's prefix waits until the grid knows the place has no photos.
        AppRun.waitFor(() -> text(grid, R.id.tvGridTitle).startsWith("Add photos"));
        assertEquals("Add photos for Sunday Table", text(grid, R.id.tvGridTitle));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.btnUploadPhoto).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.tvGridCount).getVisibility());
    }

    @Test
    public void withoutTheCameraPermissionTheAppAsksAndADenialIsToldSo() throws Exception {
        login("7403", "Den Ied");
        PlaceDetailActivity detail = openPlace(1, "Slice Theory");
        sheetRow(detail, "mainList1", "Add photos");
        sheetRow(detail, "photoList1", "Take a photo");

        // Camera permission is not granted in this test, so taking a photo asks for it.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Each -1 is PackageManager.PERMISSION_DENIED.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("Permission Not Granted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The loop drains every intent started for a result and checks that none of them is the
        // capture intent.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(detail).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())); // only the permission request
        }
    }


    // ------------------------------------------------------------------ helpers

    /** The phone's media store: one album of images. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself. The test fills this array
         * before registering the provider, and an empty array gives an empty cursor.
         */
        static String[] images = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are ignored. Every query returns one row
            // per path, with the path in DATA and _ID counting from 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 0; i < images.length; i++) {
                cursor.addRow(new Object[]{images[i], i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A camera app on the phone, for the capture intent. */
    private static void cameraApp() {
        // The package and class are made up. What matters is that the component and its filter
        // with the default category let the capture intent resolve.
        ComponentName camera = new ComponentName("example.camera", "example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** A small JPEG, as a camera would write it. */
    private static void picture(OutputStream out) throws java.io.IOException {
        // A blank 16 × 16 RGB image, encoded as JPEG by ImageIO on the test JVM.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", out);
    }

    /**
     * The upload screen the activity opened, and its "Post" button. The screen is not laid out:
     * its cards show each photo through ImageView.setImageURI, whose file decoding Robolectric's
     * legacy graphics can't do, so the descriptions stay empty.
     */
    private static void post(Activity from, int photos) {
        // AppRun.started returns the intent the activity started for PhotoUploadActivity, and the
        // screen is built from it so that it gets the app's own extras.
        Intent intent = AppRun.started(from, PhotoUploadActivity.class);
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, intent).create().start().postCreate(null).resume().get();
        // One photo gives "Post 1 photo" and two give "Post 2 photos", the button's exact text.
        String label = photos == 1 ? "Post 1 photo" : "Post " + photos + " photos";
        AppRun.tap(upload.findViewById(R.id.btnSelector), label);
        // The screen finishing is taken as the sign that all uploads succeeded, because a failure
        // keeps it open for a retry.
        AppRun.waitFor(upload::isFinishing);
    }

    /** The upload screen for the photos, for place 4. */
    private static PhotoUploadActivity upload(Uri... photos) {
        // The upload screen posts to the current place, so the photos land in the server's listing
        // for place 4.
        CurrentPlace.setCurrentPlace(new Place(4, "Place 4", null));
        // The photos go in as a list of Uris under "sourceData", the extra the upload screen
        // reads.
        Intent intent = new Intent().putParcelableArrayListExtra("sourceData", new java.util.ArrayList<>(java.util.Arrays.asList(photos)));
        return Robolectric.buildActivity(PhotoUploadActivity.class, intent).create().start().postCreate(null).resume().get();
    }

    private static PlaceDetailActivity openPlace(int id, String name) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new Place(id, name, null));
        PlaceDetailActivity detail = AppRun.start(PlaceDetailActivity.class, new Intent().putExtras(bundle));
        // The detail's rows load asynchronously, and the "Nearby" heading comes with the last of
        // them.
        AppRun.waitFor(() -> AppRun.texts(rows(detail)).contains("Nearby"));
        return detail;
    }

    private static RecyclerView rows(Activity detail) {
        return detail.findViewById(R.id.scrollView);
    }

    /** Logs in through the launcher's Facebook trackers. */
    private static void login(String facebookId, String name) throws Exception {
        AppRun.facebookLogout();
        AppRun.launch();
        AppRun.logIn(facebookId, name);
    }

    /** A row of the bottom sheet shown under the tag; the detail's ⋮ opens the main one. */
    private static void sheetRow(PlaceDetailActivity detail, String tag, String row) {
        // Only the main sheet is opened from the toolbar. Sub-sheets such as "photoList" are
        // opened by tapping a row of the main sheet, so for them the helper only idles.
        if (tag.startsWith("mainList")) {
            Toolbar toolbar = detail.findViewById(R.id.toolbar);
            detail.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_more));
        }
        // Idling commits the fragment transaction, so the tagged sheet and its dialog exist.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        Dialog dialog = sheet.getDialog();
        AppRun.tap(dialog.getWindow().getDecorView(), row);
    }

    private static String text(Activity activity, int id) {
        // Throws a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
