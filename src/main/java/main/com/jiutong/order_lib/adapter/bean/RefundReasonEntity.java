/*
 * Holds a parsed refund request; getData is null when the reply has no data, while
 * getVoucherPicsList returns an empty list instead of null.
 */
package main.com.jiutong.order_lib.adapter.bean;

import java.util.ArrayList;

/** Refund request of an order: {"data":{amount, refundType, goodStatus, reason, voucherPicsList}}. */
public class RefundReasonEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as text as received, not as a number.
         */
        private String amount;
        /** 1 refund only, 2 return and refund. */
        private int refundType;
        /** 1 goods not received, 2 received. */
        private int goodStatus;
        private String reason;
        private ArrayList<String> voucherPicsList;

        public String getAmount() {
            return amount;
        }

        public int getRefundType() {
            return refundType;
        }

        public int getGoodStatus() {
            return goodStatus;
        }

        public String getReason() {
            return reason;
        }

        public ArrayList<String> getVoucherPicsList() {
            // A fresh empty list on each call when absent, so adding to it stores nothing.
            return voucherPicsList != null ? voucherPicsList : new ArrayList<String>();
        }
    }
}
