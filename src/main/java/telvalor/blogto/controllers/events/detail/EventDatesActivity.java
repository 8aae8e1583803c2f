/*
 * Turns each time period from the intent into a date row and shows the rows through an
 * EventDetailAdapter. The adapter gets the event so its calendar action can use it. A calendar
 * permission request started from this screen returns to this activity's
 * onRequestPermissionsResult, which calls the same adapter.
 */
package telvalor.blogto.controllers.events.detail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseActivity;
import telvalor.blogto.models.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists an event's time periods, one date row each. It reads the "timePeriod" list, the "title"
 * and the event ("object") from the intent extras.
 */
public class EventDatesActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private EventDetailAdapter mAdapter;
    private List<EventDetailViewModel> mDataList = new ArrayList<>();
    private ArrayList<Event.TimePeriod> mTimePeriods;

    /**
     * Returned from getOptionsMenu so that this screen has no options menu.
     */
    private static int NO_MENU = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras and the "timePeriod" list must be present, or getData fails on null.
        mTimePeriods = bundle.getParcelableArrayList("timePeriod");
        String title = bundle.getString("title");
        setTitle(title);

        // Rows are built before setupUI so that the adapter starts with them. setEventDetails
        // follows setupUI because mAdapter is created there.
        getData();
        setupUI();
        // The event gives the calendar entry its title and address.
        mAdapter.setEventDetails((Event) bundle.getParcelable("object"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // As on the event screen: both calendar permissions must be granted.
        if (requestCode == EventDetailActivity.CALENDAR_PERMISSION && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            mAdapter.addToCalendar();
        } else {
            // Any other request code, or a denied or partial result, is left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getData() {
        // An empty period list gives an empty screen.
        for(int i  = 0; i < mTimePeriods.size(); i++) {
            // 2 is the date row type
            mDataList.add(new EventDetailViewModel(EventDetailViewModel.ViewTypes.EVENT_DATE_ITEM, mTimePeriods.get(i)));
        }
    }

    @Override
    protected int getContentView() {
        // Reuses a layout that contains R.id.recyclerView.
        return R.layout.activity_news_filter;
    }


    @Override
    protected int getOptionsMenu() {
        return NO_MENU;
    }

    private void setupUI() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new EventDetailAdapter(this, mDataList);
        mRecyclerView.setAdapter(mAdapter);
    }
}
