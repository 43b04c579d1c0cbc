/*
 * Reuses the bank card row for a list of banks: the parent binds logo and title, this class hides
 * the card number text and takes the title from getTitle instead of getBankTitle. The click
 * listener is fixed at construction.
 */
package main.com.jiutong.order_lib.adapter.bank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.BankCardModel;

/** Banks to choose from (logo and name); the row's R.id.logo_iv tag is its bank. */
public class BankCardTypeAdapter extends BankCardAdapter {

    public BankCardTypeAdapter(Context context, List<BankCardModel> list, View.OnClickListener listener) {
        super(context, list);
        itemClickListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        // Hidden on each bind because the parent still fills the masked number text for every row.
        view.findViewById(com.quadavik.R.id.text_desc).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected String getTitle(BankCardModel card) {
        return card.getTitle();
    }
}
