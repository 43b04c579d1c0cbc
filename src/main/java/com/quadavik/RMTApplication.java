package com.quadavik;

import android.app.Application;

import com.bellatro.client.android.service.ServiceManager;

/** The application: holds the app-wide instance and creates the service (with the current user). */
public class RMTApplication extends Application {

    public static RMTApplication instance;

    /** 0 = the promotion tip was not shown yet in this run, -1 after it was. */
    private int promotionTipFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServiceManager.getInstance(this);
    }

    public int getPromotionTipFlag() {
        return promotionTipFlag;
    }

    public void setPromotionTipFlag(int promotionTipFlag) {
        this.promotionTipFlag = promotionTipFlag;
    }
}
