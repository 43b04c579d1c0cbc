// Stand-in for the JMessage IM SDK's GetGroupInfoCallback: status 0 with the group, else null.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {

    public abstract void gotResult(int status, String desc, GroupInfo groupInfo);
}
