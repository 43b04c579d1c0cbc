package main.com.jiutong.order_lib.event;

/** The payment result as posted: reaches subscribers of all three payment event types. */
public class PaymentResultEvent extends PayResultEvent {
    public PaymentResultEvent(int result) {
        super(result);
    }
}
