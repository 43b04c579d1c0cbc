package com.bellatro.client.android.image;

/** Where users' avatars are shown from. */
public final class AvatarUrls {

    private AvatarUrls() {
    }

    /** The display URL of the avatar the user's profile stores ("" when the user has none). */
    public static String getAvatarUrl(long uid, String avatar) {
        return avatar == null ? "" : ImageUrlUtils.toDisplayUrl(avatar);
    }
}
