package com.quadavik.app.header;

import android.app.Activity;
import android.view.View;

/** The floating "publish product" button of a product grid: hidden while the grid loads, shown after. */
public class ProductHeaderHelper {

    final Activity activity;
    final View publishProductView;

    public ProductHeaderHelper(Activity activity, View publishProductView) {
        this.activity = activity;
        this.publishProductView = publishProductView;
    }

    public void setLoading(boolean loading) {
        if (publishProductView != null) publishProductView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }
}
