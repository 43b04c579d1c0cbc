// Stand-in for the JMessage IM SDK's UserInfo: an IM account, named by its user name.
package cn.jpush.im.android.api.model;

import cn.jiguang.api.JCoreInterface;

public class UserInfo {

    private final String userName;

    UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return JCoreInterface.getAppKey();
    }
}
