/*
 * Shows one bid, loaded by the id passed in the intent, with an image gallery, price, brand, city,
 * description and a seller row, and lets the user add it to the cart, buy it, or message, call or
 * view the seller. onCreate reads the id, builds a fallback thumbnail, wires the views in
 * initViews and calls loadBidDetail. That method's callback parses the reply into userBean and
 * bidBean, then posts itself to mHandler so that run() calls loadProductImages and showBidInfo.
 * loadProductImages caches the first image in the background and sets tempImageCached, which
 * startAddCartAnimation reads to choose the flying thumbnail once AddCartHelper reports success.
 * The cart and unread-message badges are refreshed on each resume; the cart badge also refreshes
 * when a cart animation ends, and the message badge on login state events.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.anim.CartAnimationHelper;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserAdapterUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cart.AddCartHelper;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.view.CustomScrollView;
import com.bellatro.client.android.view.ScrollChangedListener;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import main.com.jiutong.order_lib.db.OrderDbHelper;
import main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity;

import org.json.JSONObject;

/**
 * 交易商品（求购报价）展示页面 
 */
public class CheckBusinessActivity extends AbstractBaseActivity{

    /**
     * Read from the "extra_booleanPath" intent extra; it only decides which of two analytics event
     * names the send-message, call and seller-profile clicks report.
     */
    private boolean fromMessage = false;
    /**
     * 卖家user对象
     */
    UserAdapterBean userBean;
    /**
     * 待展示的求购报价Bean对象
     */
    BidAdapterBean bidBean;
    /**
     * 求购报价Id
     */
    private int bidId;

    /**
     * Holds the activity so anonymous callbacks can pass it as a Context when building the beans.
     */
    private Context context;

    @ViewInject(R.id.layout_wrapper) private View wrapperLayout;
    @ViewInject(R.id.tv_product_name) private TextView productNameView;
    @ViewInject(R.id.tv_unit_price) private TextView unitPriceView;
    @ViewInject(R.id.tv_bid_city) private TextView cityView;
    @ViewInject(R.id.tv_bid_brand) private TextView brandView;
    @ViewInject(R.id.tv_bid_desc) private TextView descriptionView;
    @ViewInject(R.id.iv_back) private ImageView backButton;
    @ViewInject(R.id.ll_user) private View userLayout;
    @ViewInject(R.id.user_info_layout) private ViewGroup userInfoContainer;
    @ViewInject(R.id.gallery) private ViewGroup galleryContainer;
    @ViewInject(R.id.layout_title) private View titleLayout;
    @ViewInject(R.id.scrollView1) private CustomScrollView scrollView;
    /**
     * Lowest alpha (of 255) for the title bar background, used when the page is at the top of its
     * scroll.
     */
    private int minTitleAlpha = 35;


    private final View.OnClickListener activityHelperListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delegates entirely to the base activity helper's after-sale service screen.
            getActivityHelper().showSaleService();
        }
    };
    private final View.OnClickListener shopCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getMainActivity(), ShoppingCartListActivity.class));
        }
    };

    /**
     * Square 100px fallback thumbnail built in onCreate, used for the cart animation when no
     * cached product image can be decoded.
     */
    private Bitmap defaultBitmap;

    /**
     * Passed to both the add-to-cart and buy-now helpers, so a success in either mode plays the
     * same fly-to-cart animation.
     */
    private final AddCartHelper.Callback cartAnimationCallback = new AddCartHelper.Callback() {
        @Override
        public void onAddedToCart() {
            startAddCartAnimation();
        }
    };

    /**
     * Builds a 100x100 image view and animates it from the add-cart button toward the cart icon
     * inside rootLayout.
     */
    private void startAddCartAnimation() {
        ImageView ball = new ImageView(getMainActivity());
        int imageWidth = 100;
        ball.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
        // The cached file exists only once the background download in loadProductImages has
        // finished and succeeded; before that the fallback bitmap is used.
        if (tempImageCached) {
            String path = getAppService().getCacheDir().getAbsolutePath() + "/" + "temp_bid_image" + ".jpg";
            // Decodes within 720x720 bounds first, then crops to a centred square of imageWidth;
            // if either step yields null, the fallback bitmap is shown.
            Bitmap bitmap =  IOUtils.decodeBitmap(path, 720, 720);
            bitmap =  BitmapUtils.centerSquareScaleBitmap(bitmap, imageWidth);
            if (bitmap == null){
                bitmap = defaultBitmap;
            }
            ball.setImageBitmap(bitmap);
        }else{
            ball.setImageBitmap(defaultBitmap);
        }
        // The helper is created on the first call only and reused on later calls.
        if (cartAnimHelper == null) {
            cartAnimHelper = new CartAnimationHelper(this, rootLayout, ball, addCartButton,
                    shopCartView, imageWidth, imageWidth, 600);
            cartAnimHelper.setAnimationListener(new CartAnimationHelper.CartAnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The badge is read again after the animation rather than at click time, so
                    // the new cart count appears when the thumbnail lands.
                    updateCartBadge();
                    Toast.makeText(getMainActivity(),R.string.text_order_already_add_shopping_cart,Toast.LENGTH_SHORT).show();
                }
            });
        }
        cartAnimHelper.startAnimation();
    }

    private CartAnimationHelper cartAnimHelper;
    /**
     * Written on the background thread in loadProductImages and read on click in
     * startAddCartAnimation.
     */
    private boolean tempImageCached = false;
    private final View.OnClickListener addCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks made before the bid has loaded do nothing.
            if (bidBean != null){
                // The price string uses the same NumberUtils formatting as the price shown on the
                // page.
                ProductInfoBean productInfoBean = new ProductInfoBean(0, Integer.MAX_VALUE, bidBean.mId,
                        bidBean.mProductName, 0, bidBean.mPic, NumberUtils.toCommonPriceStyle(bidBean.mBidPrice, bidBean.mUnit).toString(), bidBean.mBidPrice, bidBean.mUnit, bidBean.mUID);
                // Identical to the buy-now listener except for the mode argument, 2 here against 1
                // there.
                AddCartHelper addCartHelper = new AddCartHelper(getMainActivity(), true, productInfoBean, userBean, 2, cartAnimationCallback);
                addCartHelper.show();
            }
        }
    };

    @ViewInject(R.id.relative_layout) private RelativeLayout rootLayout;
	@ViewInject(R.id.button_shop_car)
	private View shopCartView;
	@ViewInject(R.id.message_number_pointer) private TextView messageNumberPointer;
    private final View.OnClickListener buyNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bidBean != null) {
                ProductInfoBean productInfoBean = new ProductInfoBean(0, Integer.MAX_VALUE, bidBean.mId,
                        bidBean.mProductName, 0, bidBean.mPic, NumberUtils.toCommonPriceStyle(bidBean.mBidPrice, bidBean.mUnit).toString(), bidBean.mBidPrice, bidBean.mUnit, bidBean.mUID);
                AddCartHelper addCartHelper = new AddCartHelper(getMainActivity(), true, productInfoBean, userBean, 1, cartAnimationCallback);
                addCartHelper.show();
            }
        }
    };
    @ViewInject(R.id.button_send_message)
    private LinearLayout sendMessageButton;
    @ViewInject(R.id.button_open_dial)
    private LinearLayout dialButton;
    @ViewInject(R.id.button_shop_car)
    private RelativeLayout shopCartButton;
    @ViewInject(R.id.text_shop_car_number)
    private TextView shopCartCountView;
    @ViewInject(R.id.button_add_car)
    private Button addCartButton;
    @ViewInject(R.id.button_buy) private Button buyButton;
    @ViewInject(R.id.layout_sale_service)
    private LinearLayout saleServiceLayout;

    @Override
    protected int getActivityFinishAnimationAction() {
        // Value handed to the base activity to pick its finish animation.
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and initViews right after reads the
        // @ViewInject fields, so they must be bound by then.
        super.setContentView(R.layout.bid_detail);
        super.onCreate(savedInstanceState);
        this.context = this;

        // A missing extra reads as 0, which is treated as "no bid" and closes the screen before
        // any view work.
        bidId = getIntent().getIntExtra("extra_bid_id", 0);
        fromMessage= getIntent().getBooleanExtra("extra_booleanPath",false);

        if (bidId == 0){
            finish();
            return;
        }
        // Decoded once here so each cart animation can reuse it without decoding it again.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cpp_bg2);
        defaultBitmap = BitmapUtils.centerSquareScaleBitmap(defaultBitmap, 100);
        initViews();
        loadBidDetail();
    }

    public void initViews() {
        // Content stays hidden until a successful response; onError keeps it hidden.
        wrapperLayout.setVisibility(View.GONE);
        titleLayout.getBackground().mutate().setAlpha(minTitleAlpha);
        // title background becomes more opaque as the content scrolls up
        scrollView.setOnScrollChangedListener(new ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Scroll distance over which the title fades in, scaled to screen width: at 1080px
                // wide it is 1080*345/580 ≈ 642.4.
                final float alphaScale = (float)screenWidth * 345f / 580;
                // Alpha grows linearly from minTitleAlpha; at width 1080 and t=321, 321/642.4*255
                // ≈ 127.4, truncated to 127, plus 35 gives 162, and it caps at 255 once t reaches
                // about 554.
                int alpha = (int) (new Float(t) / alphaScale * 255) + minTitleAlpha;
                if(alpha>=255){
                    alpha=255;
                }
                // For any t of 0 or more the alpha is already at least minTitleAlpha, so this only
                // clamps negative offsets while scrolling toward the top.
                if (t - oldt < 0 && alpha <= minTitleAlpha){
                    alpha = minTitleAlpha;
                }
                // mutate() keeps the alpha change on this view's drawable rather than on one
                // shared with other users of the same resource.
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userLayout.setOnClickListener(sellerProfileListener);
        shopCartButton.setOnClickListener(shopCartListener);
        addCartButton.setOnClickListener(addCartListener);
        buyButton.setOnClickListener(buyNowListener);
        saleServiceLayout.setOnClickListener(activityHelperListener);
    }

    /**
     * Shows a loading indicator until the response or the error arrives; the callback object also
     * serves as the Runnable that applies the result.
     */
    public void loadBidDetail() {
        getActivityHelper().showLoading(R.string.text_loading);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo)
                    throws Exception {
                onResponse((JSONObject)result, requestInfo);
            }

            public void onResponse(JSONObject result, ServiceCallback.RequestInfo ri)
                    throws Exception {
                getActivityHelper().hideLoading();
                // Unwraps Result, then data, then userInfo, each falling back to an empty object,
                // so missing keys give beans built from empty JSON rather than nulls.
                JSONObject jsonData = JSONUtils.getJSONObject(result,
                        "Result", JSONUtils.EMPTY_JSONOBJECT);
                jsonData = JSONUtils.getJSONObject(jsonData,
                        "data", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject userJsonObj = JSONUtils.getJSONObject(jsonData, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
                userBean = new UserAdapterBean(context, userJsonObj, false);
                // Company authentication counts as true whenever "machAuth" is present and not
                // JSON null, whatever its value.
                userBean.mIsCompanyAuth = !userJsonObj.isNull("machAuth");
                bidBean = new BidAdapterBean(context, jsonData, -1);

                // Posting this callback to mHandler moves the view updates in run() off the thread
                // that delivered the response.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                wrapperLayout.setVisibility(View.GONE);
                getActivityHelper().showError(e);
            }

            @Override
            public void run() {
                wrapperLayout.setVisibility(View.VISIBLE);
                loadProductImages();
                showBidInfo();
            }
        };
        getAppService().requestBidDetail(bidId, callback);
    }

    void loadProductImages(){
        if (bidBean != null){
            // Copies the list so the placeholder below does not change bidBean.mPicList.
            final ArrayList<String> picUrls = new ArrayList<String>(bidBean.mPicList);
            if (picUrls.isEmpty()){
                // An empty string keeps the gallery at one page when the bid has no pictures.
                picUrls.add("");
            }
            ImageGalleryViewPagerLayout imageGalleryViewPagerLayout = null;
            // A repeated load reuses the gallery already added as child 0 rather than stacking
            // another.
            if (galleryContainer.getChildCount() > 0){
                imageGalleryViewPagerLayout = (ImageGalleryViewPagerLayout) galleryContainer.getChildAt(0);
            }else{
                imageGalleryViewPagerLayout = new ImageGalleryViewPagerLayout(this).init(this);
                galleryContainer.addView(imageGalleryViewPagerLayout);
            }
            imageGalleryViewPagerLayout.setImageUrls(picUrls);
            // After the placeholder step the list is never empty, so the download always runs with
            // the first entry.
            if (!picUrls.isEmpty()){
                getAppService().runOnBackstageThread(new Runnable() {
                    @Override
                    public void run() {
                        // Downloads the first image's bytes so the cart animation can use a real
                        // product thumbnail.
                        byte[] data = IOUtils.getByteArrayData(picUrls.get(0));
                        tempImageCached = getAppService().putCache("temp_bid_image" + ".jpg", data);
                    }
                });
            }
        }
    }

    /**
     * 显示报价详情
     * */
    public void showBidInfo() {

        productNameView.setText(bidBean.mProductName);
        unitPriceView.setText(NumberUtils.toCommonPriceStyle(bidBean.mBidPrice, bidBean.mUnit));
        cityView.setText(bidBean.mCity);
        // An empty brand shows the R.string.text_brand_unlimited text instead of a blank field.
        if (StringUtils.isEmpty(bidBean.mBrand)){
            brandView.setText(getString(R.string.text_brand_unlimited));
        }else{
            brandView.setText(bidBean.mBrand);
        }
        descriptionView.setText(bidBean.mDescription);

        //show user
        if (userBean == null){
            userInfoContainer.removeAllViews();
            userLayout.setVisibility(View.GONE);
        }else{
            userLayout.setVisibility(View.VISIBLE);
            // Builds one user row with the same adapter code used for list items, wiring chat,
            // profile and call handlers from the activity helpers, and adds it to the container.
            final UserAdapterUtils userAdapterUtils = new UserAdapterUtils(this, null);
            userAdapterUtils.contextHelper = getActivityHelper().userHelper;
            userAdapterUtils.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
            userAdapterUtils.profileListener = getActivityHelper().profileHelper;
            userAdapterUtils.callListener = getActivityHelper().callHelper;
            final UserAdapterUtils.ItemHolder userViewHolder = userAdapterUtils.new ItemHolder();
            final View view = userAdapterUtils.createView(getLayoutInflater(),userViewHolder, R.layout.item_user);
            userViewHolder.bind(userBean);
            userInfoContainer.addView(view);
            if(bidBean!=null){
            	// Bid summary serialized as a string tag for the chat and buy actions; a failure
            	// while filling it is logged and the partial object is still used.
            	final JSONObject jsonObject= new JSONObject();
            	try {
            		jsonObject.put("bidPurchaseId", bidBean.mPurchaseId);
            		jsonObject.put("bidId", bidBean.mId);
            		jsonObject.put("bidProductId", bidBean.mProductId);
					jsonObject.put("bidUId", bidBean.mUID);
					jsonObject.put("bidProductName", bidBean.mProductName);
					jsonObject.put("bidProductPrice", bidBean.mBidPrice);
					jsonObject.put("bidSupporUnit", bidBean.mUnit);
					jsonObject.put("bidSalesArea", bidBean.mCity);
					// The image URL key is left out when the bid has no pictures.
					if(bidBean.mPicList!=null&&!bidBean.mPicList.isEmpty()){
						jsonObject.put("bidProductImageUrl", bidBean.mPicList.get(0));
					}
					jsonObject.put("bidSupportType", bidBean.mSupportType);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}	
            	// The summary is attached only when mPurchaseId is neither -1 nor 0.
            	if(!(bidBean.mPurchaseId==-1||bidBean.mPurchaseId==0)){
            		sendMessageButton.setTag(R.id.tag_json_4, jsonObject.toString());
            		userViewHolder.buyButton.setTag(R.id.tag_json_4, jsonObject.toString());
            	}
            }
        }
        // Seller uid and name are stored as tags on the button, which the shared chat click
        // listener receives as its view.
        sendMessageButton.setTag(R.id.tag_user_uid, userBean.mUid);
        sendMessageButton.setTag(R.id.tag_uname, userBean.mChineseName);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fromMessage){
                    EventTracker.track(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "消息_新报价_采购报价_报价详情_发消息");

                }else{
                    EventTracker.track(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "买_我的采购列表_采购报价_报价详情_发消息");

                }
                // Tracking happens first, then the click is forwarded to the shared chat listener
                // with this same view so it can read the tags.
                getJMessageChatActivityHelper().chatClickListener.onClick(v);
            }
        });
        // The phone number travels as the view tag and is read back by dialClickListener.
        dialButton.setTag(userBean.mPhone);
        dialButton.setOnClickListener(dialClickListener);
    }

    @OnClick(R.id.button_message_centre)
    public void clickMessageCentreView(View view) {
        EventTracker.track(getMainActivity(), "ProductList_ProductDetail_MessageCenterClick_V180", "浏览商品_商品详情_点击右上角消息中心");
        startActivity(new Intent(this, ChatListActivity.class));
    }

    View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final String phoneNumber = (String) view.getTag();
            // No number shows a toast; otherwise ACTION_DIAL opens the dialer with the number
            // filled in and does not place the call itself.
            if (StringUtils.isEmpty(phoneNumber)) {
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6),
                        Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNumber)));
                if (fromMessage){
                    EventTracker.track(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "消息_新报价_采购报价_报价详情_打电话");
                }else{
                    EventTracker.track(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "买_我的采购列表_采购报价_报价详情_打电话");
                }
            }
        }
    };

    View.OnClickListener sellerProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the seller has loaded; otherwise opens the profile by uid with
            // request code 198.
            if (userBean != null){
                Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                intent.putExtra("extra_uid", userBean.mUid);
                startActivityForResult(intent, 198);
                if (fromMessage){
                    EventTracker.track(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "消息_新报价_采购报价_报价详情_卖家个人资料");
                }else{
                    EventTracker.track(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "买_我的采购列表_采购报价_报价详情_卖家个人资料");
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; no request code, 198 included, gets extra handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public  void onEventMainThread(final LoginStateEvent loginStateEvent) {
        // Any non-null login state event refreshes the unread-message badge.
        if (loginStateEvent != null){
        	updateMessageCount();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Both badges are re-read on every resume so changes made in other screens show up here.
        updateCartBadge();
        updateMessageCount();
    }

    public void updateMessageCount() {
        final int unreadCount = getMessageCentre().getUnreadCount();
        messageNumberPointer.setText(DialogListeners.badgeText(unreadCount));
        // The badge is hidden when the unread count is 0 or less.
        messageNumberPointer.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateCartBadge() {
        // Count comes from the order database, so it matches the cart screen opened by
        // shopCartListener.
        final int count = OrderDbHelper.getCartCount();
        shopCartCountView.setText(String.valueOf(count));
        shopCartCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

}
