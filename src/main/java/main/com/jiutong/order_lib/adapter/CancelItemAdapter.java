/*
 * Lists cancellation-reason strings, one row with a checkbox each, and lets the user pick one of
 * them. addItems posts its append and refresh onto the adapter's handler. getView reuses row views
 * through a holder kept as the view tag. bind shows the text, wires the row click and sets the
 * checkbox from selectedPosition. A tap records that row's position and refreshes the whole list,
 * so every visible row recomputes its checked state; callers read the choice through
 * selectedPosition and getItems.
 */
package main.com.jiutong.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：取消订单原因
 */
public class CancelItemAdapter extends AbstractBaseAdapter {

    /**
     * Backing list read directly by getCount and bind; getItems hands out this same list, not a
     * copy.
     */
    private List<String> items = new ArrayList<>();
    /**
     * 选中的position
     */
    public int selectedPosition;

    public CancelItemAdapter(Context context, ViewGroup list) {
        super(context, list);

    }

    /**
     * 给历史List添加新数据集合
     *
     * @param datas
     */
    public void addItems(final List<String> datas) {
        // The list is changed only inside the posted runnable, so the append and
        // notifyDataSetChanged run together, and getCount may not yet include the new items right
        // after addItems returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CancelItemAdapter.this.items.addAll(datas);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CancelViewHolder holder;

        if (view == null) {
            holder = new CancelViewHolder();
            view = layoutInflater.inflate(R.layout.item_cancel, parent, false);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.order_item_cancel_root_layout);
            holder.checkBox = (CheckBox) view.findViewById(R.id.order_check);
            holder.cancelText = (TextView) view.findViewById(R.id.order_txt_cancel);

            view.setTag(holder);
        } else {
            holder = (CancelViewHolder) view.getTag();
        }

        holder.bind(position);


        return view;
    }

    public List<String> getItems() {
        return items;
    }

    private class CancelViewHolder {
        LinearLayout rootLayout;
        CheckBox checkBox;
        TextView cancelText;

        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            cancelText.setText(items.get(position));

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            // selectedPosition starts at 0, so the first row shows checked until another row is
            // tapped. Both branches set the box because a recycled view may still hold the
            // previous row's state.
            if (selectedPosition == position) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
