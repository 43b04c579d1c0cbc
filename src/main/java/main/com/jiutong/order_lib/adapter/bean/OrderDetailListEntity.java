package main.com.jiutong.order_lib.adapter.bean;

import java.io.Serializable;

/** One item (product or quoted bid) of an order. */
public class OrderDetailListEntity implements Serializable {
    private long productID;
    private long userBidID;
    private long topicId;
    private int show;
    private int quantity;
    private double qPrice;
    private String productSpecTitle;
    private String productTitle;
    private String productPic;

    public long getProductID() {
        return productID;
    }

    public long getUserBidID() {
        return userBidID;
    }

    /** Group-buy topic; > 0 for group-buy items. */
    public long getTopicId() {
        return topicId;
    }

    /** Group-buy state: > 0 waiting for the group, 0 group done, < 0 group failed. */
    public int getShow() {
        return show;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getQPrice() {
        return qPrice;
    }

    public String getProductSpecTitle() {
        return productSpecTitle;
    }

    public String getFixProductTitle() {
        return productTitle != null ? productTitle : "";
    }

    public String getFixProductPic() {
        return productPic != null ? productPic : "";
    }
}
