package com.bellatro.client.android.adapter.bean;

/** One picture of a photo grid: picked bytes (null for a shown URL), its URL once uploaded. */
public class GridImageAdapterBean {
    public byte[] mBitmapData;
    public boolean mIsUploadSuccess;
    public String mUrl;

    public GridImageAdapterBean(byte[] data, String url) {
        mBitmapData = data;
        mUrl = url;
        mIsUploadSuccess = url != null;
    }
}
