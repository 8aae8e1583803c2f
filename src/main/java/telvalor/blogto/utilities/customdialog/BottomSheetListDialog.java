package telvalor.blogto.utilities.customdialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import telvalor.blogto.R;

/**
 * Bottom sheet showing a list of strings through BottomSheetListAdapter. The click listener gets
 * the position of the tapped row in the list; callers dismiss the sheet themselves.
 */
public class BottomSheetListDialog extends BottomSheetDialogFragment {

    private static final String ARG_ITEMS = "items";

    private BottomSheetListAdapter mAdapter;

    private BottomSheetListAdapter.OnBottomListMenuItemClicked mMenuItemClickListener;

    /**
     * The caller's list is kept, not copied, so changes made to it before the next show() appear
     * in the sheet.
     */
    public static BottomSheetListDialog newInstance(ArrayList<String> items) {
        BottomSheetListDialog dialog = new BottomSheetListDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ITEMS, items);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * May be called before or after show().
     */
    public void setMenuItemClickListener(BottomSheetListAdapter.OnBottomListMenuItemClicked listener) {
        mMenuItemClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setBottomListMenuClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.dialog_bottom_sheet_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter each time the sheet is shown, over the current content of the list.
        mAdapter = new BottomSheetListAdapter(getArguments().getStringArrayList(ARG_ITEMS));
        if (mMenuItemClickListener != null) {
            mAdapter.setBottomListMenuClickListener(mMenuItemClickListener);
        }
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }
}
