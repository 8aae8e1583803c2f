/*
 * Shows a long Toast for a Volley request error, with the message chosen by the error's class.
 */
package telvalor.blogto.services;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorResponseHandling {
    // ***************************************************************************************
    // ********************************* Error Handling **************************************
    // ***************************************************************************************

    public static void displayNetworkError (Context context, VolleyError error) {
        // Only errors without a networkResponse produce a Toast; an error that carries an HTTP
        // response, or has a class not listed below, shows nothing. Timeout, no-connection,
        // network and parse errors all show the network message. NoConnectionError is a subclass
        // of NetworkError, so the first branch catches it before the NetworkError branch.
        if (error.networkResponse == null) {
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Toast.makeText(context, "Oops. Network error!", Toast.LENGTH_LONG).show();
            } else if (error instanceof AuthFailureError) {
                Toast.makeText(context, "Oops. Authentication error!", Toast.LENGTH_LONG).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(context, "Oops. Server error!", Toast.LENGTH_LONG).show();
            } else if (error instanceof NetworkError) {
                Toast.makeText(context, "Oops. Network error!", Toast.LENGTH_LONG).show();
            } else if (error instanceof ParseError) {
                Toast.makeText(context, "Oops. Network error!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
