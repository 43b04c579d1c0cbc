/*
 * The request verbs HttpThread accepts; each constant's name becomes the request method.
 */
package com.bellatro.android.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
