// Stand-in for the image upload SDK: told when one upload ends.
package com.upload.sdk.storage;

import com.upload.sdk.http.UploadResult;

import org.json.JSONObject;

public interface UploadCallback {
    void onUploadResult(String uploadTag, UploadResult result, JSONObject uploadData);
}
