/*
 * Checks which toast ErrorResponseHandling.displayNetworkError shows for Volley errors: an error
 * with no NetworkResponse gets a message picked by its class, and one that carries a response
 * shows no toast.
 */
package telvalor.blogto.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ErrorResponseHandlingTest {

    @Test
    public void eachErrorKindWithoutAResponseShowsItsMessage() {
        // Each call replaces the latest toast, so every check reads only the message from the call
        // just before it.
        ErrorResponseHandling.displayNetworkError(RuntimeEnvironment.getApplication(), new NoConnectionError());
        assertEquals("Oops. Network error!", ShadowToast.getTextOfLatestToast());
        ErrorResponseHandling.displayNetworkError(RuntimeEnvironment.getApplication(), new AuthFailureError());
        assertEquals("Oops. Authentication error!", ShadowToast.getTextOfLatestToast());
        ErrorResponseHandling.displayNetworkError(RuntimeEnvironment.getApplication(), new ServerError());
        assertEquals("Oops. Server error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorWithAResponseShowsNothing() {
        // A 500 status with an empty body, not-modified false, zero network time and no headers.
        NetworkResponse response = new NetworkResponse(500, new byte[0], false, 0, Collections.emptyList());
        ErrorResponseHandling.displayNetworkError(RuntimeEnvironment.getApplication(), new ServerError(response));
        // No toast has been shown earlier in this test, so null proves this call showed none.
        assertNull(ShadowToast.getLatestToast());
    }
}
