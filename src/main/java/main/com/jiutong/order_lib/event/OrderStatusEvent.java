package main.com.jiutong.order_lib.event;

/** type 1 + status 4: an order was paid. */
public class OrderStatusEvent {
    public int type;
    public int status;

    public OrderStatusEvent(int type, int status) {
        this.type = type;
        this.status = status;
    }
}
