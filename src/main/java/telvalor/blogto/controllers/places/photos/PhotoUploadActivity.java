/*
 * Shows the photos whose Uris arrive in the "sourceData" intent extra, lets the user describe each
 * one, and posts them for the current place. The activity and its adapter share one list of
 * UploadImage items: the adapter writes descriptions into it and removes closed items, and the
 * upload callbacks remove items that posted. Both paths report the remaining count through
 * onDeletePhotoListener, which relabels the post button and finishes the screen at zero.
 * mPendingUploads counts requests still waiting for an answer, so the progress dialog closes only
 * after the last one.
 */
package telvalor.blogto.controllers.places.photos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.CurrentPlace;
import telvalor.blogto.models.UploadImage;
import telvalor.blogto.services.UserPhotoService;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customviews.CheckmarkButton;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoUploadActivity extends BaseActivity {

    // Layout variables:
    private static int NO_MENU = 0;

    private TextView mTitle;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PhotoUploadAdapter mAdapter;
    private CheckmarkButton mButton;
    public ArrayList<Uri> uriArrayList;
    private ArrayList<UploadImage> uploadImageArrayList = new ArrayList<>();

    public ProgressDialog mProgressDialog;
    private int mPendingUploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mProgressDialog = new ProgressDialog(this);
        // setupData must run first, because setupUI labels the button from the list size and
        // setupRecyclerView hands that same list to the adapter; setupRecyclerView in turn needs
        // the RecyclerView found by setupUI.
        setupData();
        setupUI();
        setupRecyclerView();
        bindData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_upload;
    }

    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    private void setupData() {
        uploadImageArrayList.clear();
        // The caller must supply this extra; without it the list is null and the loop throws. Each
        // photo starts with an empty description.
        uriArrayList = getIntent().getParcelableArrayListExtra("sourceData");
        for(int i = 0; i < uriArrayList.size(); i++) {
            UploadImage uploadImage = new UploadImage(uriArrayList.get(i), "");
            uploadImageArrayList.add(uploadImage);
        }
    }

    private void setupUI() {
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mButton = (CheckmarkButton) findViewById(R.id.btnSelector);
        // One photo gives "Post 1 photo" and three give "Post 3 photos".
        String s = uploadImageArrayList.size() == 1?" photo":" photos";
        mButton.setText("Post " + uploadImageArrayList.size() + s);
        mButton.setOnItemClickListener(uploadImages);
    }

    CheckmarkButton.OnItemClickListener uploadImages = new CheckmarkButton.OnItemClickListener(){
        @Override
        public void onItemClick(View view) {

            mProgressDialog.setMessage("Uploading images!");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // The adapter returns the list it was built with, which is this same list, so the
            // typed descriptions are already in it.
            uploadImageArrayList =  mAdapter.getUploadImageList();

            for(int i = 0; i < uploadImageArrayList.size(); i++) {
                final UploadImage imageItem =  uploadImageArrayList.get(i);
                final HashMap<String, String> params = new HashMap<>();

                // The listing id and title are read from CurrentPlace at click time, so they apply
                // to every photo in this batch.
                params.put("listing", String.valueOf(CurrentPlace.getCurrentPlace().getId()));
                params.put("description", imageItem.getDescription());
                params.put("title", CurrentPlace.getCurrentPlace().getName());

                if (LocalStore.userExists()) {
                    // One request goes out per photo, once its image is read and Base64-encoded
                    // off the main thread. A posted photo leaves the list, so a retry sends only
                    // those that failed; the dialog closes when every request has answered, and
                    // the screen finishes once no photo is left.
                    mPendingUploads++;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... none) {
                            // Runs off the main thread. If the Uri cannot be opened, the encoder
                            // returns null and that null is stored under "image".
                            params.put("image", CameraHelper.getBase64Image(imageItem.getImagePath(), getBaseContext()));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void none) {
                            // onPostExecute runs on the main thread after doInBackground, so the
                            // request starts only once params holds the image.
                            UserPhotoService.uploadPhoto(getApplicationContext(), new UserPhotoService.UploadPhotoAPI() {
                                @Override
                                public void requestListSuccessResponse(boolean success) {
                                    // The counter drops before the item is removed, so the dialog
                                    // can close before onDeleteUpdate may finish the activity.
                                    onUploadAnswered();
                                    uploadImageArrayList.remove(imageItem);
                                    mAdapter.notifyDataSetChanged();
                                    onDeletePhotoListener.onDeleteUpdate(uploadImageArrayList.size());
                                }

                                @Override
                                public void requestErrorResponse(String err) {
                                    // The screen stays open with the photo, for a retry.
                                    Toast.makeText(getApplicationContext(), "Error in uploading photos.", Toast.LENGTH_SHORT).show();
                                    onUploadAnswered();
                                }
                            },params);
                        }
                    }.execute();
                } else {
                    // Without a stored user the login screen opens once, and nothing is sent.
                    mProgressDialog.cancel();
                    Intent intent = new Intent(PhotoUploadActivity.this, ActivityLoginDialog.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Because of the pre-decrement, three uploads count 3, 2, 1, 0, and the dialog closes on the
     * third answer, whether success or error. The counter is not reset between taps, so a retry
     * adds to whatever is still outstanding.
     */
    private void onUploadAnswered() {
        if (--mPendingUploads == 0) {
            mProgressDialog.cancel();
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PhotoUploadAdapter(this, onDeletePhotoListener, uploadImageArrayList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called both by the adapter's close button and by each successful upload, always with the
     * size of the shared list.
     */
    PhotoUploadAdapter.OnDeletePhotoListener onDeletePhotoListener= new PhotoUploadAdapter.OnDeletePhotoListener(){
        @Override
        public void onDeleteUpdate(int totalCount) {
            String s = totalCount == 1?" photo":" photos";
            mButton.setText("Post " + totalCount +s);
            if(totalCount == 0){
                PhotoUploadActivity.this.finish();
            }
        }
    };

    private void bindData() {
        mTitle.setText(CurrentPlace.getCurrentPlace().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            // Cancelling here keeps a dialog that is still showing from outliving the activity's
            // window.
            mProgressDialog.cancel();
        }
    }
}
