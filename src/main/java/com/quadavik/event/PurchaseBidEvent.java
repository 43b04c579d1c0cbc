/*
 * Holds a purchase id and a bid sum as two plain ints.
 */
package com.quadavik.event;

public class PurchaseBidEvent {

    public int purchaseId, bidSum;

    public PurchaseBidEvent(int purchaseId, int bidSum) {
        this.purchaseId = purchaseId;
        this.bidSum = bidSum;
    }
}
