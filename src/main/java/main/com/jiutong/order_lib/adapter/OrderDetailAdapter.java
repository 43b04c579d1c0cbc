/*
 * Binds a list of order items to rows of item_item_orderlist_item: picture, group-buy tag, title,
 * spec, price and quantity. Items build up through addItems until clearItems empties them, and
 * each change calls notifyDataSetChanged so the list redraws. getView reuses a passed-in row when
 * there is one and rebinds every field, so nothing from the item it showed before is left. Each
 * row is tagged with its item's product id and gets the public itemClickListener, which is read on
 * every bind.
 */
package main.com.jiutong.order_lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.jiutong.order_lib.util.OrderImageLoader;

/** The items of one order; with a click listener set, a row tap goes to it (the row's R.id.tag_id is the product id). */
public class OrderDetailAdapter extends AbstractBaseAdapter {
    /**
     * Read on every getView, so assigning it later only reaches rows bound afterwards; null leaves
     * rows not clickable.
     */
    public View.OnClickListener itemClickListener;
    private final List<OrderDetailListEntity> items = new ArrayList<OrderDetailListEntity>();

    public OrderDetailAdapter(Context context, ViewGroup list) {
        super(context, list);
    }

    @Override
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<OrderDetailListEntity> list) {
        // Appends rather than replaces; call clearItems first to show a different order.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_item_orderlist_item, parent, false);
        }
        OrderDetailListEntity e = items.get(position);
        OrderImageLoader.displayImage((SimpleDraweeView) view.findViewById(R.id.order_item_item_image), e.getFixProductPic(), 0, 0);
        // Group-buy items (topic id above 0) show the tag and get five leading spaces before the
        // title; other items hide the tag with GONE so it takes no room.
        view.findViewById(R.id.pingtuan_tag).setVisibility(e.getTopicId() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.order_text_desc)).setText((e.getTopicId() > 0 ? "     " : "") + e.getFixProductTitle());
        TextView spec = (TextView) view.findViewById(R.id.order_text_spec);
        spec.setText("规格：" + e.getProductSpecTitle());
        // An empty or missing spec hides the text with INVISIBLE, so the row keeps its space and
        // height; the label is still set first.
        spec.setVisibility(StringUtils.isEmpty(e.getProductSpecTitle()) ? View.INVISIBLE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.order_txt_money)).setText("￥" + NumberUtils.toThousandStringWithEndZero(e.getQPrice()));
        ((TextView) view.findViewById(R.id.order_text_num)).setText("x" + e.getQuantity());
        view.setTag(R.id.tag_id, e.getProductID());
        view.setOnClickListener(itemClickListener);
        // setOnClickListener can leave the view clickable even with a null listener, so
        // clickability is set here to follow whether a listener exists.
        view.setClickable(itemClickListener != null);
        return view;
    }
}
