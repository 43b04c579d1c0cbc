package main.com.jiutong.order_lib.event;

/** Result of a payment: 0 paid, 1 failed or cancelled. */
public class OrderPayEvent {
    public int result;

    public OrderPayEvent(int result) {
        this.result = result;
    }
}
