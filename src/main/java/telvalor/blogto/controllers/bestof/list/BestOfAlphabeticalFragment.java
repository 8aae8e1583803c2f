/*
 * Shows every best-of article in one alphabetical list with fast scroll. onViewCreated finds the
 * views, attaches an empty adapter and requests the list. On success it marks the first entry of
 * each first-letter group, puts the result on a fresh adapter and hides the progress bar. A
 * failure also hides the bar and may show the no-connection message. Tapping a row opens the
 * detail screen for that entry.
 */
package telvalor.blogto.controllers.bestof.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import telvalor.blogto.R;
import telvalor.blogto.controllers.base.BaseFragment;
import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.services.BestOfServices;

import java.util.ArrayList;
import java.util.List;

public class BestOfAlphabeticalFragment extends BaseFragment {

    private ListView mListView;
    private ProgressBar mProgressBar;
    private List<Bestofmention> mBestOfList = new ArrayList<Bestofmention>();
    /**
     * Passed as the main-list argument of the list request.
     */
    private static final boolean mIsMainList = true;
    /**
     * Passed as the URL argument of the request. It is null on the first load and afterwards holds
     * the next URL from the last success.
     */
    private String mNextUrl;


    private BestOfAlphabeticalAdapter mAdapter;


    public static BestOfAlphabeticalFragment newInstance() {
        return new BestOfAlphabeticalFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views must be found before an adapter can be set on the ListView and
        // before the load callbacks touch the progress bar.
        setupUI(view);
        setupRecyclerViewAdapter();
        loadData(true);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_best_of_alphabetical;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupUI(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
    }

    private void setupRecyclerViewAdapter() {
        // A placeholder adapter with no data, so fast scroll is on before the response arrives; it
        // is not stored in mAdapter and is replaced on success.
        mListView.setAdapter(new BestOfAlphabeticalAdapter(this.getContext(), bestOfItemClickListener));
        mListView.setFastScrollEnabled(true);
    }


    private void onItemsLoadComplete() {
        // Hide the progress bar
        mProgressBar.setVisibility(View.GONE);
        // The error state is shown when the list holds zero or one entry and hidden from two
        // entries up.
        showNetworkErrorState(mBestOfList.size() > 1 ? false : true);
    }

    private void loadData(boolean refreshing) {
        // Clears any earlier error state before the new request.
        showNetworkErrorState(false);

        BestOfServices.BestOfMentionAlphabeticalAPI bestOfAlphabetical = new BestOfServices.BestOfMentionAlphabeticalAPI() {

            @Override
            public void requestListSuccessResponse(final List<Bestofmention> mBestOfMentionList, final String nextUrl) {

                mBestOfList = mBestOfMentionList;
                // mAdapter must be assigned before setDataListOnAdapter, which writes the list
                // into it.
                mAdapter = new BestOfAlphabeticalAdapter(getContext(), bestOfItemClickListener);
                setDataListOnAdapter(mBestOfList);
                mListView.setAdapter(mAdapter);
                mNextUrl = nextUrl;
                mAdapter.notifyDataSetChanged();
                onItemsLoadComplete();
            }

            @Override
            public void requestErrorResponse(final String errorResponse) {
                // Only this exact error string sets the no-connection message; other errors leave
                // whatever message was there.
                if (errorResponse.equals("NoInternetConnection"))
                    setNetworkErrorStateMessage(getString(R.string.not_connected_to_internet));
                onItemsLoadComplete();
            }
        };

        // Only the alphabetical callback is given; the recent-list callback slot is null.
        BestOfServices.getBestOfRecentList(getContext(), null, bestOfAlphabetical, mNextUrl, mIsMainList, refreshing, true);
    }

    BestOfAlphabeticalAdapter.OnBestOfAlphabeticalClicked bestOfItemClickListener = new BestOfAlphabeticalAdapter.OnBestOfAlphabeticalClicked() {
        @Override
        public void onBestOfClicked(final Bestofmention mBestOf) {
            BestofDetailFlowController.launchBestofDetailActivity(getContext(), mBestOf );
        }
    };

    /**
     * Sets the first-in-group flag on each entry, compared with the previous entry's first letter.
     * For example, first letters A, A, B give true, false, true. The list should already be
     * sorted, or the same letter can start more than one group.
     */
    private void setDataListOnAdapter(List<Bestofmention> mBestOfMentionList) {
        List<Bestofmention> modBestOfMentionList = new ArrayList<>();

        // An empty response puts an empty list on the adapter and skips the flagging, which reads
        // element 0.
        if (mBestOfMentionList.isEmpty()) {
            mAdapter.setDataList(modBestOfMentionList);
            return;
        }

        Bestofmention firstBestOfMention = mBestOfMentionList.get(0);
        String currentLetter = firstBestOfMention.getFirstLetterOfTheName();
        firstBestOfMention.setFirstInGroup(true);
        modBestOfMentionList.add(firstBestOfMention);

        for (int i = 1; i < mBestOfMentionList.size(); i++) {
            Bestofmention bestOfMention = mBestOfMentionList.get(i);

            String firstLetter = bestOfMention.getFirstLetterOfTheName();

            if (!firstLetter.equals(currentLetter)) {
                currentLetter = firstLetter;
                bestOfMention.setFirstInGroup(true);
            } else {
                bestOfMention.setFirstInGroup(false);
            }

            modBestOfMentionList.add(bestOfMention);
        }
        mAdapter.setDataList(modBestOfMentionList);
    }

}
