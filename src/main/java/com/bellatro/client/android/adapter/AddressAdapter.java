/*
 * Binds a caller-owned list of AddressModel to address rows. Each row shows the name and phone,
 * then the area name from CityAreaConstant followed by the street address. The row carries its
 * model under the R.id.text tag, and the edit icon carries it as its plain tag, so the shared
 * listeners can tell which address was tapped.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.bean.AddressModel;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import java.util.List;

/** Rows of the saved addresses: tap selects (when a listener is given), edit icon, long press. */
public class AddressAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself is kept, so its changes show after notifyDataSetChanged.
     */
    private final List<AddressModel> list;
    private final View.OnClickListener selectListener, editListener;
    private final View.OnLongClickListener deleteListener;

    public AddressAdapter(Context context, List<AddressModel> list, View.OnClickListener selectListener,
                          View.OnClickListener editListener, View.OnLongClickListener deleteListener) {
        this.context = context;
        this.list = list;
        this.selectListener = selectListener;
        this.editListener = editListener;
        this.deleteListener = deleteListener;
    }

    public List<AddressModel> getList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when no recycled row is given. Everything below is reset on each call,
            // so a recycled row keeps nothing from its old address.
            view = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        }
        AddressModel a = list.get(position);
        ((TextView) view.findViewById(R.id.text_name_tel)).setText(a.getName() + "  " + a.getPhone());
        ((TextView) view.findViewById(R.id.text_address))
                .setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(a.getArea()) + a.getAddress());
        view.setTag(R.id.text, a);
        view.setOnClickListener(selectListener);
        // setOnClickListener(null) leaves a row that was clickable still clickable, so
        // clickability is set explicitly.
        view.setClickable(selectListener != null);
        view.setOnLongClickListener(deleteListener);
        View edit = view.findViewById(R.id.image_edit_address);
        edit.setTag(a);
        edit.setOnClickListener(editListener);
        return view;
    }
}
