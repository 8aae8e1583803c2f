/*
 * Callback contract an activity uses to forward authentication results, option clicks, menu setup
 * for a Place, its destruction and granted permissions.
 */
package telvalor.blogto.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import telvalor.blogto.models.Place;

public interface OnActivityEvents {
    /**
     * resultCode carries the authentication outcome, and the child fragment manager is passed
     * along with it.
     */
    public void onAuthenticationResultsReceived(@NonNull int resultCode, FragmentManager childFragmentManager);
    public void onOptionItemClicked(@NonNull Context context);
    public void onSetupMenu(@NonNull Context context, @NonNull Place place);
    public void onDestroy();
    public void onRequestPermissionsGranted();
}
