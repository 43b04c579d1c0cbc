/*
 * Renders a list of store products as four kinds of rows, picked by each bean's mViewType: a
 * product card (0), a section title (1), a topic block with a horizontal list (2), and a
 * full-width image (3). getView inflates the layout for the row type and binds the row through
 * ViewHolder.bind, which sets text, visibility and click targets from the bean. Each clickable
 * view stores its bean under R.id.tag_bean, and onClick reads that tag to open a dialog, a screen
 * or a toast. The red-packet icon's pulse animator is kept in the icon's R.id.tag_data tag so that
 * a recycled row can cancel it before binding again.
 */
package com.bellatro.client.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.MyProductResultActivity;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;
import com.quadavik.app.share.ShareHelper;
import com.quadavik.view.recyclerview.SpecialTopicAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.PromotionEffectDialog;
import com.bellatro.client.android.dialog.PromotionShareDialog;
import com.bellatro.client.android.image.ImageUrlUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.util.ImageLoader2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 我的店铺商品列表适配器
 */
public class MyStoreProductAdapter extends AbstractBaseAdapter implements View.OnClickListener {
	/**
	 * Bean of the view last clicked; onClick resets and refills it on every click, so it never
	 * points to the bean of an earlier click.
	 */
	private MyStoreProductAdapterBean currentBean;

	public MyStoreProductAdapter(Context context,ViewGroup viewGroup) {
        super(context,viewGroup);
    }

	/**
	 * Set by the owner of the adapter and attached to both preview layouts on every bind; while it
	 * is null those layouts get no listener.
	 */
	public View.OnClickListener detailClickListener = null;

	/**
	 * Casts whatever the base adapter holds at this position, so every item in the data list must
	 * be a MyStoreProductAdapterBean or this throws ClassCastException.
	 */
	public MyStoreProductAdapterBean getBean(int position) {
		return (MyStoreProductAdapterBean) super.getAdapterBean(position);
	}

	@Override
	public AdapterBean getAdapterBean(int position) {
		return getBean(position);
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	/**
	 * The bean's mViewType must be in 0–3 to agree with getViewTypeCount and the layouts inflated
	 * in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		final MyStoreProductAdapterBean bean = getBean(position);
		return bean.mViewType;
	}


	/**
	 * Reuses convertView as it is, because the list only hands back a view of the same row type,
	 * whose tag already holds a ViewHolder injected from the matching layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only types 0 to 3 have a layout, so any other type leaves convertView and holder null.
		if (convertView == null) {
			switch (getItemViewType(position)) {
				case 0:
					convertView = mInflater.inflate(R.layout.item_my_store_product, parent, false);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.item_my_store_product_title, parent, false);
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.item_timeline_v2_type_special_one, parent, false);
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.item_time_line_simple_drawee_view, parent, false);
					break;
			}
			if (convertView != null) {
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {
			holder.bind(position);
		}
		return convertView;
	}

	/**
	 * A new horizontal LinearLayoutManager and SpecialTopicAdapter are built on every bind, so a
	 * recycled row never keeps the topics of an earlier bean.
	 */
	private void bindTopics(RecyclerView rvRecyclerView, SpecialBean bean) {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// set up the RecyclerView
		ArrayList<SpecialBean.TopicItem> items = bean.specialBeanItemForTopics;
		// A null or empty topic list hides the RecyclerView and leaves its old adapter in place.
		if (items != null && items.size() > 0) {
			rvRecyclerView.setVisibility(View.VISIBLE);
			rvRecyclerView.setLayoutManager(mLayoutManager);
			SpecialTopicAdapter adapter = new SpecialTopicAdapter(items, mContext, bean.mSpecialLinkUrl, bean.mId, bean.mDetailListRemaining);
			rvRecyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			rvRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must equal the number of cases in getView (0–3), otherwise the list could hand a view of one
	 * type to a row of another.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * One class serves all four layouts; each view type's branch in bind touches only the views
	 * that its layout contains.
	 */
	private final class ViewHolder {

		@ViewInject(R.id.text_title) TextView titleView;

        @ViewInject(R.id.product_icon) SimpleDraweeView productIcon;
        @ViewInject(R.id.text_product_state) TextView stateText;
        @ViewInject(R.id.text_product_name) TextView nameText;
        @ViewInject(R.id.text_product_tuiguang) TextView promoteText;
        @ViewInject(R.id.text_product_sell) TextView sellText;
        @ViewInject(R.id.text_product_price) TextView priceText;
        @ViewInject(R.id.text_product_store) TextView storeText;
		@ViewInject(R.id.other_product_promote_layout) View otherPromoteLayout;
		@ViewInject(R.id.text_promote_description) TextView promoteDescription;
		@ViewInject(R.id.my_product_promote_layout) View myPromoteLayout;
		@ViewInject(R.id.ln_my_product_promo_result) View promoResultLayout;
		@ViewInject(R.id.share_attach) View shareLayout;
		@ViewInject(R.id.ln_promotion_or_result) View promotionOrResultLayout;
		@ViewInject(R.id.ln_continue_promotion) View continuePromotionLayout;
		@ViewInject(R.id.ln_promotion_result) View promotionResultLayout;
		@ViewInject(R.id.ln_promot_product_preview) View promotProductPreviewLayout;
		@ViewInject(R.id.ln_my_product_preview) View myProductPreviewLayout;
		@ViewInject(R.id.ln_my_product_promo_setting) View promoSettingLayout;
		@ViewInject(R.id.icon_hongbao) ImageView redPacketIcon;


		@ViewInject(R.id.simple_drawee_view)
		SimpleDraweeView productImage;

		@ViewInject(R.id.pingtuan_tag_mystore)
		ImageView groupBuyTag;

		@ViewInject(R.id.image_special_0)
		SimpleDraweeView specialImage;

		@ViewInject(R.id.topic_recycler_view)
		RecyclerView topicRecyclerView;

		/**
		 * Does nothing when the position has no bean. A type with no matching branch keeps
		 * whatever the recycled views last showed.
		 */
		final void bind(int position){
            final MyStoreProductAdapterBean bean = getBean(position);
            if (bean != null) {
				if (bean.mViewType == 1) {
					this.titleView.setText(bean.mPromoText);
				} else if (bean.mViewType == 0) {
					ImageLoader2.displayImage(this.productIcon, ImageUrlUtils.toDisplayUrl(bean.mPicUrl));
					// For group-buy products, leading spaces are added to the name while the
					// group-buy tag is shown, so the name starts after the tag's space; otherwise
					// the tag is hidden.
					if (bean.mIsPinTuan) {
						this.nameText.setText("     " + bean.mName);
						groupBuyTag.setVisibility(View.VISIBLE);
					} else {
						this.nameText.setText(bean.mName);
						groupBuyTag.setVisibility(View.GONE);
					}
					// Colors and backgrounds are set on every bind because the invalid-product
					// branch further down swaps them for disabled backgrounds; without this reset,
					// a recycled row would keep the disabled look.
					promoteText.setTextColor(Color.WHITE);
					promoteText.setBackgroundResource(R.drawable.shape_red_packet_background);
					sellText.setTextColor(Color.WHITE);
					sellText.setBackgroundResource(R.drawable.shape_bonus_background);
					promoteText.setText(getResources().getString(R.string.text_product_line_red_packet, NumberUtils.toThousandStringWithEndZero(bean.mPromoteMoney)));
					promoteText.setVisibility(bean.mPromoteMoney == 0 ? View.GONE : View.VISIBLE);
					sellText.setText(getResources().getString(R.string.text_product_line_bonus, NumberUtils.toThousandStringWithEndZero(bean.mSellMoneyDiscount)));
					sellText.setVisibility(bean.mSellMoneyDiscount == 0 ? View.GONE : View.VISIBLE);
					// A single price with its unit when both bounds are positive and equal; for
					// example min 12 and max 30 give min without unit, then "~", then max with
					// unit. Any bound that is zero or negative shows the fixed text below.
					if (bean.mMinPrice > 0 && bean.mMaxPrice > 0 && bean.mMinPrice == bean.mMaxPrice) {
						this.priceText.setText(NumberUtils.toProductLinePriceStyle(bean.mMinPrice, bean.mSupportUnit));
					} else if (bean.mMinPrice > 0 && bean.mMaxPrice > 0 && bean.mMinPrice != bean.mMaxPrice) {
						SpannableString minPrice = NumberUtils.toProductLinePriceStyle(bean.mMinPrice, "");
						SpannableString maxPrice =NumberUtils.toProductLinePriceStyle(bean.mMaxPrice, bean.mSupportUnit);
						SpannableStringBuilder tollBuilder = new SpannableStringBuilder();
						tollBuilder.append(minPrice).append("~").append(maxPrice);
						this.priceText.setText(tollBuilder);
					} else {
						this.priceText.setText("面议");
					}
					// The seller's own products show the promotion-settings entry and no stock
					// line; other products show stock only when mStore > 0.
					if (bean.mIsMyProduct) {
						storeText.setVisibility(View.GONE);
						promoSettingLayout.setVisibility(View.VISIBLE);
						promoSettingLayout.setTag(R.id.tag_bean, bean);
						promoSettingLayout.setOnClickListener(MyStoreProductAdapter.this);
					} else {
						promoSettingLayout.setVisibility(View.GONE);
						this.storeText.setText("库存" + bean.mStore + bean.mSupportUnit);
						storeText.setVisibility(bean.mStore > 0 ? View.VISIBLE : View.GONE);
					}
					// For other sellers' products, mPromoted > 0 shows the promotion/result block,
					// otherwise the plain promote layout; neither block is shown on the seller's
					// own products.
					this.myPromoteLayout.setVisibility(bean.mIsMyProduct ? View.VISIBLE : View.GONE);
					if (!bean.mIsMyProduct) {
						if (bean.mPromoted > 0) {
							promotionOrResultLayout.setVisibility(View.VISIBLE);
							otherPromoteLayout.setVisibility(View.GONE);
						} else {
							promotionOrResultLayout.setVisibility(View.GONE);
							otherPromoteLayout.setVisibility(View.VISIBLE);
						}
					} else {
						promotionOrResultLayout.setVisibility(View.GONE);
						otherPromoteLayout.setVisibility(View.GONE);
					}

					// Both preview layouts carry the bean so that detailClickListener can read it
					// from R.id.tag_bean.
					myProductPreviewLayout.setTag(R.id.tag_bean, bean);
					myProductPreviewLayout.setOnClickListener(MyStoreProductAdapter.this.detailClickListener);
					promotProductPreviewLayout.setTag(R.id.tag_bean, bean);
					promotProductPreviewLayout.setOnClickListener(MyStoreProductAdapter.this.detailClickListener);
					// Made visible with the blue background on every bind, because the branches
					// below hide it or switch it to gray for some states.
					stateText.setVisibility(View.VISIBLE);
					stateText.setBackgroundColor(Color.parseColor("#CC48ABFF"));
					if (bean.mIsMyProduct) {
						// mIsDelete holds the product state: 0 active, -1 shown gray with its own
						// text, -2 its own text on blue, and any other value hides the label.
						switch (bean.mIsDelete) {
						case 0:
							stateText.setText(R.string.text_my_purchasing_item_info5);
							// The text set just above is always replaced here: with stock it reads
							// as selling, and with zero stock as taken down.
							if (bean.mStore > 0) {
								stateText.setText(R.string.text_product_status_is_saleing);
							}else {
								stateText.setText(R.string.text_product_status_is_down);
							}
							break;
						case -1:
							stateText.setBackgroundColor(Color.parseColor("#CC7A7A7A"));
							stateText.setText(R.string.text_my_purchasing_item_info3);
							break;
						case -2:
							stateText.setText(R.string.text_my_purchasing_item_info4);
							break;
						default:
							stateText.setVisibility(View.GONE);
							break;
						}
					} else {
						// Another seller's product counts as selling only when it is active and in
						// stock; in every other case it is shown as invalid and the red-packet and
						// bonus labels get disabled backgrounds.
						if (bean.mIsDelete == 0 && bean.mStore > 0) {
							stateText.setText(R.string.text_product_status_is_saleing);
						}else {
							stateText.setBackgroundColor(Color.parseColor("#CC7A7A7A"));
							stateText.setText(R.string.text_product_status_is_invalid);
							promoteText.setTextColor(getResources().getColor(R.color.white));
							promoteText.setBackgroundResource(R.drawable.shape_red_packet_disable_background);
							sellText.setTextColor(getResources().getColor(R.color.white));
							sellText.setBackgroundResource(R.drawable.shape_bonus_disable_background);
						}
					}
					this.promoteDescription.setText(bean.mPromoteGrayTips);

					// Each click target carries the bean and routes to onClick, which tells them
					// apart by view id.
					promoResultLayout.setTag(R.id.tag_bean, bean);
					promoResultLayout.setOnClickListener(MyStoreProductAdapter.this);
					shareLayout.setTag(R.id.tag_bean, bean);
					shareLayout.setOnClickListener(MyStoreProductAdapter.this);
					otherPromoteLayout.setTag(R.id.tag_bean, bean);
					otherPromoteLayout.setOnClickListener(MyStoreProductAdapter.this);
					continuePromotionLayout.setTag(R.id.tag_bean, bean);
					continuePromotionLayout.setOnClickListener(MyStoreProductAdapter.this);
					promotionResultLayout.setTag(R.id.tag_bean, bean);
					promotionResultLayout.setOnClickListener(MyStoreProductAdapter.this);
					// The icon is shown only while the bean has income ids waiting to be opened.
					redPacketIcon.setVisibility(bean.mWaitingOpenIncomeIds.isEmpty() ? View.GONE : View.VISIBLE);
					redPacketIcon.setTag(R.id.tag_bean, bean);
					redPacketIcon.setOnClickListener(MyStoreProductAdapter.this);
					// A recycled row may still be running the pulse started for an earlier bean.
					// The tag is cleared and the animator is cancelled, which also sets the
					// listener's flag so that pulse is not restarted.
					ObjectAnimator animator = (ObjectAnimator) redPacketIcon.getTag(R.id.tag_data);
					if (animator != null) {
						redPacketIcon.setTag(R.id.tag_data, null);
						animator.cancel();
					}
					// A new pulse starts only for a visible icon: scale down to 0.9, up to 1.1,
					// with a ±10 degree shake over 1000 ms.
					if (redPacketIcon.getVisibility() == View.VISIBLE) {
						startPulseAnimation(this.redPacketIcon, 0.9f, 1.1f, 10, 1000);
					}
				} else if (bean.mViewType == 2) {
					// Rows whose mSpecialBean is null are left as they were last bound.
					if (bean.mSpecialBean != null) {
						bindTopics(topicRecyclerView, bean.mSpecialBean);
						ImageLoader2.displayImage(this.specialImage, bean.mSpecialBean.mSpecialTwoImageUrl);
					}
				} else if (bean.mViewType == 3) {
					if (bean.mSpecialBean != null) {
						int width = getResources().getDisplayMetrics().widthPixels;
						// Height keeps the image's aspect ratio at full screen width; for example
						// a 1080 px screen and a 750×300 image give 1080 × 300 / 750 = 432 px.
						int height = (int) ((float) width * bean.mSpecialBean.mTwoImageHeight / bean.mSpecialBean.mTwoImageWidth);
						productImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
						ImageLoader2.displayImage(this.productImage, bean.mSpecialBean.mSpecialTwoImageUrl);
					}
				}

			}
		}

	}

    /**
     * Unchecked cast of the base list, which holds only when every item is a
     * MyStoreProductAdapterBean.
     */
    @Override
    public Collection<? extends MyStoreProductAdapterBean> getDataList() {
        return (Collection<? extends MyStoreProductAdapterBean>)super.getDataList();
    }

    /**
     * Title rows (type 1) cannot be selected or clicked; all other types can.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return type != 1;
    }

    /**
     * value1 and value2 are the low and high scale factors, value3 is the shake angle in degrees,
     * and duration is the length of one pulse in ms.
     */
    private void startPulseAnimation(final View view, final float value1, final float value2, final float value3,
                                     final long duration) {
        if (null != view) {
            // X and Y scale share the same curve: 1 at the start, value1 at 25%, value2 held from
            // 50% to 75%, and back to 1 at the end, so the view ends at its normal size.
            Keyframe a1 = Keyframe.ofFloat(0.00f, 1.00f);
            Keyframe a2 = Keyframe.ofFloat(0.25f, value1);
            Keyframe a3 = Keyframe.ofFloat(0.50f, value2);
            Keyframe a4 = Keyframe.ofFloat(0.75f, value2);
            Keyframe a5 = Keyframe.ofFloat(1.00f, 1.00f);
            PropertyValuesHolder ph1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X, a1, a2, a3, a4, a5);
            Keyframe a11 = Keyframe.ofFloat(0.00f, 1.00f);
            Keyframe a21 = Keyframe.ofFloat(0.25f, value1);
            Keyframe a31 = Keyframe.ofFloat(0.50f, value2);
            Keyframe a41 = Keyframe.ofFloat(0.75f, value2);
            Keyframe a51 = Keyframe.ofFloat(1.00f, 1.00f);
            PropertyValuesHolder ph2 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, a11, a21, a31, a41, a51);
            // Rotation flips between -value3 and +value3 every 10% of the run; with 1000 ms that
            // is every 100 ms, and it ends at 0 so no tilt is left.
            Keyframe b1 = Keyframe.ofFloat(0.00f, 0);
            Keyframe b2 = Keyframe.ofFloat(0.10f, -value3);
            Keyframe b3 = Keyframe.ofFloat(0.20f, value3);
            Keyframe b4 = Keyframe.ofFloat(0.30f, -value3);
            Keyframe b5 = Keyframe.ofFloat(0.40f, value3);
            Keyframe b6 = Keyframe.ofFloat(0.50f, -value3);
            Keyframe b7 = Keyframe.ofFloat(0.60f, value3);
            Keyframe b8 = Keyframe.ofFloat(0.70f, -value3);
            Keyframe b9 = Keyframe.ofFloat(0.80f, value3);
            Keyframe b10 = Keyframe.ofFloat(0.90f, -value3);
            Keyframe b11 = Keyframe.ofFloat(1.00f, 0);
            PropertyValuesHolder ph3 = PropertyValuesHolder.ofKeyframe(View.ROTATION, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, ph1, ph2, ph3);
            animator.setDuration(duration);
            // Because the end listener calls start again on a new animator, every cycle waits 5000
            // ms before its pulse, giving one 1000 ms pulse about every 6 s.
            animator.setStartDelay(5000);
            animator.start();
            // Stored on the view so that the next bind of this row can find and cancel it.
            view.setTag(R.id.tag_data, animator);
            animator.addListener(new AnimatorListenerAdapter() {
                boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator calls onAnimationEnd after onAnimationCancel as well. The flag
                    // stops a cancelled pulse from starting a new one, and a view no longer
                    // attached to a window does not start a new one either.
                    if (!cancelled && view.getWindowToken() != null) {
                        startPulseAnimation(view, value1, value2, value3, duration);
                    }
                }
            });
        }
    }

	/**
	 * Any click goes through the bean tag, so each view routed here must have its R.id.tag_bean
	 * set during bind, or nothing happens.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			Object bean = v.getTag(R.id.tag_bean);

			// Cleared first so that a view with no bean tag, or a tag of another type, cannot act
			// on the bean of an earlier click.
			currentBean = null;
			if (bean != null && bean instanceof MyStoreProductAdapterBean) {
				currentBean = (MyStoreProductAdapterBean) bean;
			}
			// 推广效果
			if (viewId == R.id.ln_promotion_result) {
				if (currentBean != null) {
					// 发起推广或者查看推广效果
					PromotionEffectDialog dialog = new PromotionEffectDialog(getActivity(), currentBean.mIsDelete, currentBean.mStore, currentBean.mId, currentBean.mIsMyProduct);
					dialog.show();
					EventTracker.onEvent(mContext, "Mystore_PromotionSet_PromotionEffectClick_V206", "我的店铺_推广设置_推广效果点击");
				}
			// 分享
			} else if (viewId == R.id.share_attach) {
				if (currentBean != null) {
					// Casts mContext to AbstractBaseActivity, so this adapter must be created with
					// such an activity, or the share click throws ClassCastException.
					ShareHelper share = new ShareHelper((AbstractBaseActivity) mContext, ((AbstractBaseActivity) mContext).getMainActivity());
					share.setShareContent("product", currentBean.mName, currentBean.mClearImageDesc, currentBean.mId, currentBean.mUid, currentBean.mPicUrl);
					PromotionShareDialog dialog = new PromotionShareDialog(mContext, share, "0", false, false);
					dialog.show();
				}
			// 推广分享
			} else if (viewId == R.id.other_product_promote_layout || viewId == R.id.ln_continue_promotion) {
				if (currentBean != null) {
					// 判断商品是否有效
					if (currentBean.mIsDelete == 0 && currentBean.mStore > 0) {
						AbstractBaseActivity baseActivity = (AbstractBaseActivity) mContext;
						ShareHelper share = new ShareHelper(baseActivity, baseActivity.getMainActivity());
						share.setShareContent("product", currentBean.mName, currentBean.mClearImageDesc, currentBean.mId, currentBean.mUid, currentBean.mPicUrl);
						// The dialog gets the red-packet amount as text, and flags for whether the
						// red packet and the bonus are above zero.
						PromotionShareDialog dialog = new PromotionShareDialog(mContext, share, NumberUtils.toThousandString(currentBean.mPromoteMoney), currentBean.mPromoteMoney > 0,
								currentBean.mSellMoneyDiscount > 0);
						dialog.show();
					} else {
						getActivityHelper().showToast(getResources().getString(R.string.text_invalid_product_can_not_be_promote_share));
					}
				}
			// 修改设置
			} else if (viewId == R.id.ln_my_product_promo_setting) {
				if (currentBean != null) {
					// The settings screen gets the bean's fields as extras under fixed keys, which
					// the receiving activity must read under the same names.
					Intent intent = new Intent(mContext, ProductSettingRedPacketAndBonusActivity.class);
					intent.putExtra("extra_product_image", currentBean.mPicUrl);
					intent.putExtra("extra_product_name", currentBean.mName);
					intent.putExtra("extra_product_store", currentBean.mStore);
					intent.putExtra("extra_product_price", currentBean.mPrice);
					intent.putExtra("extra_product_unit", currentBean.mSupportUnit);
					intent.putExtra("extra_product_id", currentBean.mId);
					intent.putExtra("extra_product_current_bonus", currentBean.mSellMoney);
					intent.putExtra("extra_product_last_modify_bonus", currentBean.mSellMoneyLastModify);
					// True when no positive red-packet amount has been set yet, for example
					// mPromoteMoney of 0.
					intent.putExtra("extra_need_setting_red_packet", currentBean.mPromoteMoney <= 0);
					intent.putExtra("extra_product_state", currentBean.mIsDelete);
					intent.putExtra("extra_product_owner_uid", currentBean.mUid);
					intent.putExtra("extra_product_desc", currentBean.mClearImageDesc);
					mContext.startActivity(intent);
					EventTracker.onEvent(mContext, "Mystore_PromotionSetClick_V206", "我的店铺_推广设置点击");
				}
			// 推广结果点击
			} else if (viewId == R.id.ln_my_product_promo_result) {
				if (currentBean != null) {
					Intent intent = new Intent(mContext, MyProductResultActivity.class);
					intent.putExtra("extra_product_id", currentBean.mId);
					mContext.startActivity(intent);
					EventTracker.onEvent(mContext, "Mystore_PageViewClick_V206", "我的店铺_浏览量推广入口点击");
				}
			} else if (viewId == R.id.icon_hongbao) {
				if (currentBean != null) {
					getActivityHelper().showWaitingIncomes(currentBean.mWaitingOpenIncomeIds, currentBean.mName);
				}
			}
		}
	}

}
