package com.quadavik.app.purchase;

/** A purchase demand of mine ("extra_purchaseId"). */
public class MyPurchaseDetailActivity extends PurchaseDetailActivity {
}
