/*
 * Lets the user pick one of three sort orders for saved articles and reports the choice through a
 * static listener. The current order arrives in the "sortBy" intent extra and decides which
 * checkmark is visible at start. Tapping an option moves the checkmark, passes that option's key
 * to the listener if one is set, and closes the activity. The caller has to register the listener
 * with setApplySortingListener before starting this activity, because the choice is not sent back
 * as an activity result.
 */
package telvalor.blogto.controllers.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;

public class SavedArticleSortingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys shared with the caller: one arrives as the "sortBy" extra and the chosen one is passed
     * to applySorting.
     */
    public static String SORT_ALPHABETICALLY = "SortAlphabetically";
    public static String SORT_MORE_RECENT = "SortMoreRecent";
    public static String SORT_RECENTLY_SAVED = "SortRecentlySaved";

    private LinearLayout mAlphabeticalSort;
    private LinearLayout mMostRecent;
    private LinearLayout mRecentlySaved;

    private ImageView mAlphabeticalSortIcon;
    private ImageView mMostRecentIcon;
    private ImageView mRecentlySavedIcon;
    /**
     * Static, so it outlives each instance of this activity and keeps the last registered listener
     * until another one is set.
     */
    private static SortListInterface mSortListListener;

    private String mSortBy;

    public interface SortListInterface {
        void applySorting(String sortType);
    }

    public static void setApplySortingListener(SortListInterface listener) {
        mSortListListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: setupUI calls equals on it, and a missing extra gives null.
        mSortBy = getIntent().getStringExtra("sortBy");
        setupUI();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_saved_article_filter;
    }

    private void setupUI() {
        mAlphabeticalSort = (LinearLayout) findViewById(R.id.llAlphabeticalSort);
        mMostRecent = (LinearLayout) findViewById(R.id.llClickMostRecent);
        mRecentlySaved = (LinearLayout) findViewById(R.id.llClickRecentlySaved);

        mAlphabeticalSortIcon = (ImageView) findViewById(R.id.ivCheckMarkAlphabeticalSort);
        mMostRecentIcon = (ImageView) findViewById(R.id.ivCheckMarkMostRecent);
        mRecentlySavedIcon = (ImageView) findViewById(R.id.ivCheckMarkRecentlySaved);

        mAlphabeticalSort.setOnClickListener(this);
        mRecentlySaved.setOnClickListener(this);
        mMostRecent.setOnClickListener(this);

        // A value that matches none of the three keys leaves every checkmark hidden.
        setAlphabeticalSort(mSortBy.equals(SORT_ALPHABETICALLY));
        setMostRecent(mSortBy.equals(SORT_MORE_RECENT));
        setRecentlySaved(mSortBy.equals(SORT_RECENTLY_SAVED));
    }

    @Override
    protected int getOptionsMenu() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Only the three option rows use this listener, so one case always matches, and each case
        // leaves exactly one checkmark visible.
        switch (view.getId()) {
            case R.id.llAlphabeticalSort:
                setAlphabeticalSort(true);
                setMostRecent(false);
                setRecentlySaved(false);
                mSortBy = SORT_ALPHABETICALLY;
                break;

            case R.id.llClickMostRecent:
                setAlphabeticalSort(false);
                setMostRecent(true);
                setRecentlySaved(false);
                mSortBy = SORT_MORE_RECENT;
                break;

            case R.id.llClickRecentlySaved:
                setAlphabeticalSort(false);
                setMostRecent(false);
                setRecentlySaved(true);
                mSortBy = SORT_RECENTLY_SAVED;
                break;
        }

        // The listener is called before finish with the tapped key, even when it is the same as
        // the starting one.
        if (mSortListListener != null) { mSortListListener.applySorting(mSortBy); }
        finish();
    }

    private void setRecentlySaved(boolean showCheckMark) {
        mRecentlySavedIcon.setVisibility(showCheckMark ? View.VISIBLE : View.GONE);
    }

    private void setMostRecent(boolean showCheckMark) {
        mMostRecentIcon.setVisibility(showCheckMark ? View.VISIBLE : View.GONE);
    }

    private void setAlphabeticalSort(boolean showCheckMark) {
        mAlphabeticalSortIcon.setVisibility(showCheckMark ? View.VISIBLE : View.GONE);
    }

}
