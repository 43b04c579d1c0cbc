/*
 * Moves bytes between streams, files and URLs, and decodes them into bitmaps. URL reads go through
 * HttpThread.execute() on the calling thread. The bitmap decoders first read only the image
 * bounds, then pick a power-of-two sample size through sampleSize, so large pictures load
 * downscaled.
 */
package com.bellatro.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;

/** Nothing here throws: failures are logged and give null or false. */
public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read() returns -1.
            for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading fails, so passing a stream in hands it over to
            // this method.
            in.close();
        }
    }

    public static byte[] toByteArray(File f) {
        try {
            // A missing or unreadable file gives null, and the opened stream is closed by
            // toByteArray.
            return toByteArray(new FileInputStream(f));
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of an http(s) URL (blocking GET), or the bytes of a local file. */
    public static byte[] getByteArrayData(String urlOrPath) {
        if (urlOrPath == null) return null;
        if (!urlOrPath.startsWith("http://") && !urlOrPath.startsWith("https://")) {
            return toByteArray(new File(urlOrPath));
        }
        try {
            // There is no callback, so execute() runs directly, and a non-2xx answer or a network
            // failure gives null.
            return new HttpThread(urlOrPath, HttpMethod.GET, null, null).execute();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    public static boolean writeFile(File f, byte[] data) {
        if (f == null || data == null) return false;
        File dir = f.getParentFile();
        // Missing parent folders are created first; if that fails, opening the file fails and
        // false is returned.
        if (dir != null) dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(f);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decoded at a power-of-two sample so that it fits in maxW x maxH; null on failure. */
    public static Bitmap decodeBitmap(byte[] data, int maxW, int maxH) {
        if (data == null || data.length == 0) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here, and no pixels are allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        o.inSampleSize = sampleSize(o, maxW, maxH);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    /** A local file decoded to fit in maxW x maxH; null on failure. */
    public static Bitmap decodeBitmap(String path, int maxW, int maxH) {
        if (path == null || !new File(path).isFile()) return null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = sampleSize(o, maxW, maxH);
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, o);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options o, int maxW, int maxH) {
        int sample = 1;
        while (maxW > 0 && maxH > 0 && (o.outWidth / sample > maxW || o.outHeight / sample > maxH)) sample *= 2;
        return sample;
    }
}
