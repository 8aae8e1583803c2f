/*
 * Shows one best-of mention passed in the launching intent, then replaces the header with a list
 * loaded by BestOfDetailViewDataFactory. onCreate reads the parcelable, sets the title and image,
 * attaches an adapter over an empty list, builds a bottom-sheet menu and starts the fetch. On
 * success the adapter gets the built rows, a map click handler and a refresh, the header image and
 * title are hidden, and the item is added to recently viewed. The menu offers share, a bookmark
 * toggle and map, and a login listener adds a bookmark after authentication.
 */
package telvalor.blogto.controllers.bestof.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseImageDetailActivity;
import telvalor.blogto.controllers.search.DefaultSearchResults;
import telvalor.blogto.controllers.search.SearchAdapter;
import telvalor.blogto.controllers.search.SearchViewModel;
import telvalor.blogto.flowcontrollers.MapFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.services.BookmarkHelper;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customdialog.BottomSheetListAdapter;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import java.util.ArrayList;
import java.util.List;

public class BestOfDetailActivity extends BaseImageDetailActivity {

    private static final String TAG = BestOfDetailActivity.class.getSimpleName();

    private String mBestOfTitle;
    private int mBestOfId;

    private Bestofmention mBestOf;
    private String mImageURL;
    private BestOfDetailAdapter mAdapter;

    /**
     * Starts empty so the adapter can be attached in onCreate; the fetch callback later replaces
     * it with the fetched list.
     */
    private List<BestOfDetailView> list = new ArrayList<>();

    // MENU SECTION
    private BottomSheetListAdapter.OnBottomListMenuItemClicked onBottomListMenuItemClicked = new BottomSheetListAdapter.OnBottomListMenuItemClicked() {

        @Override
        public void onClick(int position) {
            // position is the index into mMenuListData, so it matches the BestOfMenuItemKey
            // constants only while setupMenu adds the items in that order.
            mMenuList.dismiss();

            switch (position) {
                case BestOfMenuItemKey.MENU_OPTION_SHARE:
                    ShareUtility.shareItem(mBestOf.getImageUrl(), mBestOf.getName(), mBestOf.getShareUrl(), BestOfDetailActivity.this);
                    break;
                case BestOfMenuItemKey.MENU_OPTION_BOOKMARK:
                    // The toggle flips both the saved state and the label at index 1, so the next
                    // tap does the opposite. Example: if the item was bookmarked, a tap deletes
                    // it, the state becomes "AddBookmark" and the label becomes the save text.
                    if (isBestOfBookmarked.equals("Bookmarked")) {
                        BookmarkHelper.deleteBookmark(mBestOf.getId(), null, BestOfDetailActivity.this);
                        isBestOfBookmarked = "AddBookmark";
                        mMenuListData.set(BestOfMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_save_article));
                    } else {
                        BookmarkHelper.addBookmark(mBestOf.getId(), null, BestOfDetailActivity.this);
                        isBestOfBookmarked = "Bookmarked";
                        mMenuListData.set(BestOfMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_remove_article));
                    }
                    break;
                case BestOfMenuItemKey.MENU_OPTION_SHOW_ON_MAP:
                    // Reads mBestOf at tap time, so after a successful fetch the map shows the
                    // items of the object taken from the fetched list.
                    MapFlowController.launchMapActivity(BestOfDetailActivity.this, (ArrayList) mBestOf.getBestOfItems(), MapFlowController.MODULE_TYPE_BESTOF, MapFlowController.MARKER_COUNT_MULTIPLE);
                    break;
            }
        }
    };
    /**
     * Holds either "Bookmarked" or "AddBookmark". setupMenu sets it first, then the menu handler
     * and the login listener change it.
     */
    String isBestOfBookmarked;

    BottomSheetListDialog mMenuList;
    ArrayList<String> mMenuListData = new ArrayList<>();
    ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
        @Override
        public void authenticationSuccess(int actionId) {
            // Adds a bookmark whatever actionId is passed, and sets the same state and label as
            // the bookmark menu option.
            BookmarkHelper.addBookmark(mBestOf.getId(), null, BestOfDetailActivity.this);
            isBestOfBookmarked = "Bookmarked";
            mMenuListData.set(BestOfMenuItemKey.MENU_OPTION_BOOKMARK, getString(R.string.bottom_list_menu_remove_article));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. The base onCreate has already built the views used below, and
        // setupMainObject must set mBestOf before setupMenu and fetchData read it. The adapter
        // must also exist before the fetch callback calls setData on it.
        setupMainObject();
        setupRecyclerViewAdapter();
        setupMenu();
        fetchData();

        // The listener is set through a static method of ActivityLoginDialog, not on a dialog
        // instance.
        ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
    }

    @Override
    protected void setAsRecentlyViewed() {
        // DateFormatHelper formats the publish date of mBestOf using the two patterns given; when
        // called from the fetch callback, mBestOf is the object taken from the fetched list.
        SearchViewModel recentlyViewed = new SearchViewModel(mBestOfTitle,
                DateFormatHelper.getFormattedDate(mBestOf.getDatePublished(), "MMMM dd", "yyyy-MM-dd'T'hh:mm:ss"),
                mBestOfId, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.BEST_OF_ITEM);
        DefaultSearchResults.addRecentlyViewed(recentlyViewed);
    }

    // MENU SECTION
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            mMenuList.show(getSupportFragmentManager(), "bestof");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public class BestOfMenuItemKey {
        /**
         * The values are positions in the bottom-sheet list that setupMenu builds.
         */
        public static final int MENU_OPTION_SHARE = 0;
        public static final int MENU_OPTION_BOOKMARK = 1;
        public static final int MENU_OPTION_SHOW_ON_MAP = 2;
    }

    private void setupMainObject() {
        Intent intent = getIntent();
        // Precondition: the launching intent must carry a Bestofmention parcelable under the key
        // "object".
        mBestOf = (Bestofmention) intent.getExtras().getParcelable("object");

        mBestOfId = mBestOf.getId();
        mImageURL = mBestOf.getImageUrl();
        mBestOfTitle = mBestOf.getName();

        setTitle(mBestOfTitle);
        setMainImage(mImageURL);
    }

    private void setupRecyclerViewAdapter() {
        mAdapter = new BestOfDetailAdapter(this, list, mBestOf);
        getRecyclerView().setAdapter(mAdapter);
    }

    private void fetchData() {
        BestOfDetailViewDataFactory bestOfDetailViewDataFactory = new BestOfDetailViewDataFactory();

        bestOfDetailViewDataFactory.initiateDataProvider(this, mBestOf,
                new BestOfDetailViewDataFactory.OnBestOfDetailDataBuilderListener() {
                    @Override
                    public void onFetchBestOfDetailDataSuccess(@NonNull Bestofmention bestofmention,
                                                               @NonNull List<BestOfDetailView> bestOfDetailViewList) {

                        list = bestOfDetailViewList;

                        // The first object in the list will always be the bestofmention
                        mBestOf = (Bestofmention) list.get(0).getObject();

                        mAdapter.setData(list);
                        mAdapter.setMapClickListener(new BestOfDetailAdapter.OnMapClickedListener() {
                            @Override
                            public void onMapClicked() {
                                MapFlowController.launchMapActivity(BestOfDetailActivity.this, (ArrayList) mBestOf.getBestOfItems(), MapFlowController.MODULE_TYPE_BESTOF, MapFlowController.MARKER_COUNT_MULTIPLE);
                            }
                        });
                        mAdapter.notifyDataSetChanged();

                        // Once the rows are shown, the header image and title filled by
                        // setupMainObject are hidden.
                        getMainImageView().setVisibility(View.GONE);
                        getMainTextView().setVisibility(View.GONE);

                        // The item is recorded only after a successful fetch; the failure callback
                        // does nothing, so on failure the item is not added.
                        setAsRecentlyViewed();
                    }

                    @Override
                    public void onFetchDataFailure(@NonNull String errorMessage) {

                    }
                });
    }

    // MENU SECTION
    private void setupMenu() {
        // Bookmark state is read once here, and the bookmark option's label at index 1 follows it.
        isBestOfBookmarked = BookmarkHelper.isBookmarked(mBestOf.getId())? "Bookmarked" : "AddBookmark";
        mMenuListData.add(getString(R.string.bottom_list_menu_share));
        mMenuListData.add(getString(isBestOfBookmarked.equals("Bookmarked") ? R.string.bottom_list_menu_remove_article : R.string.bottom_list_menu_save_article));
        mMenuListData.add(getString(R.string.bottom_list_menu_show_on_map));

        // The dialog is created once per activity and shown again each time the more action is
        // tapped.
        mMenuList = BottomSheetListDialog.newInstance(mMenuListData);
        mMenuList.setMenuItemClickListener(onBottomListMenuItemClicked);
    }
}
