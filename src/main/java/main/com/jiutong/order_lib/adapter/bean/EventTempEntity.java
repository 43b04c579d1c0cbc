package main.com.jiutong.order_lib.adapter.bean;

/** Posted when an order changed on another screen; a non-empty toastMessage is shown. */
public class EventTempEntity {
    public String toastMessage;
}
