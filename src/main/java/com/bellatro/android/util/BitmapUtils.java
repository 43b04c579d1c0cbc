package com.bellatro.android.util;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Scaled so its shorter side is edge, then cut to the centered edge x edge square; null gives null. */
    public static Bitmap centerSquareScaleBitmap(Bitmap src, int edge) {
        if (src == null || edge <= 0) return null;
        int w = src.getWidth(), h = src.getHeight();
        if (w == edge && h == edge) return src;
        float scale = (float) edge / Math.min(w, h);
        int sw = Math.max(edge, Math.round(w * scale)), sh = Math.max(edge, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
        return Bitmap.createBitmap(scaled, (sw - edge) / 2, (sh - edge) / 2, edge, edge);
    }

    /** A black-on-white QR code of size x size pixels; null if the text cannot be encoded. */
    public static Bitmap createQRCode(String text, int size) {
        if (text == null || size <= 0) return null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /** A JPEG thumbnail of at most 120 px a side and under WeChat's 32 KB limit. */
    public static byte[] getWxThumbData(Bitmap bmp) {
        if (bmp == null) return null;
        float scale = Math.min(1f, 120f / Math.max(bmp.getWidth(), bmp.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int q = 90; ; q -= 10) {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, q, out);
            if (out.size() < 32 * 1024 || q <= 10) return out.toByteArray();
        }
    }

    /** The EXIF rotation of a picture file in degrees (0, 90, 180, 270). */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The bitmap turned by degree; src itself when there is nothing to turn or no memory. */
    public static Bitmap rotaingImageView(int degree, Bitmap src) {
        if (src == null || degree % 360 == 0) return src;
        Matrix m = new Matrix();
        m.postRotate(degree);
        try {
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            return src;
        }
    }
}
