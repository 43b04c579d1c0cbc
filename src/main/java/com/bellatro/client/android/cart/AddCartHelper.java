package com.bellatro.client.android.cart;

import android.app.Activity;

import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.dialog.OrderHelper;

/** The quantity dialog of OrderHelper for one product: mode 2 adds to the cart (then onAddedToCart), 1 buys now. */
public class AddCartHelper extends OrderHelper {

    public interface Callback {
        void onAddedToCart();
    }

    public AddCartHelper(Activity activity, boolean quick, ProductInfoBean product, UserAdapterBean seller, int mode, final Callback callback) {
        super(activity, quick, product, seller, mode, new OrderHelper.OrderCallback() {
            @Override
            public void onCartChanged() {
                if (callback != null) callback.onAddedToCart();
            }
        });
        setProduct(product);
    }
}
