/*
 * Collects an order quantity for one product and turns it into a cart line. setProduct fills the
 * stock text and seeds the quantity field. The button validates the number against the stock and
 * copies the product into a ShoppingCartProductBean. It then closes the dialog and either stores
 * the line through OrderDbHelper and notifies the callback (mode 2), or starts the order
 * confirmation screen with the line grouped under its store (any other mode).
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.HashMap;

import main.com.jiutong.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.db.OrderDbHelper;

/**
 * Asks how many pieces of a product to take; mode 2 puts them in the local cart and tells the
 * callback, mode 1 goes to the order confirmation at once.
 */
public class OrderHelper extends Dialog implements View.OnClickListener {

    /**
     * Called only in mode 2, after the line has been written through OrderDbHelper.
     */
    public interface OrderCallback {
        void onCartChanged();
    }

    final Activity activity;
    final UserAdapterBean seller;
    final int mode;
    final OrderCallback callback;
    final EditText quantity;
    final TextView info;
    /**
     * Not final because setProduct can replace it; onClick reads whichever product is current.
     */
    ProductInfoBean product;

    public OrderHelper(Activity activity, boolean quick, ProductInfoBean product, UserAdapterBean seller, int mode,
            OrderCallback callback) {
        super(activity);
        this.activity = activity;
        this.product = product;
        this.seller = seller;
        this.mode = mode;
        this.callback = callback;
        LinearLayout l = new LinearLayout(activity);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(info = new TextView(activity));
        l.addView(quantity = new EditText(activity));
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button ok = new Button(activity);
        // The label follows the mode: 2 reads as add to cart, anything else as buy now, matching
        // the branch onClick takes.
        ok.setText(mode == 2 ? "加入购物车" : "立即购买");
        ok.setOnClickListener(this);
        l.addView(ok);
        setContentView(l);
    }

    public OrderHelper setProduct(ProductInfoBean product) {
        this.product = product;
        // With no price tiers the seed quantity is 1; otherwise it is the first tier's minimum,
        // e.g. a first tier starting at 10 prefills 10. Returns this so the call can be chained
        // before show.
        long min = product.priceTiers.isEmpty() ? 1 : product.priceTiers.get(0).minQuantity;
        info.setText(product.name + "  库存" + product.store + product.unit);
        quantity.setText(String.valueOf(min));
        return this;
    }

    @Override
    public void onClick(View v) {
        int n;
        try {
            // Empty or non-numeric text, or a number too large for int, throws
            // NumberFormatException and becomes 0, which the range check below rejects.
            n = Integer.parseInt(quantity.getText().toString().trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        // The accepted range is 1 to the stock inclusive; e.g. with store 5, both 0 and 6 show the
        // toast and leave the dialog open for another try.
        if (n <= 0 || n > product.store) {
            Toast.makeText(activity, "请输入1～" + product.store + "之间的数量", Toast.LENGTH_SHORT).show();
            return;
        }
        ShoppingCartProductBean p = new ShoppingCartProductBean();
        p.storeId = product.ownerUid;
        // A missing seller leaves the store name empty instead of failing.
        p.storeName = seller == null ? "" : seller.mChineseName;
        p.productId = product.id;
        p.productName = product.name;
        p.productPic = product.imageUrl;
        p.productUnit = product.unit;
        p.productPrice = product.price;
        p.productPostage = product.postage;
        p.productStore = product.store;
        p.isDelete = product.status;
        p.orderQuantity = n;
        // The dialog is closed before the cart write or the screen switch.
        dismiss();
        if (mode == 2) {
            OrderDbHelper.add(p);
            if (callback != null) callback.onCartChanged();
        } else {
            // The confirmation screen takes lines grouped by store id; here the map holds one
            // store with this single line. The extras mark the order as not coming from the cart
            // and pass the product's postage.
            HashMap<Long, ArrayList<ShoppingCartProductBean>> store = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
            store.put(p.storeId, new ArrayList<ShoppingCartProductBean>());
            store.get(p.storeId).add(p);
            activity.startActivity(new Intent(activity, OrderConfirmActivity.class).putExtra("extra_hashMapStoreProduct", store)
                    .putExtra("extra_isFromShoppingCart", false).putExtra("extra_postage", product.postage));
        }
    }
}
