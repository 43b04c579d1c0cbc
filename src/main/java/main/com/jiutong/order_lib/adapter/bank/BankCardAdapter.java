/*
 * Shows a list of BankCardModel rows from item_bank_card, each with a logo loaded from its URL, a
 * title from getTitle and the last four card digits behind a fixed mask. The list reference is
 * kept as passed in, so changes to it show once notifyDataSetChanged is called. Subclasses change
 * the title through getTitle and build on getView, as BankCardTypeAdapter does. Each row is tagged
 * with its card and gets the shared click listener.
 */
package main.com.jiutong.order_lib.adapter.bank;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.BankCardModel;

/** Bound bank cards (logo, bank, masked number); the row's R.id.logo_iv tag is its card. */
public class BankCardAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<BankCardModel> list;
    /**
     * Protected so a subclass can set it in its constructor; read on each getView, so a later
     * setOnItemClickListener only reaches rows bound afterwards.
     */
    protected View.OnClickListener itemClickListener;

    public BankCardAdapter(Context context, List<BankCardModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false);
        }
        BankCardModel card = list.get(position);
        SimpleDraweeView logo = (SimpleDraweeView) view.findViewById(R.id.logo_iv);
        // A row that is reused is given a null URI when the card has no logo, so the image shown
        // before is not carried over.
        if (StringUtils.isNotEmpty(card.getLogo())) {
            logo.setImageURI(Uri.parse(card.getLogo()));
        } else {
            logo.setImageURI((Uri) null);
        }
        ((TextView) view.findViewById(R.id.text_name)).setText(getTitle(card));
        // A null card number shows nothing; a number shorter than four is kept whole, e.g. "123"
        // gives "**** **** **** 123", and "6222001234" gives "**** **** **** 1234".
        String no = card.getCardNo();
        ((TextView) view.findViewById(R.id.text_desc)).setText(no == null ? ""
                : "**** **** **** " + no.substring(Math.max(0, no.length() - 4)));
        view.setTag(R.id.logo_iv, card);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * Bound-card title; getBankTitle falls back to the plain title when no bank title is set.
     */
    protected String getTitle(BankCardModel card) {
        return card.getBankTitle();
    }
}
