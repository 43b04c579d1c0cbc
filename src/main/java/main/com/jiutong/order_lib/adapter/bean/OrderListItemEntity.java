/*
 * One order as an adapter row: store, status, product count, amounts, type and its items.
 * getOrderDetailList gives a fresh empty list when the reply has none.
 */
package main.com.jiutong.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** One order of an order list. */
public class OrderListItemEntity implements AbstractBaseAdapter.AdapterBean {
    private long orderID;
    private String storeTitle;
    private int status;
    private int productCount;
    private double actualPayment;
    private double postage;
    /** 1: the order came from a third party. */
    private int type;
    /**
     * Kept as text, unlike the payment and postage doubles.
     */
    private String refundAmount;
    private List<OrderDetailListEntity> orderDetailList;

    public long getOrderID() {
        return orderID;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getProductCount() {
        return productCount;
    }

    public double getActualPayment() {
        return actualPayment;
    }

    public double getPostage() {
        return postage;
    }

    public int getType() {
        return type;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public List<OrderDetailListEntity> getOrderDetailList() {
        return orderDetailList != null ? orderDetailList : new ArrayList<OrderDetailListEntity>();
    }

    /**
     * The orderDetailList field above resolves to this nested type, since a member class shadows
     * the same-named class of the package; it adds no fields, so items parse the same either way.
     */
    public static class OrderDetailListEntity extends main.com.jiutong.order_lib.adapter.bean.OrderDetailListEntity {
    }
}
