/*
 * Shows cart products held twice: a flat list for the selection and the total, and per-store lists
 * that drive the groups and children of the expandable list. setData fills both, and since
 * totalChanged reads the flat list while row clicks change the per-store beans, both lists must
 * share the same objects. Each change made through the rows is written back with OrderDbHelper,
 * then totalChanged sums the selected products, reports the sum to the listener and redraws.
 * Deleting only removes the database row and posts a CartUpdateEvent; the lists here change when
 * setData is called again.
 */
package main.com.jiutong.order_lib.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.db.OrderDbHelper;
import main.com.jiutong.order_lib.event.CartUpdateEvent;
import main.com.jiutong.order_lib.util.OrderImageLoader;

/** The cart: one group per store, one child per product; picks, quantities and removals are saved. */
public class ShoppingCartAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    /**
     * Flat list: source of getSelectedProducts, isEmpty and the total.
     */
    private final ArrayList<ShoppingCartProductBean> all = new ArrayList<ShoppingCartProductBean>();
    /**
     * One inner list per store, in group order; getGroupView reads the first entry for the store
     * name, so each inner list needs at least one product. OrderDbHelper.groupByStore builds lists
     * in this shape.
     */
    private final ArrayList<ArrayList<ShoppingCartProductBean>> stores = new ArrayList<ArrayList<ShoppingCartProductBean>>();
    /**
     * May stay null; totalChanged then skips the report and only redraws.
     */
    private OnTotalChangedListener listener;

    public ShoppingCartAdapter(Activity activity) {
        this.activity = activity;
    }

    public interface OnTotalChangedListener {
        void updateTotal(double total);
    }

    public void setOnTotalChangedListener(OnTotalChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the list; setData redraws through totalChanged afterwards.
     */
    public void clear() {
        all.clear();
        stores.clear();
    }

    public void setData(ArrayList<ShoppingCartProductBean> products, ArrayList<ArrayList<ShoppingCartProductBean>> byStore) {
        clear();
        all.addAll(products);
        stores.addAll(byStore);
        // Reports the total of the new data and redraws in one step.
        totalChanged();
    }

    /**
     * Builds a new list on each call, in flat-list order; with nothing selected it is empty, not
     * null.
     */
    public ArrayList<ShoppingCartProductBean> getSelectedProducts() {
        ArrayList<ShoppingCartProductBean> list = new ArrayList<ShoppingCartProductBean>();
        for (ShoppingCartProductBean p : all) {
            if (p.selected) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public boolean isEmpty() {
        return all.isEmpty();
    }

    /**
     * Example: selected products at 12.5 x 2 and 3 x 1 give 25 + 3 = 28; unselected products add
     * nothing. The listener gets the total before notifyDataSetChanged.
     */
    private void totalChanged() {
        double total = 0;
        for (ShoppingCartProductBean p : getSelectedProducts()) {
            total += p.productPrice * p.orderQuantity;
        }
        if (listener != null) {
            listener.updateTotal(total);
        }
        notifyDataSetChanged();
    }

    public int getGroupCount() {
        return stores.size();
    }

    public int getChildrenCount(int group) {
        return stores.get(group).size();
    }

    public Object getGroup(int group) {
        return stores.get(group);
    }

    public Object getChild(int group, int child) {
        return stores.get(group).get(child);
    }

    public long getGroupId(int group) {
        return group;
    }

    /**
     * Ids are only positions, in line with hasStableIds returning false.
     */
    public long getChildId(int group, int child) {
        return child;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_cart_store, parent, false);
        }
        final ArrayList<ShoppingCartProductBean> store = stores.get(group);
        // Starts true and ANDs in each product, so the store box is checked only when every
        // product of the store is picked.
        boolean allPicked = true;
        for (ShoppingCartProductBean p : store) {
            allPicked &= p.selected;
        }
        ((TextView) view.findViewById(R.id.text_store_name)).setText(store.get(0).storeName);
        final CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setChecked(allPicked);
        // A new listener is set on each bind, replacing the one for the row's earlier store; the
        // click reads the box's new state, writes it to every product of the store and saves each
        // row before one total update.
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (ShoppingCartProductBean p : store) {
                    p.selected = check.isChecked();
                    OrderDbHelper.update(p);
                }
                totalChanged();
            }
        });
        return view;
    }

    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_cart_product, parent, false);
        }
        // Captured final so the listener below acts on the product bound last to this row.
        final ShoppingCartProductBean p = stores.get(group).get(child);
        OrderImageLoader.displayImage((SimpleDraweeView) view.findViewById(R.id.image), p.productPic, 120, 120);
        ((TextView) view.findViewById(R.id.text_name)).setText(p.productName);
        ((TextView) view.findViewById(R.id.text_price)).setText(NumberUtils.toCommonPriceStyle(p.productPrice, p.productUnit));
        ((TextView) view.findViewById(R.id.text_quantity)).setText(String.valueOf(p.orderQuantity));
        final CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setChecked(p.selected);
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // Delete returns at once, without a total update or a redraw; the bean stays in
                // both lists until setData runs again, and the event with three zeros is posted
                // instead.
                if (v.getId() == R.id.button_delete) {
                    OrderDbHelper.delete(p);
                    EventBus.getDefault().post(new CartUpdateEvent(0, 0, 0));
                    return;
                }
                if (v == check) {
                    p.selected = check.isChecked();
                } else if (v.getId() == R.id.button_plus) {
                    // Plus caps at stock when stock is positive, and stock 0 or below means no
                    // cap. Example: quantity 5 with stock 5 stays 5; with stock 0 it becomes 6.
                    p.orderQuantity = Math.min(p.orderQuantity + 1, p.productStore > 0 ? p.productStore : Integer.MAX_VALUE);
                } else if (p.orderQuantity > 1) {
                    p.orderQuantity--;
                }
                OrderDbHelper.update(p);
                totalChanged();
            }
        };
        // One handler serves all four controls and tells them apart by view or id.
        check.setOnClickListener(click);
        view.findViewById(R.id.button_plus).setOnClickListener(click);
        view.findViewById(R.id.button_minus).setOnClickListener(click);
        view.findViewById(R.id.button_delete).setOnClickListener(click);
        return view;
    }
}
