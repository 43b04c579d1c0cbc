package main.com.jiutong.order_lib.event;

/** An order changed (shipped, refund asked, paid ...). */
public class OrderChangedEvent {
}
