package main.com.jiutong.order_lib.event;

/** The payment result as the order detail screens subscribe to it. */
public class PayResultEvent extends OrderPayEvent {
    public PayResultEvent(int result) {
        super(result);
    }
}
