package main.com.jiutong.order_lib.adapter.bean;

import java.util.ArrayList;
import java.util.List;

/** One page of the order list: {"data":[order, ...]}. */
public class OrderListEntity {
    private List<OrderListItemEntity> data;

    public List<OrderListItemEntity> getData() {
        return data != null ? data : new ArrayList<OrderListItemEntity>();
    }
}
