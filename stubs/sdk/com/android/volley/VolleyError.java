// Stand-in for the Volley library: the error handed to listeners when a request fails.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
