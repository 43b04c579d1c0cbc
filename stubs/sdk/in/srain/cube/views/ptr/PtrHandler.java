// Stand-in for ultra-ptr's PtrHandler: told when a refresh begins, asked whether one may start.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    void onRefreshBegin(PtrFrameLayout frame);

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
