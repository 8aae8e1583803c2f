package telvalor.blogto.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device currently has a usable network connection.
 */
public class ConnectivityUtil {

    /**
     * True when there is an active network and it is connected. The services fall back to their
     * cached data when this is false.
     */
    public static boolean hasValidConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
