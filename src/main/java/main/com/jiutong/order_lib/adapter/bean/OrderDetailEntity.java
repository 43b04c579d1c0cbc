/*
 * Holds a parsed order detail reply, whose data is one DataEntity with the order's amounts,
 * status, store, codes and memo, plus nested receiver, item, logistics and status log entities.
 * The nested classes are Serializable so the order data can be serialized as a whole.
 * getOrderDetailList and getOrderTransactionLogs give an empty list when the reply has none, while
 * getData, getRecepient and getOrderLogistics pass null on, so callers check those.
 */
package main.com.jiutong.order_lib.adapter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Order detail reply: {"data":{...}}. */
public class OrderDetailEntity {
    /**
     * Null when the reply has no data object.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private long orderID;
        private int status;
        /**
         * Kept as text, unlike actualPayment and postage, which are doubles.
         */
        private String refundAmount;
        private long linkUserid;
        private String linkAccount;
        private String linkman;
        private double actualPayment;
        private double postage;
        private int productCount;
        private String storeTitle;
        private String orderCode;
        private String memo;
        private RecepientEntity recepient;
        private List<OrderDetailListEntity> orderDetailList;
        /**
         * Unlike the two lists around it, getOrderLogistics returns this as is, null included.
         */
        private List<OrderLogisticsEntity> orderLogistics;
        private List<OrderTransactionLogsEntity> orderTransactionLogs;

        public long getOrderID() {
            return orderID;
        }

        public int getStatus() {
            return status;
        }

        public String getRefundAmount() {
            return refundAmount;
        }

        public long getLinkUserid() {
            return linkUserid;
        }

        public String getLinkAccount() {
            return linkAccount;
        }

        public String getLinkman() {
            return linkman;
        }

        public double getActualPayment() {
            return actualPayment;
        }

        public double getPostage() {
            return postage;
        }

        public int getProductCount() {
            return productCount;
        }

        public String getStoreTitle() {
            return storeTitle;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public String getMemo() {
            return memo;
        }

        public RecepientEntity getRecepient() {
            return recepient;
        }

        public List<OrderDetailListEntity> getOrderDetailList() {
            // The empty fallback is a fresh list on each call, so adding to it stores nothing.
            return orderDetailList != null ? orderDetailList : new ArrayList<OrderDetailListEntity>();
        }

        public List<OrderLogisticsEntity> getOrderLogistics() {
            return orderLogistics;
        }

        public List<OrderTransactionLogsEntity> getOrderTransactionLogs() {
            return orderTransactionLogs != null ? orderTransactionLogs : new ArrayList<OrderTransactionLogsEntity>();
        }

        /**
         * Receiver of the order: name, phone, numeric area id and address detail.
         */
        public static class RecepientEntity implements Serializable {
            private String name;
            private String mobile;
            private int areaID;
            private String detail;

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public int getAreaID() {
                return areaID;
            }

            public String getDetail() {
                return detail;
            }
        }

        /**
         * One shipment with its delivery number and voucher pictures; getVoucherPics may return
         * null.
         */
        public static class OrderLogisticsEntity implements Serializable {
            private long id;
            private String deliveryNo;
            private ArrayList<String> voucherPics;

            public long getId() {
                return id;
            }

            public String getDeliveryNo() {
                return deliveryNo;
            }

            public List<String> getVoucherPics() {
                return voucherPics;
            }
        }

        /**
         * One status change of the order, with its creation time kept as text.
         */
        public static class OrderTransactionLogsEntity implements Serializable {
            private int status;
            private String createDT;

            public int getStatus() {
                return status;
            }

            public String getCreateDT() {
                return createDT;
            }
        }
    }
}
