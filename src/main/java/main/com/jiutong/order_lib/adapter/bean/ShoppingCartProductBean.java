package main.com.jiutong.order_lib.adapter.bean;

import com.bellatro.client.android.db.UserInfoBean;

import java.io.Serializable;

/** A cart row (product or quoted bid of a store; also its database row); after ordering it carries the order. */
public class ShoppingCartProductBean extends UserInfoBean implements Serializable {
    public long storeId;
    public String storeName;
    public String storeMemo;
    public long productId;
    public long userBidId;
    public String productName;
    public String productPic;
    public String productSpec;
    public String productUnit;
    public double productPrice;
    public double productPostage;
    public int productStore;
    public int isDelete;
    public int orderQuantity;
    public long topicId;
    public boolean selected = true;
    public long orderId;
    public String orderCode;
    public String orderTime;

    public String getProductSpecName() {
        return productSpec;
    }
}
