/*
 * Shows the local cart from OrderDbHelper as an expandable list grouped by store, with a running
 * total fed by the adapter, and starts checkout for the selected lines. Checkout first groups the
 * selected beans by store id into storeProductMap, which openOrderConfirm passes on, so
 * collectSelectedProducts must run before it. When logged in, submitCart first sends every cart
 * line to the app service. It writes the returned prices and product or bid details back to the
 * database, lowers chosen quantities to stock, and rebuilds the adapter. It then either warns or
 * opens the confirm screen. Event-bus handlers refresh the badge, reload the list or re-run the
 * check.
 */
package main.com.jiutong.order_lib.activity.shopping_cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.CloseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.com.jiutong.client.android.app.AbstractHeaderExpandListActivity;
import main.com.jiutong.order_lib.adapter.ShoppingCartAdapter;
import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.jiutong.order_lib.db.OrderDbHelper;
import main.com.jiutong.order_lib.event.CartClearEvent;
import main.com.jiutong.order_lib.event.CartRefreshEvent;
import main.com.jiutong.order_lib.event.CartUpdateEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表
 */
public class ShoppingCartListActivity extends AbstractHeaderExpandListActivity
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ShoppingCartAdapter.OnTotalChangedListener {
    // field--
    /**
     * 购物车中的商品
     */
    private ArrayList<ShoppingCartProductBean> products;
    /**
     * Shows the adapter's running total via updateTotal; set to 0.0 at creation and after a type-0
     * CartUpdateEvent.
     */
    private TextView totalText;
    private ShoppingCartAdapter adapter;
    /**
     * Per-store lists of cart lines, replaced on every reload; submitCart builds its request from
     * them and matches server results against them.
     */
    private ArrayList<ArrayList<ShoppingCartProductBean>> groupedProducts = new ArrayList<ArrayList<ShoppingCartProductBean>>();
    /**
     * Selected lines keyed by storeId, rebuilt by collectSelectedProducts and handed whole to the
     * confirm screen; an empty map means checkout does not go on.
     */
    HashMap<Long, ArrayList<ShoppingCartProductBean>> storeProductMap = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
    @ViewInject(R.id.view_bottom)
    private View bottomView;
    /**
     * Checkout button handler.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Collecting first lets the empty-map check stop checkout when the cart is empty,
            // nothing is selected or a selected quantity is zero or less, since each of those
            // leaves the map empty after its toast.
            collectSelectedProducts();
            if (!storeProductMap.isEmpty()) {
                // 已登录时先更新商品信息
                if (ServiceManager.isLoggedIn()) {
                    // Logged-in checkout refreshes prices and stock first; submitCart(true) opens
                    // the confirm screen itself only when no quantity had to be lowered.
                    submitCart(true);
                } else {
                    openOrderConfirm();
                }
            }
        }
    };
    /** 是否超过库存标记 */
    private boolean stockExceeded = false;

    // action method --
    /**
     * 结算购物车
     *
     * @param collectFirst 更新后是否重新整理已选商品并进入下单页面
     */
    public void submitCart(final boolean collectFirst) {
        // With no groups nothing is sent, so no progress dialog or callback happens.
        if (!groupedProducts.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = null;

            for (ArrayList<ShoppingCartProductBean> products : groupedProducts) {
                for (ShoppingCartProductBean p : products) {
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("memo", p.storeMemo); // 商家留言
                        // A quoted line sends productID 0 beside its bid id; e.g. userBidId 12
                        // gives productID 0 and userBidID 12, while userBidId 0 sends the real
                        // productId.
                        jsonObject.put("productID", p.userBidId > 0 ? 0l : p.productId); // 商品id
                        jsonObject.put("userBidID", p.userBidId); // 报价id
                        jsonObject.put("qPrice", p.productPrice); // 商品单价
                        jsonObject.put("quantity", p.orderQuantity); // 商品购买数量
                        jsonObject.put("storeID", p.storeId); // 商家id
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // A line whose JSON fails is left out; the remaining lines are still sent.
                        e.printStackTrace();
                    }
                }
            }
            // onFinish casts the result to ImResponse and forwards it to onResult; onError shows
            // the exception and closes the dialog.
            this.getAppService().checkShoppingCart(jsonArray, new ApiCallback() {
                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog("更新商品信息");
                }

                public void onResult(final ImResponse response, final ServiceCallback.RequestInfo requestInfo) throws Exception {
                    super.onFinish(response, requestInfo);
                    getActivityHelper().dismissProgressDialog();
                    if (response.isSuccess()) {
                        // Re-collects the selection at response time, so the stock check below
                        // walks the beans currently selected in the adapter.
                        if (collectFirst) {
                            collectSelectedProducts();
                        }

                        JSONArray resultArray = JSONUtils.getJSONArray(response.data, "orderArr",
                                JSONUtils.EMPTY_JSONARRAY);
                        if (JSONUtils.isNotEmpty(resultArray)) {
                            int productId;
                            ShoppingCartProductBean targetProduct;
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                // Each result is matched by productID, falling back to userBidID
                                // when productID is missing or not positive.
                                productId = JSONUtils.getInt(jsonObject, "productID", 0);
                                if (productId <= 0) {
                                    productId = JSONUtils.getInt(jsonObject, "userBidID", 0);
                                }

                                // Starts as a new, unattached bean and is replaced only when a
                                // cart line matches.
                                targetProduct = new ShoppingCartProductBean();
                                for (ArrayList<ShoppingCartProductBean> products : groupedProducts) {
                                    for (ShoppingCartProductBean p : products) {
                                        // A line matches when the id equals its productId or its
                                        // userBidId; break leaves only the inner store loop, so
                                        // later groups are still scanned.
                                        if (productId == p.productId || productId == p.userBidId) {
                                            targetProduct = p;
                                            // The server's qPrice is saved first; productDetail or
                                            // bidDetail below may overwrite it with their own
                                            // price and save again.
                                            targetProduct.productPrice = jsonObject.getDouble("qPrice");
                                            OrderDbHelper.update(targetProduct);
                                            break;
                                        }
                                    }
                                }

                                JSONObject productJson = JSONUtils.getJSONObject(jsonObject, "productDetail",
                                        JSONUtils.EMPTY_JSONOBJECT);
                                JSONObject bidDetailJson = JSONUtils.getJSONObject(jsonObject, "bidDetail",
                                        JSONUtils.EMPTY_JSONOBJECT);

                                // Product details refresh name, price, picture, stock, delete flag
                                // and unit, with postage defaulting to 0.0 when absent.
                                if (JSONUtils.isNotEmpty(productJson)) { // 商品信息
                                    ProductAdapterBean product = new ProductAdapterBean(getMainActivity(), productJson);
                                    if (targetProduct != null) {
                                        targetProduct.productName = product.mName;
                                        targetProduct.productPrice = product.mPrice;
                                        targetProduct.productPic = product.mPicUrl;
                                        targetProduct.productStore = product.mStore;
                                        targetProduct.isDelete = product.mIsDelete;
                                        targetProduct.productUnit = product.mSupportUnit;
                                        targetProduct.productPostage = JSONUtils.getDouble(productJson, "postage", 0.0);
                                        OrderDbHelper.update(targetProduct);
                                    }
                                }
                                // For a bid, stock is set to Integer.MAX_VALUE, so the later stock
                                // comparison on that bean can never find the quantity above it.
                                if (JSONUtils.isNotEmpty(bidDetailJson)) { // 报价信息
                                    BidAdapterBean product = new BidAdapterBean(getMainActivity(), bidDetailJson, 0);
                                    if (targetProduct != null) {
                                        targetProduct.productName = product.mProductName;
                                        targetProduct.productPrice = product.mBidPrice;
                                        targetProduct.productPic = product.mPic;
                                        targetProduct.productStore = Integer.MAX_VALUE;
                                        targetProduct.isDelete = 0;
                                        targetProduct.productUnit = product.mUnit;
                                        OrderDbHelper.update(targetProduct);
                                    }
                                }
                            }
                        }

                        // Only at checkout: each selected line is reread from the database by
                        // productId, and a quantity above stored stock is lowered and saved; e.g.
                        // ordering 5 with stock 3 saves 3 and sets stockExceeded.
                        if (collectFirst) {
                            ShoppingCartProductBean targetProduct;
                            for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> storeEntry : storeProductMap
                                    .entrySet()) {
                                for (ShoppingCartProductBean product : storeEntry.getValue()) {
                                    targetProduct = OrderDbHelper.findById(String.valueOf(product.productId));
                                    if (targetProduct != null
                                            && product.orderQuantity > targetProduct.productStore) { // 溢出库存
                                        product.orderQuantity = targetProduct.productStore;
                                        OrderDbHelper.update(product);
                                        stockExceeded |= true;
                                    }
                                }
                            }
                        }

                        // Rebuilds the list from the database through mHandler, so the adapter
                        // shows the prices, details and quantities saved above.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clear();
                                products = OrderDbHelper.getCartProducts();
                                groupedProducts = OrderDbHelper.groupByStore(products);
                                adapter.setData(products, groupedProducts);
                                adapter.notifyDataSetChanged();

                                if (collectFirst) {
                                    // After a lowered quantity the user only sees a message and
                                    // must press checkout again; the flag is reset so the next
                                    // attempt starts clean. Otherwise the selection is collected
                                    // again from the rebuilt adapter before opening confirmation.
                                    if (stockExceeded) {
                                        getActivityHelper().showMessage("所选商品数量超过库存");
                                        stockExceeded = false;
                                    } else {
                                        collectSelectedProducts();
                                        openOrderConfirm();
                                    }
                                }

                            }
                        });

                    } else {
                        // A failed response shows the server message and leaves the cart and
                        // screen unchanged.
                        getActivityHelper().showMessage(response.message);
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                    getActivityHelper().dismissProgressDialog();
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    onResult((ImResponse) result, requestInfo);
                }

            });
        }
    }

    /**
     * 将已选择(选中)的商品按商家Id分类
     */
    public void collectSelectedProducts() {
        // Cleared first so an earlier selection never reaches the confirm screen.
        storeProductMap.clear();
        // Three different toasts: empty cart, nothing selected, or a selected line with a quantity
        // of zero or less.
        if (adapter.isEmpty()) {
            getActivityHelper().showToast(R.string.text_order_shopping_cart_is_empty_select_product);
        } else {
            ArrayList<ShoppingCartProductBean> chosenList = adapter.getSelectedProducts();
            if (chosenList != null && !chosenList.isEmpty()) {
                ArrayList<ShoppingCartProductBean> targetProductList;
                for (ShoppingCartProductBean product : chosenList) {
                    // Any selected item with a quantity of zero or less stops the loop with a
                    // toast and leaves the map empty, so no item is kept.
                    if (product.orderQuantity <= 0) {
                        storeProductMap.clear();
                        getActivityHelper().showToast(R.string.text_order_please_select_product1);
                        return;
                    }

                    // Groups by storeId; e.g. lines a and b from store 7 and c from store 9 give
                    // {7: [a, b], 9: [c]}.
                    targetProductList = storeProductMap.get(product.storeId);
                    if (targetProductList == null) {
                        targetProductList = new ArrayList<ShoppingCartProductBean>();
                    }
                    targetProductList.add(product);
                    storeProductMap.put(product.storeId, targetProductList);
                }
            } else {
                getActivityHelper().showToast(R.string.text_order_please_select_product);
            }
        }
    }

    /**
     * Relies on storeProductMap having been filled by collectSelectedProducts; the flag extra
     * marks the cart as the source.
     */
    public void openOrderConfirm() {
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putExtra("extra_hashMapStoreProduct", storeProductMap);
        intent.putExtra("extra_isFromShoppingCart", true);
        startActivity(intent);
    }

    /**
     * Logs an analytics event, then opens the chat list.
     */
    private final View.OnClickListener messageCenterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventTracker.onEvent(getMainActivity(), "ShoppingCart_MessageCenterClick_V180",
                    "购物车_点击右上角消息中心");

            Intent intent = new Intent(ShoppingCartListActivity.this, ChatListActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 刷新消息未读标记
     */
    public void refreshMessageBadge() {
        // The badge text is the formatted unread count and is hidden entirely when the count is
        // zero.
        int unreadCount = getMessageCentre().getUnreadCount();
        getNavigationBarHelper().messageCountText.setText(DialogListeners.formatCount(unreadCount));
        getNavigationBarHelper().messageCountText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    // override method--
    @Override
    protected String getEmptyText() {
        return getString(R.string.text_order_shopping_cart_list_empty);
    }

    @Override
    protected View createEmptyView() {
        // Empty-cart view with its own hint text and image; its button posts a CloseEvent and
        // closes this screen.
        View emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        ((TextView) emptyView.findViewById(R.id.text_hint)).setText(R.string.text_shopping_cart_empty);
        ((ImageView) emptyView.findViewById(R.id.image_hint)).setImageResource(R.drawable.icon_shopping_cart_empty);
        Button linkButton = (Button) emptyView.findViewById(R.id.btn_hint);
        linkButton.setText(R.string.text_shopping);
        linkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CloseEvent(1));
                finish();
            }
        });
        return emptyView;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return ServiceManager.isLoggedIn() ? 2 : super.getActivityFinishAnimationAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so it is already in place during that
        // call.
        super.setContentView(R.layout.shopping_cart);
        super.onCreate(savedInstanceState);

        // 标题栏设置
        getNavigationBarHelper().titleText.setText(R.string.text_order_shopping_cart);
        getNavigationBarHelper().showLeftButton();
        // The right button stays invisible unless the user is logged in, in which case it becomes
        // the message-centre entry.
        if (getNavigationBarHelper().rightButton != null) { // 默认隐藏右侧入口
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
        if (ServiceManager.isLoggedIn()) { // 已登录时显示消息中心入口
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().setRightButton(R.drawable.nav_control_message_centre, messageCenterClickListener);
        }

        // 视图初始化---
        totalText = (TextView) findViewById(R.id.text_total);
        findViewById(R.id.button_ok).setOnClickListener(okClickListener);

        // 适配器---
        adapter = new ShoppingCartAdapter(getMainActivity());
        adapter.setOnTotalChangedListener(this);
        setListAdapter(adapter);
        getExpandableListView().setOnChildClickListener(this);
        getExpandableListView().setOnGroupClickListener(this);

        // 初始状态
        totalText.setText(NumberUtils.toThousandSymbolString(0.0));
        // The bottom bar stays hidden until reloadCart finds items.
        bottomView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so unread counts changed elsewhere show up on return.
        refreshMessageBadge();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consuming group clicks keeps groups from collapsing on tap, so they stay expanded as
        // reloadCart leaves them.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    @Override
    public void updateTotal(double total) {
        totalText.setText(NumberUtils.toThousandSymbolString(total));
    }

    @Override
    public void reloadCart(boolean showLoading) {
        // Reloads synchronously from the database, expands every group and shows the bottom bar
        // only for a non-empty cart. When logged in with items it then calls submitCart(false),
        // which refreshes prices without starting checkout.
        getActivityHelper().showProgressDialog(getResources().getString(R.string.text_loading));
        adapter.clear();
        products = OrderDbHelper.getCartProducts();
        groupedProducts = OrderDbHelper.groupByStore(products);
        adapter.setData(products, groupedProducts);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            getExpandableListView().expandGroup(i);
        }

        getActivityHelper().dismissProgressDialog();
        notifyLoadFinished(true, true);
        adapter.notifyDataSetChanged();
        bottomView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);

        if (ServiceManager.isLoggedIn() && !groupedProducts.isEmpty()) {
            submitCart(false);
        }
    }

    // event handler--
    /**
     * 刷新消息未读标记
     *
     * @param event
     */
    public void onEventMainThread(LoginStateEvent event) {
        // Login changes can change the unread count shown on the badge.
        if (event != null) {
            refreshMessageBadge();
        }
    }

    /**
     * 购物车更新时刷新页面并清零合计
     *
     * @param event
     */
    public void onEventMainThread(CartUpdateEvent event) {
        // Only events with type 0 are handled; the list is refreshed and the total shown goes back
        // to zero.
        if (event != null && event.type == 0)
        {
            refreshList();
            totalText.setText(NumberUtils.toThousandSymbolString(0.0));
        }
    }

    /**
     * 重新更新购物车商品信息
     *
     * @param event
     */
    public void onEventMainThread(CartRefreshEvent event) {
        if (event != null) {
            // Re-runs the server check without collecting or opening checkout.
            submitCart(false);
        }
    }


    /**
     * 清空购物车时刷新页面
     *
     * @param event
     */
    public void onEventMainThread(CartClearEvent event) {
        if (event != null) {
            // Refreshes the list after the cart has been cleared.
            refreshList();
        }
    }
}
