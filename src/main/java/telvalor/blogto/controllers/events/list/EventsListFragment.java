/*
 * Shows the events for one date in a pull-to-refresh list and reloads them when the date changes.
 * onViewCreated finds the views, builds the adapter on today's date around mDataList, and then
 * loads. loadData asks the data factory for rows for the adapter's date and refills mDataList in
 * place. The adapter holds that same list, so it only needs notifying. A date change from the
 * toolbar calendar or the header sets the adapter's date first and then calls refreshEvents, which
 * trims the list to the header row and loads again.
 */
package telvalor.blogto.controllers.events.list;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.controllers.main.NavigationActivity;
import telvalor.blogto.controllers.search.SearchActivity;
import telvalor.blogto.utilities.DateFormatHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventsListFragment extends BaseFragment implements EventsListAdapter.RefreshEventsInterface {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private EventsListAdapter mAdapter;
    /**
     * Shared with the adapter as the same object; it is only cleared and refilled, never replaced,
     * so the adapter keeps seeing it.
     */
    private List<EventsListViewModel> mDataList = new ArrayList<>();;
    private RecyclerView.LayoutManager mLayoutManager;
    NavigationActivity menuActivity;

    public EventsListFragment() {

    }

    public static EventsListFragment newInstance() {
        return new EventsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected are not called
        // for this fragment; the invalidate makes the host rebuild its menu so event_menu is
        // included.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Order matters: setupUI finds the views that setupRecycleView uses, and the adapter must
        // exist before loadData reads its date.
        setupUI(v);
        setupRecycleView(v);
        loadData(true);
        setupDataRefresh();
        menuActivity= (NavigationActivity) getActivity();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_events;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is assigned in onViewCreated, so this reload runs only when resume comes before
        // a view has been created.
        if (mAdapter == null) {
            loadData(true);
        }
    }

    private void setupUI(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.pb);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    private void setupRecycleView(View v) {
        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new EventsListAdapter(getContext(), mDataList, DateFormatHelper.getTodaysDate(), this);
        // The adapter starts on today's date and mDataList; the pickers later replace the date
        // through setDate.
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setupDataRefresh() {

        // A pull runs the same path as a date change: trim to the header, then reload.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.bright_red);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshEvents();
            }
        });
    }

    private void onItemsLoadComplete() {
        mAdapter.notifyDataSetChanged();
        // Jumps back to the top because the rows below now belong to a new load.
        mRecyclerView.scrollToPosition(0);
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        // The error state shows when at most one row remains. A success has a header plus events
        // or a no-events row, so at least two rows. A failure after refreshEvents trimmed the list
        // leaves one row, and a failed first load leaves none.
        showNetworkErrorState(mDataList.size() <= 1 ? true : false);
    }

    private void loadData(boolean isMainLoad) {
        // Any earlier error state is hidden before the request, so it does not stay up over a
        // fresh load.
        showNetworkErrorState(false);
        EventsListViewDataFactory.initiateDataProvider(getActivity(), new EventsListViewDataFactory.OnEventListDataBuilderListener() {
                    @Override
                    public void onFetchEventsListDataSuccess(List<EventsListViewModel> dataObjects) {
                        // Refilled in place rather than reassigned because the adapter holds this
                        // list object.
                        mDataList.clear();
                        mDataList.addAll(dataObjects);
                        mAdapter.notifyDataSetChanged();
                        onItemsLoadComplete();
                    }

                    @Override
                    public void onFetchDataFailure(String msg) {
                        // Only the NoInternetConnection message sets a specific text; other
                        // failures leave the error message as it was.
                        if (msg.equals("NoInternetConnection")) {
                            setNetworkErrorStateMessage(getString(R.string.not_connected_to_internet));
                        }
                        onItemsLoadComplete();
                    }
                }, mAdapter.getDate(), isMainLoad,
                true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean result = false;
        // Handle item selection
        int id = item.getItemId();
        // Search opens SearchActivity set to event search and consumes the item; the calendar item
        // opens the picker and still returns the superclass result.
        if (id == R.id.action_search) {
            intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SearchViews.EVENTS_SEARCH);
            startActivity(intent);
            return true;
        } else {
            if (id == R.id.action_calendar) {
                openDatePickerDialog();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void openDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();  //Get Instance
        int day = calendar.get(Calendar.DAY_OF_MONTH); //Current Day
        int month = calendar.get(Calendar.MONTH); //Current Month
        int year = calendar.get(Calendar.YEAR); //Current Year

        // Same flow as the header's picker: it opens on today, acts only while shown, writes
        // yyyy-MM-dd to the adapter and then refreshes.
        DatePickerDialog datePickerDialog =new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (view.isShown()) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String date = df.format(calendar.getTime());
                    // setDate must come first because refreshEvents reloads with
                    // mAdapter.getDate().
                    mAdapter.setDate(date);
                    refreshEvents();
                }
            }
        }, year, month, day);

        datePickerDialog.show();

    }

    @Override
    public void refreshEvents() {
        // Keeps row 0, the header, so the date stays on screen while the rest reloads. subList(1,
        // size) is an empty range when only the header is present. The list is told of the removed
        // rows, so a scroll before the reload binds none of them.
        if (mDataList.size() > 0) {
            // The size check matters: on an empty list subList(1, 0) would throw. With 6 rows,
            // positions 1 to 5 are removed and notifyItemRangeRemoved(1, 5) is sent.
            int startPosition = 1;
            int endPosition = mDataList.size();
            mDataList.subList(startPosition, endPosition).clear();
            mAdapter.notifyItemRangeRemoved(startPosition, endPosition - startPosition);
        }
        loadData(true);
    }

    @Override
    public void onDateTapped() {
        // Reached from a tap on the adapter's header row.
        openDatePickerDialog();
    }
}
