/*
 * Shows the VIP membership price options and lets the user pick one to pay for. On resume, if
 * either cached list is empty, a loading view is shown and prices are requested with
 * priceCallback. The callback fills deadLinePrices and serviceDescs from the response, then posts
 * updatePayViewsRunnable to mHandler. The runnable builds one row per price in payLayout and fades
 * in the scroll view that onCreate hid. One listener serves both the price rows, which open
 * VipPayInfoActivity with the chosen bean, and the invite button, which opens AddContacts2Activity
 * and is hidden for users who are already VIP members.
 */
package com.quadavik.app.me.vip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AddContacts2Activity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高级会员
 */
public class VipInfoActivity extends AbstractBaseActivity {
	@ViewInject(R.id.scrollView)
	private View scrollView;
	@ViewInject(R.id.invite_button)
	private View inviteButton;
	@ViewInject(R.id.pay_layout)
	private ViewGroup payLayout;

	/**
	 * Filled only by priceCallback, in the order 12, 6, 3, 1 months. Only month keys present and
	 * non-empty in the response get an entry, so the list may hold fewer than four beans.
	 */
	private final ArrayList<DeadLinePriceBean> deadLinePrices = new ArrayList<DeadLinePriceBean>(4);
	private final ArrayList<String> serviceDescs = new ArrayList<String>(7);

	/**
	 * Dismisses the loading view and clears payLayout before adding rows, so running it again
	 * replaces the rows instead of duplicating them.
	 */
	private final Runnable updatePayViewsRunnable = new Runnable() {

		@Override
		public void run() {
			final LayoutInflater inflater = getLayoutInflater();
			getActivityHelper().dismissLoadingView();
			payLayout.removeAllViews();
			for (DeadLinePriceBean deadLinePrice : deadLinePrices) {
				if (deadLinePrice == null) {
					continue;
				}

				final View view = inflater.inflate(R.layout.item_vip_info_pay, null);
				final View item = view.findViewById(R.id.item);
				final ImageView iconImage = (ImageView) view.findViewById(R.id.ic_icon);
				final TextView labelText = (TextView) view.findViewById(R.id.text_label);
				final TextView payText = (TextView) view.findViewById(R.id.text_pay);
				final TextView discountPayText = (TextView) view.findViewById(R.id.text_discount_pay);

				// The hot flag wins over the discount. For example, hot=1 with discount 10 shows
				// the hot icon and red text; hot=0 with discount 10 shows the sale icon; hot=0
				// with discount 0 hides the icon.
				if (deadLinePrice.hot == 1) {
					iconImage.setImageResource(R.drawable.hot_sale);
					discountPayText.setTextColor(Color.rgb(255, 75, 75));
				} else if (deadLinePrice.discount > 0) {
					iconImage.setImageResource(R.drawable.sale);
				} else {
					iconImage.setVisibility(View.GONE);
				}

				labelText.setText(getString(R.string.text_me_user_n_month_vip_member, String.valueOf(deadLinePrice.month)));
				discountPayText.setText("￥" + deadLinePrice.price + "元");
				// The struck-through figure is the pre-discount price, rebuilt as price plus
				// discount. For example, price 30 and discount 10 show "￥30元" as the current price
				// and a struck "￥40元".
				SpannableString SpannableString_text_priceValue = new SpannableString("￥" + (deadLinePrice.price + deadLinePrice.discount)
						+ "元");
				SpannableString_text_priceValue.setSpan(new StrikethroughSpan(), 0, SpannableString_text_priceValue.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				payText.setText(SpannableString_text_priceValue);
				// With no discount the struck price would equal the current one, so it is hidden.
				if (deadLinePrice.discount <= 0) {
					payText.setVisibility(View.GONE);
				}

				// The bean is stored on the clickable item under tag_bean so the shared listener
				// can recover which option was tapped.
				item.setTag(R.id.tag_bean, deadLinePrice);
				item.setOnClickListener(payItemClickListener);

				payLayout.addView(view);
			}

			scrollView.setVisibility(View.VISIBLE);
			scrollView.startAnimation(AnimationUtils.loadAnimation(VipInfoActivity.this, android.R.anim.fade_in));
		}
	};

	/**
	 * Tells the invite button apart by its view id; price rows are recognised by their tag_bean
	 * bean.
	 */
	private final View.OnClickListener payItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.invite_button) {
				final Intent intent = new Intent(getMainActivity(), AddContacts2Activity.class);
				startSlideUpActivity(intent);
				EventTracker.onEvent(getMainActivity(), "ClickInvitedToSendVIP", "点击邀请人脉送会员");
				EventTracker.onEvent(getMainActivity(), "Me_VIP_Apply_v1635", "我_高级会员_点击申请");
				return;
			}

			// A view without a tag_bean bean yields null and the click does nothing.
			final DeadLinePriceBean deadLinePrice = (DeadLinePriceBean) v.getTag(R.id.tag_bean);
			if (deadLinePrice != null) {
				// begin pay
				final Intent intent = new Intent(VipInfoActivity.this, VipPayInfoActivity.class);
				intent.putExtra("extra_deadLinePricePayBean", deadLinePrice);
				// Only months 1, 3, 6 and 12 log events and open the payment screen. A row with
				// any other month value does nothing when tapped.
				switch (deadLinePrice.month) {
				case 1:
					EventTracker.onEvent(getMainActivity(), "BuyOneMonth", "购买1个月会员");
					EventTracker.onEvent(getMainActivity(), "Me_VIP_1Month_v1635", "我_高级会员_开通1个月会员");
					startActivity(intent);
					break;
				case 3:
					EventTracker.onEvent(getMainActivity(), "BuyThreeMonth", "购买3个月会员");
					EventTracker.onEvent(getMainActivity(), "Me_VIP_3Month_v1635", "我_高级会员_开通3个月会员");
					startActivity(intent);
					break;
				case 6:
					EventTracker.onEvent(getMainActivity(), "BuySixMonth", "购买6个月会员");
					EventTracker.onEvent(getMainActivity(), "Me_VIP_6Month_v1635", "我_高级会员_开通6个月会员");
					startActivity(intent);
					break;
				case 12:
					EventTracker.onEvent(getMainActivity(), "BuyTwelveMonth", "购买12个月会员");
					EventTracker.onEvent(getMainActivity(), "Me_VIP_12Moneth_v1635", "我_高级会员_开通12个月会员");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 支付价格回调
	 */
	private final ServiceCallback<JSONObject> priceCallback = new ApiCallback() {

		// Runs from onFinish. It appends to the shared lists, which onResume only refills while
		// one of them is still empty.
		public void parsePriceResponse(JSONObject response, ServiceCallback.RequestInfo requestInfo) throws Exception {
			JSONObject Result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject deadLinePrice = JSONUtils.getJSONObject(Result, "deadLinePrice", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject deadLineOneMonth = JSONUtils.getJSONObject(deadLinePrice, "1", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject deadLineThreeMonth = JSONUtils.getJSONObject(deadLinePrice, "3", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject deadLineSixMonth = JSONUtils.getJSONObject(deadLinePrice, "6", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject deadLineTwelveMonth = JSONUtils.getJSONObject(deadLinePrice, "12", JSONUtils.EMPTY_JSONOBJECT);
			// Keys are checked longest first, so the rows appear as 12, 6, 3, then 1 month.
			if (JSONUtils.isNotEmpty(deadLineTwelveMonth)) {
				deadLinePrices.add(new DeadLinePriceBean(deadLineTwelveMonth));
			}

			if (JSONUtils.isNotEmpty(deadLineSixMonth)) {
				deadLinePrices.add(new DeadLinePriceBean(deadLineSixMonth));
			}

			if (JSONUtils.isNotEmpty(deadLineThreeMonth)) {
				deadLinePrices.add(new DeadLinePriceBean(deadLineThreeMonth));
			}

			if (JSONUtils.isNotEmpty(deadLineOneMonth)) {
				deadLinePrices.add(new DeadLinePriceBean(deadLineOneMonth));
			}

			// Empty strings in the serviceDesc array are skipped.
			final JSONArray serviceDesc = JSONUtils.getJSONArray(Result, "serviceDesc", JSONUtils.EMPTY_JSONARRAY);
			if (JSONUtils.isNotEmpty(serviceDesc)) {
				for (int i = 0; i < serviceDesc.length(); i++) {
					final String desc = serviceDesc.getString(i);
					if (StringUtils.isNotEmpty(desc)) {
						serviceDescs.add(desc);
					}
				}
			}

			// If the response gave no usable descriptions, five built-in string resources are
			// used, so the list is never left empty after a successful parse.
			if (serviceDescs.isEmpty()) {
				serviceDescs.add(getString(R.string.text_vip1_page));
				serviceDescs.add(getString(R.string.text_vip2_page));
				serviceDescs.add(getString(R.string.text_vip3_page));
				serviceDescs.add(getString(R.string.text_vip4_page));
				serviceDescs.add(getString(R.string.text_vip5_page));
			}

			// The view rebuild is posted to mHandler rather than done inline in the callback.
			mHandler.post(updatePayViewsRunnable);
		}

		@Override
		public void onError(Exception err) {
			getActivityHelper().handleError(err);
		}

		@Override
		public void onFinish(Object response, ServiceCallback.RequestInfo requestInfo) throws Exception {
			parsePriceResponse((JSONObject) response, requestInfo);
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_vip_info);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// Hidden until prices arrive; updatePayViewsRunnable reveals it with a fade-in.
		scrollView.setVisibility(View.GONE);
		inviteButton.setOnClickListener(payItemClickListener);
		// Users who are already VIP members see neither the invite button nor its divider line.
		if (getCurrentUser().isVipMember()) {
			inviteButton.setVisibility(View.GONE);
			findViewById(R.id.invite_button_cut_line).setVisibility(View.GONE);
		}

		getNavigationBarHelper().titleView.setText(R.string.text_me_goto_vip_member);
		getNavigationBarHelper().setLeftButtonAsBack();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取价格数据
		if (deadLinePrices.isEmpty() || serviceDescs.isEmpty()) {
			// Requests again only while either list is empty, so returning to the screen after a
			// successful load neither refetches nor appends duplicate rows.
			getActivityHelper().showLoadingView();
			getAppService().getVipPrices(priceCallback);
		}
	}
}
