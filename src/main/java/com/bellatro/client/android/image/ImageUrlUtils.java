package com.bellatro.client.android.image;

import com.bellatro.client.android.service.ServiceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Picture addresses: stored paths as full URLs, and URLs as cache keys. */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    /** A path stored by the server becomes a URL under the server root; URLs and "" pass as they are. */
    public static String toDisplayUrl(String storedPath) {
        if (storedPath == null || storedPath.length() == 0 || storedPath.contains("://")) {
            return storedPath;
        }
        return ServiceManager.BASE_URL + (storedPath.startsWith("/") ? "" : "/") + storedPath;
    }

    /** A stable, file-name-safe key for a URL: the MD5 of its text in hex. */
    public static String toCacheKey(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
