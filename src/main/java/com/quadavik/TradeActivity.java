package com.quadavik;

import android.app.Activity;

/** The trade screen; other screens only compare their starter's class name with it. */
public class TradeActivity extends Activity {
}
