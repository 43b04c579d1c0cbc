package com.bellatro.android.exception;

import java.io.IOException;

/** The server could not be reached (connection or I/O failure). */
public class NetworkException extends IOException {

    public NetworkException() {
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
