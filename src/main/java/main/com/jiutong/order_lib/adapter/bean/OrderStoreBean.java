package main.com.jiutong.order_lib.adapter.bean;

import java.io.Serializable;

/** The seller's store of a submitted order. */
public class OrderStoreBean implements Serializable {
    public String logo;
    public String name;
    public int areaID;
    public String storeAddress;
    public String storeName;
    public String userAccount;
}
