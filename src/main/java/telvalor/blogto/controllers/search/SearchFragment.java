/*
 * Shows search results in a RecyclerView backed by a list it owns and shares with a SearchAdapter.
 * onCreateView finds the views, wires the list, adapter and scroll listener, marks loading as in
 * progress and refreshes once. Results arrive through updateSearchResults, which replaces the list
 * contents in place. The scroll listener asks for more data only when loading is off and a
 * next-page value is present.
 */
package telvalor.blogto.controllers.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import telvalor.blogto.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    /**
     * The adapter holds this exact instance, so it must be changed in place rather than
     * reassigned.
     */
    private List<SearchViewModel> mSearchList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SearchAdapter mAdapter;
    /**
     * While true, scrolling near the end requests nothing more; it starts true and is set true
     * again before each further load.
     */
    private Boolean mIsLoading;
    private ProgressBar mProgressBar;
    private TextView mNoSearchResult;
    private String mNextUrl;


    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as adding menu items and asks the activity to rebuild its options
        // menu.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_all_search, container, false);
        // Order matters: setupRecycleView needs the RecyclerView found by setupUI, and loadData
        // needs the adapter that setupRecycleView creates.
        setupUI(view);
        setupRecycleView();
        setInitialPaginationValues();
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupUI(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
        mNoSearchResult = (TextView) view.findViewById(R.id.tvNoSearchResults);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new SearchAdapter(getContext(), mSearchList, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);

    }

    private void setInitialPaginationValues() {
        mIsLoading = true;
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Adding 2 lets the end test pass slightly before the last row is on screen: with 10
            // items, 5 rows shown and the first visible at 3, 5 + 2 + 3 = 10 meets the total,
            // while 5 + 3 = 8 would not.
            int visibleItemCount = mLayoutManager.getChildCount() + 2;
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!mIsLoading && mNextUrl != null) {
                // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is
                // laid out, so the second test stops an empty list from triggering a load.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {

                    // Rejects both an empty value and the literal text "null"; the flags are set
                    // before loading so later scroll events do not start another load.
                    if (!mNextUrl.equals("null") && !mNextUrl.isEmpty()) {
                        mIsLoading = true;
                        mAdapter.isPaginating = true;
                        loadData();
                    }
                }
            }
        }
    };

    private void onItemsLoadComplete(){
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Refreshes the list from the current contents of mSearchList and hides the progress bar; it
     * fetches nothing itself.
     */
    private void loadData() {
        // Notify of changes
        mAdapter.notifyDataSetChanged();
        onItemsLoadComplete();
    }

    public void updateSearchResults(List<SearchViewModel> searchList) {
        mSearchList.clear();
        mSearchList.addAll(searchList);
        mAdapter.notifyDataSetChanged();

        // An empty result shows the no-results text; otherwise the text is made INVISIBLE, which
        // hides it but keeps its layout space.
        if (searchList.size() == 0) {
            mNoSearchResult.setVisibility(View.VISIBLE);
        } else {
            mNoSearchResult.setVisibility(View.INVISIBLE);
        }
    }


}
