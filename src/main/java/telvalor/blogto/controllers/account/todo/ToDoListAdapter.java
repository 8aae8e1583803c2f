package telvalor.blogto.controllers.account.todo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import telvalor.blogto.R;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Place;
import telvalor.blogto.models.UserToDo;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.sharedviewholders.FooterViewHolder;
import telvalor.blogto.utilities.ViewUtils;

import java.util.List;

public class ToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ToDoListAdapter.class.getSimpleName();
    /**
     * Read only when a footer row is bound, so a change shows after the owner calls
     * notifyDataSetChanged.
     */
    public boolean isPaginating;
    private Context mContext;
    /**
     * Holds the caller's list object itself, not a copy, so rows appended by the owner appear on
     * the next notify.
     */
    private List<ToDoListViewModel> mData;
    private OnToDoItemsChangedListener mListener;
    private OnEmptyListListener mOnEmptyListListener;
    private Integer mWidth, mHeight;

    public ToDoListAdapter(@NonNull Context context, @NonNull List<ToDoListViewModel> data,
                           @NonNull boolean paginating, @NonNull OnToDoItemsChangedListener listener,
                           @NonNull OnEmptyListListener mEmptyListener) {
        mContext = context;
        mData = data;
        isPaginating = paginating;
        mListener = listener;
        mOnEmptyListListener = mEmptyListener;
        // The context is cast to Activity here, in the view holder and in the delete dialog, so it
        // must be an Activity. The size is computed once and reused for every image URL and image
        // view.
        mWidth = ViewUtils.imageSize((Activity) mContext, 0).first;
        mHeight = ViewUtils.imageSize((Activity) mContext, 0).second;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // An unknown view type falls through to the default branch, which builds a footer holder,
        // so a holder is always returned.
        switch (viewType) {
            case ToDoListViewModel.ViewTypes.SECTION_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_todo_section_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case ToDoListViewModel.ViewTypes.TO_DO_ITEM:
                View toDoItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_to_do_item, parent, false);
                holder = new ToDoViewHolder(toDoItemView);
                break;
            case ToDoListViewModel.ViewTypes.FOOTER_ITEM:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_pagination_footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
            default:
                footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_pagination_footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type is the one getItemViewType returned, which is the row's mViewType, so
        // each cast matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case ToDoListViewModel.ViewTypes.SECTION_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                configureSectionHeaders(headerViewHolder, position);
                break;
            case ToDoListViewModel.ViewTypes.TO_DO_ITEM:
                ToDoViewHolder toDoViewHolder = (ToDoViewHolder) holder;
                configureToDoItemViewHolder(toDoViewHolder);
                break;
            case ToDoListViewModel.ViewTypes.FOOTER_ITEM:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.pb.setVisibility(isPaginating ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    private void configureSectionHeaders(@NonNull HeaderViewHolder headerViewHolder,
                                         @NonNull int position) {
        // Header rows carry their count as a boxed Integer in mObject, unboxed by the cast. The
        // data type picks the to-do or the completed string.
        ToDoListViewModel toDoViewObject = mData.get(position);
        headerViewHolder.mTodoCount.setText(mContext.getString(toDoViewObject.getmDataType() == ToDoListViewModel.DataTypes.TO_DO ?
                R.string.todo_count : R.string.todo_completed_count, (int) toDoViewObject.getmObject()));
    }

    private void configureToDoItemViewHolder(final ToDoViewHolder placesViewHolder) {
        // The row is looked up by the holder's current adapter position, not by the position
        // argument of onBindViewHolder.
        final ToDoListViewModel toDoViewObject = mData.get(placesViewHolder.getAdapterPosition());
        final UserToDo toDo = (UserToDo) toDoViewObject.getmObject();
        final Place place = ((UserToDo) toDoViewObject.getmObject()).getListing();

        placesViewHolder.mTitle.setText(place.getName());
        placesViewHolder.mAddress.setText(place.getAddress());
        placesViewHolder.mPhone.setText(place.getPhone());
        setMainImageWithCalculatedDimensions(placesViewHolder, place);

        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaceDetailFlowController.launchPlaceDetailActivity(mContext, place, false);
            }
        };
        placesViewHolder.mItemHolder.setOnClickListener(onItemClick);
        placesViewHolder.mPlacesImage.setOnClickListener(onItemClick);

        // Done items hide the checkmark area. Items still to do show it so they can be checked
        // off.
        placesViewHolder.mCheckmarkHolder.setVisibility(toDo.getDone() ? View.GONE : View.VISIBLE);
        // setChecked runs before the new listener is attached, so a recycled holder's previous
        // listener can fire here. The isPressed check below limits requests to real touches.
        placesViewHolder.mIsDone.setChecked(toDo.getDone());
        placesViewHolder.mIsDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // Sends "1" when the box is now checked and "0" when it is cleared, using the
                    // to-do's id.
                    String done = placesViewHolder.mIsDone.isChecked() ? "1" : "0";
                    AccountServices.markAsDone(mContext, new AccountServices.UpdateUserItemAPI() {
                        @Override
                        public void requestListSuccessResponse(boolean isSuccess) {
                            // Called on any success response, whatever isSuccess holds. The owner
                            // then reloads the list, so the row regroups under the right header.
                            mListener.onToDoItemToggled();
                        }

                        @Override
                        public void requestErrorResponse(String errorResponse) {

                        }
                    }, toDo.getTodoId(), done);
                }
            }
        });

        placesViewHolder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentDeleteConfirmationDialog(toDo);
            }
        });
    }

    /**
     * The to-do is deleted by id only when the positive button is pressed. Cancelling just
     * dismisses the dialog.
     */
    private void presentDeleteConfirmationDialog(final UserToDo toDo) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.todo_delete_confirmation_title)
                .content(R.string.todo_delete_confirmation_caption)
                .positiveText(R.string.todo_delete_confirmation_positive)
                .negativeText(R.string.todo_delete_confirmation_negative)
                .widgetColor(mContext.getResources().getColor(R.color.colorAccent))
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.dark_gray)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AccountServices.removeTodo(mContext, new AccountServices.DeleteUserItemAPI() {
                            @Override
                            public void requestListSuccessResponse(boolean isSuccess) {
                                // The same change listener as for toggling, so a removal also
                                // reloads the list.
                                mListener.onToDoItemToggled();
                            }

                            @Override
                            public void requestErrorResponse(String errorResponse) {

                            }
                        }, toDo.getTodoId());
                    }
                });

        MaterialDialog dialog = builder.build();

        // The dialog is built every time but shown only while the activity window has focus.
        // Without focus, nothing appears and nothing is deleted.
        if(((Activity)mContext).hasWindowFocus()) {
            dialog.show();
        }
    }

    private void setMainImageWithCalculatedDimensions(RecyclerView.ViewHolder holder,
                                                      Place place) {
        ViewUtils.loadImage(mContext, getImageURLWithDimen(place.getImageUrl()) , ((ToDoViewHolder) holder).mPlacesImage);
    }

    private String getImageURLWithDimen(String url) {
        // Appends the cached size as query parameters. For "img.jpg" with width 300 and height
        // 200, the result is "img.jpg?width=300&height=200".
        return (url + "?" + "width=" + mWidth + "&" + "height=" + mHeight);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getmViewType();
    }

    @Override
    public int getItemCount() {
        // Counts every row, including header and footer rows.
        return mData.size();
    }

    /**
     * Fired after a mark-as-done or remove request succeeds.
     */
    public interface OnToDoItemsChangedListener {
        void onToDoItemToggled();
    }

    public interface OnEmptyListListener {
        void onListEmpty();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTodoCount, mCompletedCount;

        private HeaderViewHolder(View placesView) {
            super(placesView);
            mTodoCount = (TextView) placesView.findViewById(R.id.tvTodoCount);
            mCompletedCount = (TextView) placesView.findViewById(R.id.tvCompletedCount);
        }
    }

    private class ToDoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mItemHolder;
        public TextView mTitle;
        private ImageView mPlacesImage;
        private TextView mAddress, mPhone, mMarkToDo;
        private RelativeLayout mCheckmarkHolder;
        private AppCompatCheckBox mIsDone;
        private FloatingActionButton mRemove;

        private ToDoViewHolder(View placesView) {
            super(placesView);
            mItemHolder = (RelativeLayout) placesView.findViewById(R.id.rlImageHolder);
            mTitle = (TextView) placesView.findViewById(R.id.tvTitle);
            mPlacesImage = (ImageView) placesView.findViewById(R.id.ivPlaces);
            mAddress = (TextView) placesView.findViewById(R.id.tvAddress);
            mPhone = (TextView) placesView.findViewById(R.id.tvPhone);
            mMarkToDo = (TextView) placesView.findViewById(R.id.tvMarkAsCompleted);
            mCheckmarkHolder = (RelativeLayout) placesView.findViewById(R.id.rlCheckmarkHolder);
            mIsDone = (AppCompatCheckBox) placesView.findViewById(R.id.cDone);
            mRemove = (FloatingActionButton) placesView.findViewById(R.id.fabRemove);

            // Sizes the image view to the same width and height requested in the image URL,
            // centred horizontally.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, ViewUtils.dpToPx((Activity) mContext, 0), 0, 0);
            mPlacesImage.setLayoutParams(params);
        }
    }
}
