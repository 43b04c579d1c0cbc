// Stand-in for the image upload SDK: the outcome of one upload (HTTP status and error text).
package com.upload.sdk.http;

public class UploadResult {
    public final int statusCode;
    public final String error;

    public UploadResult(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOk() {
        return statusCode == 200 && error == null;
    }
}
