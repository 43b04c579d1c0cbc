package main.com.jiutong.order_lib.event;

import main.com.jiutong.order_lib.adapter.bean.RecepientAdapterBean;

/** An address was picked in the address list. */
public class SelectAddressEvent {
    public RecepientAdapterBean recepient;

    public SelectAddressEvent(RecepientAdapterBean recepient) {
        this.recepient = recepient;
    }
}
