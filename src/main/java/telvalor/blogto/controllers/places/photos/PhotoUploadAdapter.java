/*
 * Binds each UploadImage in a list shared with the caller to a row that shows the image, an
 * editable description and a close button. Each view holder owns a TextWatcher that writes edits
 * back into the list at the position the holder was last bound to. Closing a row removes its item
 * from the shared list and reports the new count through OnDeletePhotoListener.
 */
package telvalor.blogto.controllers.places.photos;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import telvalor.blogto.R;
import telvalor.blogto.models.UploadImage;

import java.util.ArrayList;

// RecyclerView adapter that shows the add photo view.
public class PhotoUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Layout variables:
    Context mContext;
    private OnDeletePhotoListener mDeleteListener;
    ArrayList<UploadImage> uploadImageArrayList;

    /**
     * Receives the number of items left after each removal.
     */
    public interface OnDeletePhotoListener {
        void onDeleteUpdate(int totalCount);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    public ArrayList<UploadImage> getUploadImageList(){
        return uploadImageArrayList;
    }

    /**
     * Keeps the caller's list itself, so removals and description edits made here are seen by the
     * caller, and the reverse.
     */
    public PhotoUploadAdapter(Context context, OnDeletePhotoListener deleteListener, ArrayList<UploadImage> uploadImageArrayList) {
        mContext = context;
        mDeleteListener = deleteListener;
        this.uploadImageArrayList = uploadImageArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_add_photo, parent, false);
        // The watcher is created once per holder and reused when the holder is recycled;
        // onBindViewHolder points it at the new position.
        return new PhotoUploadViewHolder (v, new CustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        UploadImage uploadImage = uploadImageArrayList.get(position);
        PhotoUploadViewHolder viewHolder =  (PhotoUploadViewHolder)holder;

        // The listener captures position as of this bind. notifyItemRangeChanged rebinds the rows
        // after it so their captured positions shift down: closing row 1 of 4 rebinds the rows
        // that were 2 and 3 as 1 and 2.
        viewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("Position: ", "Image Position: "+ String.valueOf(position));
                uploadImageArrayList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,getItemCount());
                mDeleteListener.onDeleteUpdate(getItemCount());
            }
        });
        viewHolder.mImage.setImageURI(uploadImage.getImagePath());
        // The watcher must point at this row before the setText below, because setText fires
        // onTextChanged. In the other order, a recycled holder would write this text into the item
        // it showed before.
        viewHolder.textChangeListener.updatePosition(viewHolder.getAdapterPosition());
        viewHolder.mDescription.setText(uploadImage.getDescription());
    }

    @Override
    public int getItemCount() {
        return uploadImageArrayList.size();
    }

    // ViewHolder for handling RecyclerView elements.
    public class PhotoUploadViewHolder extends RecyclerView.ViewHolder {

        public FloatingActionButton mCloseButton;
        public ImageView mImage;
        public EditText mDescription;
        private CustomEditTextListener textChangeListener;

        public PhotoUploadViewHolder(View itemView, CustomEditTextListener listener) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.ivPhoto);
            mDescription = (EditText) itemView.findViewById(R.id.etDescription);
            mCloseButton = (FloatingActionButton) itemView.findViewById(R.id.fabClose);
            textChangeListener = listener;
            mDescription.addTextChangedListener(textChangeListener);
        }
    }

    // Listener to track users' changes in EditText.
    private class CustomEditTextListener implements TextWatcher {

        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every change, including the setText in onBindViewHolder, so the list holds
            // the text currently shown.
            uploadImageArrayList.get(position).setDescription(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // no op
        }
    }
}
