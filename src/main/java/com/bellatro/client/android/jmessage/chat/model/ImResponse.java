package com.bellatro.client.android.jmessage.chat.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply envelope of the IM and mall calls: {"code":0,"message":"","data":{..} or [..]}.
 * code 0 is success. {@link #data} is always a JSONObject: when the body's data is an array it is
 * an {@link ArrayData}, whose toString() is the array text (bank-card screens parse it as a list)
 * and whose length() is the array's; the array itself is also in {@link #dataArray}.
 */
public class ImResponse {

    /** The whole body. */
    public final JSONObject json, jsonResponse;
    public final String responseText;
    public int code;
    public String message;
    /** Never null; empty when the body has no data. */
    public JSONObject data;
    /** The data object (empty when data is an array or absent). */
    public JSONObject dataObject, jsonData, resultJson;
    /** The data array (empty when data is an object or absent). */
    public JSONArray dataArray;

    public ImResponse(JSONObject json) {
        this.json = jsonResponse = json = json != null ? json : new JSONObject();
        responseText = json.toString();
        code = json.optInt("code", -1);
        message = json.isNull("message") ? "" : json.optString("message", "");
        Object d = json.opt("data");
        dataArray = d instanceof JSONArray ? (JSONArray) d : new JSONArray();
        dataObject = jsonData = resultJson = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
        data = d instanceof JSONArray ? new ArrayData(dataArray) : dataObject;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isOk() {
        return isSuccess();
    }

    /** The list carried by a data value: the array of an {@link ArrayData}, else an empty array. */
    public static JSONArray toArray(JSONObject data) {
        return data instanceof ArrayData ? ((ArrayData) data).array : new JSONArray();
    }

    /** A data array seen through the JSONObject type of {@link #data}. */
    public static final class ArrayData extends JSONObject {
        public final JSONArray array;

        ArrayData(JSONArray array) {
            this.array = array;
        }

        @Override
        public int length() {
            return array.length();
        }

        @Override
        public String toString() {
            return array.toString();
        }
    }
}
