/*
 * Backs an alphabetical, fast-scrollable list of best-of entries, one row per entry. The index has
 * 27 sections: "#" for names that begin with a digit, then A to Z. The group letter is shown only
 * on rows that the caller flagged as the first in their group, and tapping a title reports the
 * entry to the listener.
 */
package telvalor.blogto.controllers.bestof.list;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import telvalor.blogto.R;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.utilities.StringMatcher;
import telvalor.blogto.utilities.indexablelist.AdapterViewHolder;
import telvalor.blogto.utilities.indexablelist.ViewTypeAdapter;

public class BestOfAlphabeticalAdapter extends ViewTypeAdapter implements SectionIndexer {

    public interface OnBestOfAlphabeticalClicked {
        void onBestOfClicked(Bestofmention mBestOf);

    }

    /**
     * Index 0, "#", stands for names starting with a digit; indexes 1 to 26 are the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private OnBestOfAlphabeticalClicked mListener;

    public BestOfAlphabeticalAdapter(Context context, OnBestOfAlphabeticalClicked listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    public Object[] getSections() {
        // Each character becomes its own one-character section label, in the same order as
        // mSections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Walks back from the requested section to earlier ones until a section has a matching
        // entry. For example, asking for C when no name starts with C but some start with B gives
        // the first B position.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // Section 0 matches any entry whose first character StringMatcher.match
                    // accepts against a digit from 0 to 9.
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getBestOfItem(j).getPureName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getBestOfItem(j).getPureName().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        // Returned when no section at or before the requested one has any match.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    protected AdapterViewHolder getNewViewHolder(Object rowData) {
        return new BestOfAlphabeticalViewHolder();
    }

    private Bestofmention getBestOfItem(int positon){
        return (Bestofmention) getItem(positon);
    }

    public class BestOfAlphabeticalViewHolder extends AdapterViewHolder<Bestofmention> {

        private TextView mTitle;
        private TextView mGroup;

        @Override
        public int getLayoutResource(Bestofmention data) {
            return R.layout.view_bestof_alphabet;
        }

        @Override
        public void onFindViews(Context ctx, View rootView) {
            mTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            mGroup = (TextView) rootView.findViewById(R.id.tvGroup);
        }

        @Override
        public void onSetData(Context ctx, final Bestofmention data, int position) {
            // Only the title view is clickable; the listener gets the entry bound to this row.
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onBestOfClicked(data);
                }
            });
            mTitle.setText(data.getName());

            // The label is "#" for a digit and the upper-cased letter otherwise. Rows that are not
            // first in their group get an empty string, so a reused row does not keep an earlier
            // letter.
            if (data.isFirstInGroup()) {
                // manage when name starts with a number
                char firstChar = data.getFirstLetterOfTheName().charAt(0);
                if (Character.isDigit(firstChar))
                    mGroup.setText("#");
                else
                    mGroup.setText(data.getFirstLetterOfTheName().toUpperCase());
            } else
                mGroup.setText("");
        }
    }
}
