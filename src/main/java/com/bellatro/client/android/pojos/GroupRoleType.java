package com.bellatro.client.android.pojos;

/** A user's role in a topic group (0: not in it). */
public final class GroupRoleType {

    public static final int MEMBER = 1, MANAGER = 2, FOUNDER = 3;

    public static boolean in(int role, int... roles) {
        for (int r : roles) {
            if (r == role) {
                return true;
            }
        }
        return false;
    }
}
