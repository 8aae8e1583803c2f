/*
 * Gives subclass fragments an options menu, a layout from getFragmentLayout and two overlay
 * panels: a network error panel and an account empty panel with a title, description and icon.
 * onViewCreated finds these views in the inflated layout and presets the network message. After
 * that, subclasses toggle and fill the panels through the protected setters.
 */
package telvalor.blogto.controllers.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvalor.blogto.R;

/**
 * The base fragment, providing the network error and account empty states.
 */
public abstract class BaseFragment extends Fragment {

    private LinearLayout mNetworkErrorState;
    private TextView mNetworkErrorStateText;
    private LinearLayout mAccountEmptyState;
    private TextView mAccountEmptyStateTitle;
    private TextView mAccountEmptyStateDescription;
    private ImageView mAccountEmptyStateIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registering for the options menu and invalidating the activity's menu makes the activity
        // rebuild it with this fragment's items included.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Precondition for every setter below: this must have run, and the layout must contain all
        // six ids, or the setters reach null fields.
        initialiseEmptyStateTextView(view);
    }

    private void initialiseEmptyStateTextView(View view) {
        mNetworkErrorState = (LinearLayout) view.findViewById(R.id.llEmptyState);
        mNetworkErrorStateText = (TextView) view.findViewById(R.id.tvTitle);
        mNetworkErrorStateText.setText(getString(R.string.not_connected_to_internet));
        mAccountEmptyState = (LinearLayout) view.findViewById(R.id.llAccountEmptyState);
        mAccountEmptyStateTitle = (TextView) view.findViewById(R.id.tvAccountEmptyStateTitle);
        mAccountEmptyStateDescription = (TextView) view.findViewById(R.id.tvAccountEmptyStateDescription);
        mAccountEmptyStateIcon = (ImageView) view.findViewById(R.id.ivAccountEmptyStateIcon);
    }

    protected void showNetworkErrorState(boolean showEmptyState) {
        mNetworkErrorState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    protected void setNetworkErrorStateMessage(String message) {
        mNetworkErrorStateText.setText(message);
    }

    protected void showAccountEmptyState(boolean showEmptyState) {
        mAccountEmptyState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
        // Showing the account panel also shows the network error panel. Hiding it leaves the
        // network panel as it was.
        if (showEmptyState) {
            this.showNetworkErrorState(true);
        }
    }

    protected void setAccountEmptyStateTitle(String message) {
        mAccountEmptyStateTitle.setText(message);
    }

    protected void setAccountEmptyStateDescription(String description) {
        mAccountEmptyStateDescription.setText(description);
    }

    protected void setAccountEmptyStateIcon(int icon) {
        mAccountEmptyStateIcon.setImageResource(icon);
    }

    protected abstract int getFragmentLayout();
}
