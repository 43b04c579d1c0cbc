package main.com.jiutong.order_lib.event;

/** type 0: cart contents changed; type 1: an order changed (scope 1 lists, action 4 paid). */
public class CartUpdateEvent {
    public int type;
    public int action;
    public int scope;

    public CartUpdateEvent(int type, int action, int scope) {
        this.type = type;
        this.action = action;
        this.scope = scope;
    }
}
