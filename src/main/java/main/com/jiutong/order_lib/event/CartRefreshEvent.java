package main.com.jiutong.order_lib.event;

/** Asks the cart to check its items with the server again. */
public class CartRefreshEvent {
}
