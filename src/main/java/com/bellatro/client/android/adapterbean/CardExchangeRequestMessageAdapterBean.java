package com.bellatro.client.android.adapterbean;

/** A card-exchange request: its id and when it was sent. */
public class CardExchangeRequestMessageAdapterBean {

    public int mId;
    public long mRequestTime;
}
