package com.bellatro.android.http;

/** The server answered with a status outside 2xx. */
public class HttpStatusException extends Exception {

    private final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
