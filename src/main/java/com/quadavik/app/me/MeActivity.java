package com.quadavik.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.app.SaleCenterActivity;
import com.quadavik.CompanyAuthScanCardActivity;
import com.quadavik.MyFavoriteMeetingListActivity;
import com.quadavik.R;
import com.quadavik.TabView5Activity;

import main.com.jiutong.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.jiutong.order_lib.activity.mywallet.MyWalletActivity;
import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

/**
 * 我 (main tab 5): one row a screen. The address list opened from here does not pick (it checks
 * this class's name).
 */
public class MeActivity extends AbstractBaseActivity {

	/**
	 * One shared listener dispatches clicks for every row by view id.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.me_setting:
					startActivity(new Intent(getMainActivity(), TabView5Activity.class));
					break;
				case R.id.me_address:
					startActivity(new Intent(getMainActivity(), OrderRecepientListActivity.class));
					break;
				case R.id.me_orders:
					// Tab 1 of my orders is the buyer's.
					startActivity(new Intent(getMainActivity(), TabParentOrderList_Activity.class).putExtra("extra_tabbarIndex", 1));
					break;
				case R.id.me_sale_center:
					startActivity(new Intent(getMainActivity(), SaleCenterActivity.class));
					break;
				case R.id.me_wallet:
					// Without a pay password one is set first; the password screen then opens the wallet.
					getActivityHelper().checkWalletPassword(true, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getMainActivity(), MyWalletActivity.class));
						}
					}, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(getMainActivity(), PasswordActivity.class)
									.putExtra("extra_first_setting_password_click_wallet", true));
						}
					});
					break;
				case R.id.me_activity:
					startActivity(new Intent(getMainActivity(), MyFavoriteMeetingListActivity.class));
					break;
				case R.id.me_company_auth:
					startActivity(new Intent(getMainActivity(), CompanyAuthScanCardActivity.class));
					break;
				case R.id.me_vip:
					getActivityHelper().openVipMember();
					break;
				case R.id.me_earning_rank:
					startActivity(new Intent(getMainActivity(), TopEarningRankListActivity.class));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate.
		super.setContentView(R.layout.me);
		super.onCreate(savedInstanceState);
		for (int id : new int[] { R.id.me_setting, R.id.me_address, R.id.me_orders, R.id.me_sale_center, R.id.me_wallet,
				R.id.me_activity, R.id.me_company_auth, R.id.me_vip, R.id.me_earning_rank }) {
			findViewById(id).setOnClickListener(itemClickListener);
		}
		getNavigationBarHelper().titleText.setText(R.string.jmessage_chat_text_me);
		getNavigationBarHelper().initDefaultControls();
		// A main tab has no back; INVISIBLE keeps the space, so the title stays in place.
		getNavigationBarHelper().leftLayout.setVisibility(View.INVISIBLE);
	}
}
