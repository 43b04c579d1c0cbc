/*
 * Lists share targets as tappable rows, each tagged with its target index. A tap hands that index
 * to ShareContent.share and closes the panel. text() also lets subclasses insert extra rows, such
 * as a headline at the top.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.app.share.ShareContent;

/** The share panel: one row per target (WeChat friend, Moments, QQ friend, Qzone, Weibo); a tap shares and closes. */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Order matters: a target's position in this array is the number passed to share.
     */
    static final String[] TARGETS = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};
    final ShareContent share;
    final LinearLayout panel;

    public ShareDialog(Context context, ShareContent share) {
        super(context);
        this.share = share;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TARGETS.length; i++) {
            // Index -1 appends, so rows follow array order. The tag is the array index, not the
            // row's position in the panel, which shifts when a subclass inserts a row above.
            TextView t = text(TARGETS[i], -1);
            t.setTag(i);
            t.setOnClickListener(this);
        }
        setContentView(panel);
    }

    TextView text(CharSequence s, int index) {
        TextView t = new TextView(getContext());
        // 12 dp of padding converted to pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        t.setText(s);
        panel.addView(t, index);
        return t;
    }

    @Override
    public void onClick(View v) {
        // Target rows carry the Integer tag set in the constructor, which picks the share target.
        share.share((Integer) v.getTag());
        dismiss();
    }
}
