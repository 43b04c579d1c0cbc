// Stand-in for ultra-ptr's PtrClassicFrameLayout: a PtrFrameLayout with the classic header, a text
// line (id ptr_classic_header_rotate_view_header_title) that callers may change while a refresh
// runs and that says "pull to refresh" again when it completes.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView title;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setId(R.id.ptr_classic_header_rotate_view_header_title);
        title.setText("下拉刷新");
        header.addView(title);
        setHeaderView(header);
    }

    public View getHeader() {
        return getHeaderView();
    }

    /** The real header shows the last update time kept per object; this one shows no time. */
    public void setLastUpdateTimeRelateObject(Object object) {
    }

    @Override
    public void refreshComplete() {
        title.setText("下拉刷新");
        super.refreshComplete();
    }
}
