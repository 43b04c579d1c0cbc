package com.quadavik.app.me;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** The "me" screen; only its class name is used (the address list opened from it does not pick). */
public class MeActivity extends AbstractBaseActivity {
}
