package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** Becoming a VIP member: opens the VIP offers screen in its place. */
public class MemberPayVipActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityHelper().openVipMember();
        finish();
    }
}
