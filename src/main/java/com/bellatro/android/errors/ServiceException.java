package com.bellatro.android.errors;

/** The server answered, but with a failure. */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
