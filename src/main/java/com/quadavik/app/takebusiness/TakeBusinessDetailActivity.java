package com.quadavik.app.takebusiness;

import com.quadavik.app.purchase.PurchaseDetailActivity;

/** Another user's purchase demand I may bid on ("extra_purchaseId"). */
public class TakeBusinessDetailActivity extends PurchaseDetailActivity {
}
