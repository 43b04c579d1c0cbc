package main.com.jiutong.order_lib.event;

/** Ordered items left the cart. */
public class CartClearEvent {
}
