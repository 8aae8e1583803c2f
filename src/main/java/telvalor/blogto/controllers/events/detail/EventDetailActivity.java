/*
 * Shows one event taken from the intent, then fetches fuller data through
 * EventDetailViewDataFactory. On success, the rows fill the adapter's list, the event replaces
 * mEvent, the bottom-sheet menu is built and the event is recorded as recently viewed. The menu
 * can add or remove the event from the user's saved events (asking for login first), share it, or
 * open its website. The static setupCalendarRunTimePermission either adds a calendar entry at once
 * or requests permission, whose result comes back to onRequestPermissionsResult.
 */
package telvalor.blogto.controllers.events.detail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseImageDetailActivity;
import telvalor.blogto.controllers.search.DefaultSearchResults;
import telvalor.blogto.controllers.search.SearchAdapter;
import telvalor.blogto.controllers.search.SearchViewModel;
import telvalor.blogto.models.Event;
import telvalor.blogto.services.AccountServices;
import telvalor.blogto.services.BookmarkHelper;
import telvalor.blogto.services.UserActionServices;
import telvalor.blogto.services.storage.LocalStore;
import telvalor.blogto.utilities.DateFormatHelper;
import telvalor.blogto.utilities.ShareUtility;
import telvalor.blogto.utilities.authentication.ActivityLoginDialog;
import telvalor.blogto.utilities.customdialog.BottomSheetListAdapter;
import telvalor.blogto.utilities.customdialog.BottomSheetListDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDetailActivity extends BaseImageDetailActivity {
    List<EventDetailViewModel> mList = new ArrayList<>();
    EventDetailAdapter mAdapter;
    /**
     * Null until the first successful fetch builds it in setupMenu.
     */
    BottomSheetListDialog mMenuList;
    private Event mEvent;
    private String mEventTitle;

    private static final String  TAG = EventDetailActivity.class.getSimpleName();

    private int mEventId;
    /**
     * Holds "Bookmarked" or "AddBookmark". It chooses both the menu label and whether a tap adds
     * or removes the saved event.
     */
    String isEventBookmarked;

    /**
     * Menu labels in display order; positions match EventMenuItemKey or EventMenuNoEventItemKey,
     * depending on isDatePassed.
     */
    ArrayList<String> mMenuListData = new ArrayList<>();

    /**
     * Starts true, and setupMenu sets it false when the start date is after today. The click
     * handler uses it to pick which key set maps positions.
     */
    Boolean isDatePassed = true;

    /**
     * Request code also used by EventDatesActivity's permission handler.
     */
    public static int CALENDAR_PERMISSION = 1001;

    /**
     * Positions when the My Events entry leads the menu.
     */
    public class EventMenuItemKey {
        public static final int MENU_ADD_EVENT = 0;
        public static final int MENU_OPTION_SHARE = 1;
        public static final int MENU_OPTION_WEBSITE = 2;
    }

    /**
     * Positions without the My Events entry, each one lower: share at 0, website at 1.
     */
    public class EventMenuNoEventItemKey {
        public static final int MENU_OPTION_SHARE = 0;
        public static final int MENU_OPTION_WEBSITE = 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mEvent must be set before the fetch, and the adapter created before the fetch callback
        // uses it.
        setupMainObject();
        setupRecyclerViewAdapter();
        fetchEventDetailData();

        // Registers the listener so that a successful login from this screen resumes the save.
        ActivityLoginDialog.setDialogLoginListener(mDialogLoginListener);
    }

    private void setupMainObject(){
        Intent intent = getIntent();
        // The "object" extra is required. Title and id are read once here and keep their values
        // after the fetched event replaces mEvent.
        mEvent = intent.getExtras().getParcelable("object");
        mEventTitle = mEvent.getTitle();
        mEventId = mEvent.getId();
        setTitle(mEventTitle);
    }

    private void fetchEventDetailData() {
        EventDetailViewDataFactory.initiateDataProvider(this, mEvent, new EventDetailViewDataFactory.OnEventDetailDataBuilderListener() {
            @Override
            public void onFetchEventDetailDataSuccess(Event event, List<EventDetailViewModel> list) {
                // Clearing and refilling keeps the same list instance the adapter was given.
                mList.clear();
                mList.addAll(list);
                mEvent = event;
                mAdapter.setEventDetails(mEvent);
                mAdapter.notifyDataSetChanged();
                setupMenu();
                setAsRecentlyViewed();
            }

            // On failure nothing changes, so mMenuList stays null and the more action does
            // nothing.
            @Override
            public void onFetchDataFailure(String errorMessage) {

            }
        });
    }



    @Override
    protected void setAsRecentlyViewed() {
        // The start time is parsed with the given pattern and shown as month and day. The title
        // and id come from the intent's event.
        SearchViewModel newRecentlyViewed = new SearchViewModel(mEventTitle,
                DateFormatHelper.getFormattedDate(mEvent.getStartDateTime(), "MMMM dd", "yyyy-MM-dd'T'hh:mm:ss"), mEventId, SearchAdapter.ViewTypes.SEARCH_ITEM_VIEW, SearchViewModel.ObjectTypes.EVENT_ITEM);
        DefaultSearchResults.addRecentlyViewed(newRecentlyViewed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            // The menu is built once the event has loaded; until then the action shows nothing.
            if (mMenuList != null) {
                mMenuList.show(getSupportFragmentManager(), "event");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerViewAdapter(){
        mAdapter = new EventDetailAdapter(this, mList);
        getRecyclerView().setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == CALENDAR_PERMISSION){
            // Both read and write must be granted; any other result does nothing.
            if(grantResults.length > 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mAdapter.addToCalendar();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Also serves the all-dates screen, whose onRequestPermissionsResult does the same.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setupCalendarRunTimePermission(Activity activity, EventDetailAdapter adapter) {
        // Only READ_CALENDAR is checked. When it is missing, both read and write are requested,
        // and the answer arrives at the calling activity's onRequestPermissionsResult.
        // requestPermissions needs API 23, hence the TargetApi mark.
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CALENDAR);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            adapter.addToCalendar();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSION);
        }
    }

    private void setupMenu() {
        mMenuListData.clear();

        // The start time is reduced to its day so that it can be compared with today's date.
        Date eventDetailDate = DateFormatHelper.getFormattedDateAsDate(mEvent.getStartDateTime(), "yyyy-MM-dd", "yyyy-MM-dd'T'hh:mm:ss");

        // The saved state is read when the menu is built; later taps keep it in isEventBookmarked.
        isEventBookmarked = BookmarkHelper.isEventBookmarked(mEvent.getId()) ? "Bookmarked" : "AddBookmark";

        // Only a start strictly after today counts as upcoming and adds the My Events entry at
        // position 0.
        if(eventDetailDate.after(DateFormatHelper.getTodaysDateAsDate())) {
            isDatePassed = false;
            // Shows remove when already saved, add otherwise.
            mMenuListData.add(getString(isEventBookmarked.equals("Bookmarked") ? R.string.bottom_list_menu_remove_from_my_events : R.string.bottom_list_menu_add_to_my_events));
        }
        mMenuListData.add(getString(R.string.bottom_list_menu_share));
        // Website is the last entry, so leaving it out for an event without one moves no other.
        if (mEvent.getWebsite() != null && !mEvent.getWebsite().isEmpty()) {
            mMenuListData.add(getString(R.string.bottom_list_menu_website));
        }

        // setupMenu builds a new dialog from the current labels each time it runs.
        mMenuList = BottomSheetListDialog.newInstance(mMenuListData);
        mMenuList.setMenuItemClickListener(onBottomListMenuItemClicked);
    }

    private BottomSheetListAdapter.OnBottomListMenuItemClicked onBottomListMenuItemClicked = new BottomSheetListAdapter.OnBottomListMenuItemClicked() {
        @Override
        public void onClick(int position) {
            // The sheet closes before the action runs.
            mMenuList.dismiss();
            if(isDatePassed) { //This event is in past
                // Example: a past event with a website lists share then website, so positions 0
                // and 1. An upcoming one lists My Events, share and website at 0, 1 and 2.
                switch (position) {
                    case EventMenuNoEventItemKey.MENU_OPTION_SHARE:
                        shareEvent();
                        break;

                    case EventMenuNoEventItemKey.MENU_OPTION_WEBSITE:
                        showWebsite();
                        break;

                    default: //no-op
                }
            } else { //This event is not in past
                switch (position) {
                    case EventMenuItemKey.MENU_ADD_EVENT:
                        // The flag and the label at position 0 flip straight away. The request
                        // callbacks leave them unchanged and reload the saved-event list.
                        if(isEventBookmarked.equals("Bookmarked")){
                            deleteBookmark();
                            isEventBookmarked = "AddBookmark";
                            mMenuListData.set(EventMenuItemKey.MENU_ADD_EVENT, getString(R.string.bottom_list_menu_add_to_my_events));
                        }
                        else {
                            addBookmark();
                            isEventBookmarked = "Bookmarked";
                            mMenuListData.set(EventMenuItemKey.MENU_ADD_EVENT, getString(R.string.bottom_list_menu_remove_from_my_events));
                        }
                        break;

                    case EventMenuItemKey.MENU_OPTION_SHARE:
                        shareEvent();
                        break;

                    case EventMenuItemKey.MENU_OPTION_WEBSITE:
                        showWebsite();
                        break;
                    default: //no-op
                }
            }
        }
    };

    private void shareEvent() {
        ShareUtility.shareItem(mEvent.getImageUrl(), mEvent.getTitle(), mEvent.getShareUrl(), this);
    }

    private void showWebsite(){

        // The website entry is only listed when this string is non-empty.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getWebsite()));
        startActivity(browserIntent);
    }

    private void addBookmark() {

        // Saving needs a logged-in user; otherwise the login dialog opens with the event-save
        // action.
        if(LocalStore.userExists()) {
            UserActionServices.addEventBookmark(this, new UserActionServices.UserActionAPI(){
                @Override
                public void requestSuccessResponse(boolean isSuccess) {
                    // The saved-event list is reloaded whatever the isSuccess value; errors are
                    // ignored.
                    BookmarkHelper.refreshEventBookmarkList(EventDetailActivity.this);
                }

                @Override
                public void requestErrorResponse(String errorResponse) {
                }
            }, mEvent.getId());
        }
        else {
            // Ask the user to log in; the login dialog reports back through mDialogLoginListener
            Intent intent = new Intent(this, ActivityLoginDialog.class);
            intent.putExtra("ActionId", ActivityLoginDialog.EVENT_SAVE);
            startActivity(intent);
        }
    }

    private void deleteBookmark() {
            // Removal runs without a login check; on success the saved-event list is reloaded.
            AccountServices.removeSavedEvents(this, new AccountServices.DeleteUserItemAPI() {
                @Override
                public void requestListSuccessResponse(boolean isSuccess) {
                    BookmarkHelper.refreshEventBookmarkList(EventDetailActivity.this);
                }

                @Override
                public void requestErrorResponse(String errorResponse) {
                }
            }, this.mEvent.getId());
    }

    ActivityLoginDialog.DialogLoginListener mDialogLoginListener = new ActivityLoginDialog.DialogLoginListener() {
        @Override
        public void authenticationSuccess(int actionId) {
            // Any successful login retries the save; actionId is not checked.
            addBookmark();
        }
    };

}
