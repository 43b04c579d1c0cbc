package com.bellatro.client.android.adapterbean;

/** A word of the search history. */
public class KeywordRStoreAdapterBean {

    public final String mWord;

    public KeywordRStoreAdapterBean(String word) {
        mWord = word;
    }
}
