// Stand-in for ultra-ptr's PtrFrameLayout: a vertical layout of an optional header (shown while
// refreshing) above one content view. autoRefresh marks it refreshing and calls the
// handler's onRefreshBegin; refreshComplete ends it. No touch dragging.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PtrFrameLayout extends LinearLayout {

    private PtrHandler handler;
    private View header;
    private View content;
    private boolean refreshing;
    private boolean keepHeaderWhenRefresh = true;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getHeaderView() {
        return header;
    }

    /** The view set last, else the first child that is not the header. */
    public View getContentView() {
        if (content == null || content.getParent() != this) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    return getChildAt(i);
                }
            }
        }
        return content;
    }

    public void setContentView(View content) {
        this.content = content;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void autoRefresh() {
        if (refreshing || handler == null) {
            return;
        }
        refreshing = true;
        if (header != null && keepHeaderWhenRefresh) {
            header.setVisibility(VISIBLE);
        }
        handler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    // Tuning of the pull gesture, which this stand-in does not animate.
    public void setResistance(float resistance) {
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
    }

    public void setDurationToClose(int ms) {
    }

    public void setDurationToCloseHeader(int ms) {
    }

    public void setPullToRefresh(boolean pullToRefresh) {
    }
}
