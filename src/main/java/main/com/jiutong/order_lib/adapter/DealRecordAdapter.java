/*
 * Shows deal records in two row kinds: type 0 rows inflate a title layout and show only a date,
 * while type 1 rows show name, date, description and a colored charge. Each row's type comes from
 * its bean's mViewType. getViewTypeCount returns 2, so recycled views only come back for rows of
 * the same type. Each row view is built once, its holder fields are filled by ViewUtils injection
 * from the @ViewInject ids, and the holder is kept as the view tag. A type 1 record with
 * promoteOrderType 1 and status 0 replaces its charge text with an underlined action view. The
 * adapter itself handles that click by passing the record's id and product name to openRedPacket.
 */
package main.com.jiutong.order_lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;

import main.com.jiutong.order_lib.adapter.bean.DealRecordAdapterBean;

public class DealRecordAdapter extends AbstractBaseAdapter implements View.OnClickListener {

    public DealRecordAdapter(Context context, ViewGroup list) {
        super(context, list);
    }

    /**
     * Every lookup (getItem, getAdapterBean, the holder's bind) goes through this cast, so each
     * bean stored in the base adapter must be a DealRecordAdapterBean or a ClassCastException
     * follows.
     */
    public DealRecordAdapterBean getBean(int position) {
        return (DealRecordAdapterBean) super.getAdapterBean(position);
    }


    @Override
    public Object getItem(int i) {
        return getBean(i);
    }

    @Override
    public Collection<? extends DealRecordAdapterBean> getDataItems() {
        return (Collection<? extends DealRecordAdapterBean>) super.getDataItems();
    }

    @Override
    public AbstractBaseAdapter.AdapterBean getAdapterBean(int position) {
        return getBean(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires a type in the range 0 to getViewTypeCount() - 1, so mViewType has to
        // be 0 or 1 here.
        DealRecordAdapterBean bean = getBean(position);
        return bean.mViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealRecordViewHolder viewHolder = null;

        final int viewType = getItemViewType(position);

        if (convertView == null) {
            switch (viewType) {
                case 0:
                    convertView = layoutInflater.inflate(R.layout.item_title_deal_record, parent, false);
                    break;
                case 1:
                    convertView = layoutInflater.inflate(R.layout.item_deal_record, parent, false);
                    break;
            }

            if (convertView != null) {
                viewHolder = new DealRecordViewHolder();
                // One holder class serves both layouts; for type 0 rows bind touches only
                // dateView, so text_date is the only id the title layout must provide.
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            }

        } else {
            viewHolder = (DealRecordViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            viewHolder.bind(position);
        }

        return convertView;
    }

    /**
     * 列表项视图
     */
    private class DealRecordViewHolder {
        @ViewInject(R.id.text_name)
        TextView nameView;
        @ViewInject(R.id.text_date)
        TextView dateView;
        @ViewInject(R.id.text_desc)
        TextView descView;
        @ViewInject(R.id.text_charge)
        TextView chargeView;
        @ViewInject(R.id.text_open_hongbao)
        TextView actionView;

        final void bind(final int position) {
            DealRecordAdapterBean bean = getBean(position);
            if (bean == null)
                return;
            // Type 0 rows fill only the date; the other holder fields are not used for them.
            if (bean.mViewType == 0) {
                dateView.setText(bean.mShowRecordDate);
            } else if (bean.mViewType == 1) {
                nameView.setText(bean.mShowRecordName);
                dateView.setText(bean.mShowRecordDate);
                descView.setText(bean.mShowRecordDesc);

                chargeView.setText(bean.mShowRecordCharge);
                // Negative charges stay opaque black, while zero or positive charges take the
                // parsed color. For example, -5.0 stays black and 12.5 is colored; NaN is also
                // colored, because !(NaN < 0) is true.
                int chargeColor = 0xFF000000;
                if (!(bean.charge < 0d)) {
                    chargeColor = Color.parseColor("#FFFF7817");
                }
                chargeView.setTextColor(chargeColor);
                // The else branch restores chargeView and hides actionView, because a recycled row
                // may still be in the hidden-charge state from an earlier record.
                if (bean.promoteOrderType == 1 && bean.status == 0) {
                    // 红包待领取
                    chargeView.setVisibility(View.GONE);
                    actionView.setVisibility(View.VISIBLE);
                    actionView.getPaint().setUnderlineText(true);
                    // The bean rides on the view under tag_bean, so the single adapter-level
                    // onClick can tell which record was tapped without a listener object per row.
                    actionView.setTag(R.id.tag_bean, bean);
                    actionView.setOnClickListener(DealRecordAdapter.this);
                }else {
                    chargeView.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.text_open_hongbao:
                    // Reads back the bean stored by bind; a view without that tag yields null and
                    // nothing happens.
                    final DealRecordAdapterBean bean = (DealRecordAdapterBean) v.getTag(R.id.tag_bean);
                    if (bean != null && bean != null) {
                        ArrayList<Integer> orderIDs = new ArrayList<>();
                        // openRedPacket takes a list of ids, so the one record id is wrapped in a
                        // single-element list.
                        orderIDs.add(bean.id);
                        getActivityHelper().openRedPacket(orderIDs, bean.productName);
                    }
                    break;
            }
        }
    }
}
