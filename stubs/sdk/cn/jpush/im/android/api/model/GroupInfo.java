// Stand-in for the JMessage IM SDK's GroupInfo: an IM group with its members and, per member, the
// no-disturb setting (read and set for the signed-in user).
package cn.jpush.im.android.api.model;

import cn.jpush.im.api.BasicCallback;

import java.util.HashSet;
import java.util.Set;

public class GroupInfo {

    private final long groupId;
    final Set<String> members = new HashSet<String>();
    private final Set<String> noDisturb = new HashSet<String>();

    GroupInfo(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupID() {
        return groupId;
    }

    /** 1 when the signed-in user has no-disturb on for this group, else 0. */
    public int getNoDisturb() {
        synchronized (ImServer.class) {
            UserInfo me = ImServer.myInfo();
            return me != null && noDisturb.contains(me.getUserName()) ? 1 : 0;
        }
    }

    /** Changes the value only when it succeeds (0 or 1, a signed-in member). */
    public void setNoDisturb(int value, BasicCallback callback) {
        int status = 0;
        synchronized (ImServer.class) {
            UserInfo me = ImServer.myInfo();
            if (me == null) {
                status = ImServer.NOT_LOGGED_IN;
            } else if (value != 0 && value != 1) {
                status = ImServer.INVALID_PARAM;
            } else if (value == 1) {
                noDisturb.add(me.getUserName());
            } else {
                noDisturb.remove(me.getUserName());
            }
        }
        ImServer.callback(callback, status);
    }
}
