package com.bellatro.client.android.adapterbean;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellatro.android.util.IOUtils;

import java.io.ByteArrayOutputStream;

/** A picture of a daily dynamic: decoded from a local file (at most 800 px) and its JPEG bytes to upload. */
public class DynamicImageAdapterBean {

    public String mPath;
    public Bitmap mBitmap;
    public byte[] mImageData;

    /** Decodes on the calling thread (a worker thread). */
    public DynamicImageAdapterBean(Context context, String path) {
        mPath = path;
        mBitmap = IOUtils.decodeBitmap(path, 800, 800);
        if (mBitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            mImageData = out.toByteArray();
        }
    }
}
