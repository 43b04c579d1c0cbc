// Stand-in for the Tencent QQ open SDK: the listener of a share or login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
