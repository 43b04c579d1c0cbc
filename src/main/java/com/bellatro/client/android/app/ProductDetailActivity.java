/*
 * Shows one product's detail page and lets the viewer buy it, share it or manage it. onCreate
 * reads the product id, seller id and industry codes from the launching intent, sets up the views
 * with initViews and starts loadProductDetail. A successful response fills productInfo and the
 * productJson, productImages and productParams fields, then posts refreshRunnable to draw the
 * gallery, prices, attributes, seller card, button states and promotion rows. isOtherSeller,
 * recomputed from the owner id on every load, decides whether buyer controls (cart, buy, chat,
 * call) or owner controls (edit, red packet and bonus setup) appear. The page has two scroll views
 * inside a ScrollViewContainer: an upper summary page and a lower tabbed detail page whose tab
 * strip docks under the title bar.
 */
package com.bellatro.client.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.UserProfileActivity;
import com.quadavik.animation.PromotionHelper;
import com.quadavik.app.product.GridShopProductsActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.MyProductResultActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;
import com.quadavik.app.product.ddcar.CheckCarModelActivity;
import com.quadavik.app.share.ShareDataHelper;
import com.quadavik.event.ActivityTargetEvent;
import com.quadavik.event.FinishEvent;
import com.quadavik.event.ProductUpdateEvent;
import com.quadavik.event.ProxyEvent;
import com.quadavik.view.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserAdapterUtils;
import com.bellatro.client.android.adapterbean.ProductInfoBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.dialog.OrderHelper;
import com.bellatro.client.android.dialog.PromotionDialog;
import com.bellatro.client.android.dialog.QuickAddDialog;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.dialog.TipDialog;
import com.bellatro.client.android.entity.constant.FabricAndAutoPartsCode;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.CacheKeys;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.view.CustomScrollView;
import com.bellatro.client.android.view.OnScrollChangedListener;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.bellatro.client.android.widget.ScrollViewContainer;
import com.bellatro.client.android.widget.androidrichtexteditor.RichTextEditor;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.com.jiutong.order_lib.db.OrderDbHelper;
import main.com.jiutong.order_lib.event.CartRefreshEvent;

import me.grantland.widget.AutofitHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailActivity extends AbstractBaseActivity implements View.OnClickListener{

    /**
     * Hidden by initViews until updateTitleButtons runs after a successful load, and hidden again
     * when the product request fails, so the title buttons only appear once data exists.
     */
    @ViewInject(R.id.wrapper_layout)
    RelativeLayout wrapperLayout;
    /**
     * Title bar drawn over the top of the page. Its background alpha follows the scroll position
     * of scrollView1, and on Lollipop and later onCreate adds the status bar height to its top
     * padding.
     */
    @ViewInject(R.id.fm_title)
    private FrameLayout titleLayout;
    /**
     * Empty host under the title bar. The container's layout callback moves textTabContentLayout
     * into it when the tab strip scrolls up to the title bar, and back out again when it scrolls
     * down.
     */
    @ViewInject(R.id.fm_title_bottom_layout)
    private ViewGroup titleBottomLayout;
    /**
     * Made visible only while the tab strip sits docked inside titleBottomLayout.
     */
    @ViewInject(R.id.fm_title_bottom_cut_line)
    private View titleBottomCutLine;
    @ViewInject(R.id.iv_back)
    private ImageView backImage;
    /**
     * Shown only for other sellers' products, where it opens the chat list; its unread badge is
     * messageNumberPointer.
     */
    @ViewInject(R.id.iv_message)
    private ImageView messageImage;
    /**
     * Edit entry shown only to the product's owner. updateTitleButtons attaches editClickListener,
     * which opens the editor with the raw product JSON.
     */
    @ViewInject(R.id.text_edit)
    private TextView editText;
    /**
     * 用户信息布局
     */
    @ViewInject(R.id.user_info)
    private LinearLayout userInfoView;

    /**
     * Holds the single seller row built by UserAdapterUtils in loadSellerInfo; it is emptied when
     * no seller profile comes back.
     */
    @ViewInject(R.id.user_info_layout)
    private ViewGroup userInfoLayout;
    
    /**
     * 商品名称
     */
    @ViewInject(R.id.tx_product_name)
    private TextView productNameText;


    /**
     * 发货地
     */
    @ViewInject(R.id.text_sale_address)
    private TextView saleAddressText;

    /**
     * 邮费
     */
    @ViewInject(R.id.text_postage)
    private TextView postageText;

    /**
     * Rich text view for the description. onResume hides its keyboard and strips its focus each
     * time the page returns, so it only displays text.
     */
    @ViewInject(R.id.text_desc)
    private RichTextEditor descText;

    /**
     * Hidden by renderProduct when productParams has no carModelCode entries.
     */
    @ViewInject(R.id.car_model_layout)
    private LinearLayout carModelLayout;

    /**
     * Gets a click listener in renderProduct that opens the car model list with the codes
     * collected there; a tap with an empty list does nothing.
     */
    @ViewInject(R.id.text_check_model)
    private TextView checkModelText;
    
    /**
     * 商品属性布局
     */
    @ViewInject(R.id.ln_attribute)
    private LinearLayout attributeLayout;
    
    /**
     * 商品属性：里面还包含多个linearlayout
     */
    @ViewInject(R.id.group_attribute)
    private LinearLayout groupAttribute;
    
    /**
     * 给卖家发消息
     */
    @ViewInject(R.id.button_send_message)
    private LinearLayout sendMessageButton;

    /**
     * 拨打电话
     */
    @ViewInject(R.id.button_open_dial)
    private LinearLayout openDialButton;

    /**
     * Shows the cart item count read from the order database; updateShoppingCartCount hides it
     * when the count is zero.
     */
    @ViewInject(R.id.text_shop_car_number)
    private TextView shopCarNumberText;

    /**
     * 分享
     */
    @ViewInject(R.id.layout_other_product_share)
    private LinearLayout otherProductShareLayout;

    /**
     * 未读消息数目
     */
    @ViewInject(R.id.message_number_pointer)
    private TextView messageNumberPointer;
    
    /**
     * 底部按钮索引
     */
    @ViewInject(R.id.include_item_buy_sales_bottom_buttons)
    private View bottomButtonsView;

    /**
     * 添加购物车button
     */
    @ViewInject(R.id.button_add_car)
    private Button addCarButton;

    /**
     * Divider between the red packet row and the bonus row, hidden by renderRedPacketAndBonus when
     * only one of the two rows is left.
     */
    @ViewInject(R.id.app_cut_line_dark_margin_left_15)
    private View cutLine;

    /**
     * For the owner, renderRedPacketAndBonus turns this into a prompt to view results or to set a
     * red packet, depending on whether a red packet amount exists.
     */
    @ViewInject(R.id.text_click_red_packet)
    private TextView redPacketClickText;
    @ViewInject(R.id.text_click_bonus)
    private TextView bonusClickText;

    @ViewInject(R.id.ln_call_seller)
    private View callSellerLayout;
    
    /**
     * 代理商品button
     */
    @ViewInject(R.id.btn_my_want_proxy)
    private Button proxyButton;

    /**
     * 立即购买
     */
    @ViewInject(R.id.ln_immediately_buy)
    private Button immediatelyBuyButton;
    
    /**
     * 公司已认证
     */
    @ViewInject(R.id.include_item_company_authentication_desc)
    private View companyAuthDesc;
    
    @ViewInject(R.id.include_item_company_authentication_ico)
    private ImageView companyAuthIcon;
    
    /**
     * 拼团时间
     */
    @ViewInject(R.id.pingtuan_layout_text_hour)
    private TextView pingtuanHour;
    
    @ViewInject(R.id.pingtuan_layout_text_min)
    private TextView pingtuanMinute;
    
    @ViewInject(R.id.pingtuan_layout_text_seconds)
    private TextView pingtuanSecond;
    
    /**
     * Shows the tenths-of-a-second digit of the group-buy countdown, rewritten on every 100 ms
     * tick.
     */
    @ViewInject(R.id.pingtuan_layout_text_seconds_run)
    private TextView pingtuanSecondRun;
    
    // 是否拼团Bar
    @ViewInject(R.id.button_jointuan_bar)
    private Button jointuanBarButton;
    
    /**
     * 加入购物车、立即购买按钮
     */
    @ViewInject(R.id.include_product_bottom_bar)
    private View bottomBarView;
    
    /**
     * Red packet half of the buyer-side promotion cell; renderPrice hides it when the red packet
     * amount is zero.
     */
    @ViewInject(R.id.hongbao_layout)
    private View redPacketLayout;
    
    /**
     * Bonus half of the buyer-side promotion cell; renderPrice hides it when the bonus amount is
     * zero.
     */
    @ViewInject(R.id.xiaoshou_layout)
    private View bonusLayout;
    
    /**
     * Out-of-stock prompt for the owner. It is built and shown once, the first time
     * refreshRunnable finds zero stock; the null check keeps later refreshes from opening a second
     * dialog.
     */
    private QuickAddDialog proxyDialog;
    
    
    /**
     * First of three price tier columns; renderProduct shows as many columns as there are price
     * tiers, up to three.
     */
    @ViewInject(R.id.product_sale_volume_1)
    private LinearLayout saleVolumeLayout1;
    
    @ViewInject(R.id.product_sale_volume_2)
    private LinearLayout saleVolumeLayout2;
    
    @ViewInject(R.id.product_sale_volume_3)
    private LinearLayout saleVolumeLayout3;
    
    /**
     * Tab strip with the three tab labels. The layout callback in initViews moves it between its
     * original parent and titleBottomLayout.
     */
    @ViewInject(R.id.text_tab_content_layout)
    private ViewGroup textTabContentLayout;
    
    /**
     * Tab content pages. The layout callback gives them a top margin equal to how far the docked
     * strip overlaps scrollView2, so their content starts below the strip.
     */
    @ViewInject(R.id.tab_content_layout_1)
    private ViewGroup tabContentLayout1;
    
    @ViewInject(R.id.tab_content_layout_2)
    private ViewGroup tabContentLayout2;
    
    /**
     * Buy button inside bottomBarView; it shares clickBuyView with the other buy buttons.
     */
    @ViewInject(R.id.button_buy)
    private Button buyButton;
    /**
     * Tip line whose text renderProduct picks from the stock, price and review status.
     */
    @ViewInject(R.id.text_float_bottom_tips)
    private TextView floatBottomTips;
    
    /**
     * 购物车按钮
     */
    @ViewInject(R.id.button_shop_car)
    private View shopCarButton;
    /**
     * Root layout handed to PromotionHelper together with the flying image, the add button and the
     * cart button.
     */
    @ViewInject(R.id.relative_layout)
    private RelativeLayout rootLayout;
    /**
     * Integer part of the group-buy price, set by updatePingtuanPrice.
     */
    @ViewInject(R.id.pingtuan_layout_price_left)
    private TextView pingtuanPriceLeft;
    /**
     * Decimal part of the group-buy price including its leading dot, always with at least two
     * digits.
     */
    @ViewInject(R.id.pingtuan_layout_price_right)
    private TextView pingtuanPriceRight;
    

    /**
     * Compared with the favorites list class name in loadProductDetail; on a match, a product with
     * status 1 is still shown instead of closing the page.
     */
    private String sourceClassName;
    /**
     * URL of the first product image, used as the share thumbnail; each load resets it to empty
     * before reading the first image.
     */
    private String firstImageUrl;
    /**
     * Product id parsed from productInfo.id after a successful load and passed to every share
     * call.
     */
    private int shareProductId;

    /**
     * 分享按钮布局
     */
    @ViewInject(R.id.share_product_layout)
    private View shareProductLayout;

    /**
     * These six share targets and the three product_image ones below all route to onClick, which
     * picks the share method by view id.
     */
    @ViewInject(R.id.image_share_weixin_friend)
    private View shareWeixinFriend;
    @ViewInject(R.id.image_share_weixin_moments)
    private View shareWeixinMoments;
    @ViewInject(R.id.image_share_qq_friend)
    private View shareQqFriend;
    @ViewInject(R.id.image_share_qzone)
    private View shareQzone;
    @ViewInject(R.id.image_share_weibo)
    private View shareWeibo;
    @ViewInject(R.id.image_share_linkedin)
    private View shareLinkedin;

    /**
     * Second set of moments, Qzone and Weibo targets; onClick handles each in the same case as its
     * image_share counterpart.
     */
    @ViewInject(R.id.product_image_share_weibo)
    private View productShareWeibo;
    @ViewInject(R.id.product_image_share_qzone)
    private View productShareQzone;
    @ViewInject(R.id.product_image_share_weixin_moments)
    private View productShareWeixinMoments;

    /**
     * Block with the red packet and bonus rows. renderRedPacketAndBonus keeps it for the owner,
     * and for others only when the product is on sale, in stock and has at least one reward.
     */
    @ViewInject(R.id.ln_red_packet_and_bonus)
    private View redPacketAndBonusLayout;

    @ViewInject(R.id.ln_red_packet)
    private View redPacketRow;

    @ViewInject(R.id.text_red_packet)
    private TextView redPacketText;

    @ViewInject(R.id.ln_bonus)
    private View bonusRow;

    @ViewInject(R.id.text_bonus)
    private TextView bonusText;

    /**
     * Call and message bar, shown only once another seller's profile has loaded.
     */
    @ViewInject(R.id.layout_phone_and_message)
    LinearLayout phoneAndMessageLayout;

    /**
     * Inflates the detail content view, binds its injected fields to this activity and adds it to
     * basicContentLayout. Injection runs before the AutofitHelper calls so the price text views
     * from this layout are bound when AutofitHelper wraps them to shrink their text to fit.
     */
    private void initContentView() {
        View basicContentView = getLayoutInflater().inflate(R.layout.product_detial_content_view, null);
        ViewUtils.inject(this, basicContentView);
        basicContentLayout.addView(basicContentView);

        AutofitHelper.create(priceText1);
        AutofitHelper.create(priceText2);
        AutofitHelper.create(priceText3);
    }

    /**
     * Picks the title buttons for the current viewer: message icon with badge for another seller's
     * product, edit text for the owner. autoScrollDone also calls it on returning to the upper
     * page, restoring the buttons the lower page had hidden.
     */
    private void updateTitleButtons() {
        wrapperLayout.setVisibility(View.VISIBLE);
        // 如果是他人的商品
        if(isOtherSeller){
            editText.setVisibility(View.GONE);
            messageImage.setVisibility(View.VISIBLE);
            updateMessageCount();
        }else{
            editText.setVisibility(View.VISIBLE);
            editText.setOnClickListener(editClickListener);
            messageImage.setVisibility(View.GONE);
        }
    }

    /**
     * Labels the red packet and bonus rows and sets which promotion controls appear for owner or
     * buyer. A positive amount is shown with the currency sign and thousand separators through
     * NumberUtils; zero or less falls back to the plain string resource.
     */
    private void renderRedPacketAndBonus() {

        if (productInfo.redPacketAmount > 0) {
            redPacketText.setText("最高\u00a5" + NumberUtils.toThousandStringWithEndZero(productInfo.redPacketAmount));
        } else {
            redPacketText.setText(getString(R.string.text_red_packet));
        }

        if (productInfo.bonusAmount > 0) {
            bonusText.setText("\u00a5" + NumberUtils.toThousandStringWithEndZero(productInfo.bonusAmount));
        } else {
            bonusText.setText(getString(R.string.text_bonus));
        }

        // 如果是自己的商品
        if(!isOtherSeller){
            redPacketClickText.setTextColor(getResources().getColor(R.color.dark_gray));
            bonusClickText.setTextColor(getResources().getColor(R.color.dark_gray));

            if(productInfo.redPacketAmount > 0){
                redPacketClickText.setText("查看推广");
            }else{
                redPacketClickText.setText("点击设置");
            }

            if(productInfo.bonusAmount > 0){
                bonusClickText.setText("点击修改");
            }else{
                bonusClickText.setText("点击设置");
            }
            
            
            // renderPrice shows the group-buy bar for group-buy products; for the owner it is
            // hidden again here, so the owner gets no buy control on their own product.
            if(productInfo.isGroupBuy){
            	jointuanBarButton.setVisibility(View.GONE);
            }

            otherProductShareLayout.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            promotionLayout.setVisibility(View.GONE);
            shareProductLayout.setVisibility(View.VISIBLE);
            redPacketAndBonusLayout.setVisibility(View.VISIBLE);

        }else{
            // 可分享
            if(productInfo.status == 0 && productInfo.store > 0){

                // Neither reward set hides the block. Exactly one set hides the divider and the
                // missing row: for example red packet 0 and bonus 5 leaves the bonus row alone.
                // Both positive leaves everything visible.
                if((productInfo.redPacketAmount <= 0 && productInfo.bonusAmount <= 0) ){
                    redPacketAndBonusLayout.setVisibility(View.GONE);
                }else if(!(productInfo.redPacketAmount > 0 && productInfo.bonusAmount > 0)){
                    cutLine.setVisibility(View.GONE);
                    if(productInfo.redPacketAmount <= 0){
                        redPacketRow.setVisibility(View.GONE);
                    }else{
                        bonusRow.setVisibility(View.GONE);
                    }

                }
            }else{
                redPacketAndBonusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加入购物车动画
     */
    private void playAddToCartAnimation() {
        // Builds a 100 by 100 image view for the flying image that the add-to-cart animation moves
        // from the add button to the cart button.
        ImageView imageView = new ImageView(getMainActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

        // hasTempImage is set by the background download in renderImages. The cached file is
        // decoded at up to 720 by 720 and cropped to a centred 100 px square; a null result falls
        // back to defaultBitmap.
        if(hasTempImage){

            Bitmap bmp = BitmapUtils.centerSquareScaleBitmap(IOUtils.decodeBitmap(getAppService().getCacheDir().getAbsolutePath() + "/temp_product_image.jpg", 720, 720), 100);

            imageView.setImageBitmap(bmp == null ? defaultBitmap : bmp);
        }else{
            imageView.setImageBitmap(defaultBitmap);
        }

        // The helper is created only on the first call and reused afterwards. Its callback
        // refreshes the cart badge and shows the added-to-cart toast once the image reaches the
        // cart.
        if (promotionHelper == null){
            promotionHelper = new PromotionHelper(this, rootLayout, imageView, addCarButton, shopCarButton, 100, 100, 600);
            promotionHelper.setCallback(new PromotionHelper.PromotionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onAddedToCart() {
                    updateShoppingCartCount();
                    // 飞入购物车的动画显示结束
                    Toast.makeText(getMainActivity(), R.string.text_order_already_add_shopping_cart,
                            Toast.LENGTH_SHORT).show();
                }
            });
            
        }
        promotionHelper.start();
    }

    /**
     * Wires share, tab, reward and proxy clicks, the title fade and the docking layout callback.
     * onCreate calls it once before the product is loaded, so every listener here must cope with
     * productInfo still being null until a load finishes.
     */
    public void initViews() {

        // The cut line shows only while the tab strip is docked, so it starts hidden.
        titleBottomCutLine.setVisibility(View.INVISIBLE);
        
        // 底部按钮索引
        bottomButtonsView.setVisibility(View.GONE);

        shareWeixinFriend.setOnClickListener(this);
        shareWeixinMoments.setOnClickListener(this);
        shareQqFriend.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        shareLinkedin.setOnClickListener(this);

        productShareWeibo.setOnClickListener(this);
        productShareQzone.setOnClickListener(this);
        productShareWeixinMoments.setOnClickListener(this);

        // Kept hidden until updateTitleButtons runs after a successful load.
        wrapperLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(getActivityHelper().backClickListener);
        otherProductShareLayout.setOnClickListener(shareClickListener);

        redPacketRow.setOnClickListener(this);
        bonusRow.setOnClickListener(this);

        proxyButton.setOnClickListener(this);
        
        
        // The title background starts at minAlpha, 35 out of 255.
        titleLayout.setBackgroundResource(R.color.trend_name_color);
        titleLayout.getBackground().mutate().setAlpha(minAlpha);
        scrollView1.setOnScrollChangedListener(new OnScrollChangedListener() {

            // coverHeight matches the gallery's 750 by 630 aspect at full screen width; for
            // example a 1080 px wide screen gives 1080 * 630 / 750 = 907.2 px.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            float coverHeight = screenWidth * 630 / 750f;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Alpha grows with the scroll offset: t / coverHeight * 200 + minAlpha, capped at
                // 255. With coverHeight 907.2 and t 453.6 the result is 100 + 35 = 135; it reaches
                // the cap once t passes 1.1 times coverHeight.
                int alpha = (int) (new Float(t) / coverHeight * 200) + minAlpha;
                alpha = alpha < 255 ? alpha : 255;
                // When content moves back toward the top (t below oldt) and the computed alpha is
                // at or below minAlpha, alpha is held at minAlpha.
                alpha = (t - oldt) < 0 && alpha <= minAlpha ? minAlpha : alpha;

                // The colour background is set again before changing alpha, which also replaces
                // the white background that autoScrollDone puts on when the lower page is shown.
                titleLayout.setBackgroundResource(R.color.trend_name_color);
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
        });


        // Sets the cart badge once at start-up; onResume and the cart animation callback refresh
        // it later.
        updateShoppingCartCount();

        //单独处理底部固定限制区域
        scrollViewContainer.setOnLayoutCallback(new ScrollViewContainer.FixInterface() {

            // savedAlpha is the title alpha captured when the strip docks and restored when it
            // undocks; -1 means none was captured, which stays true below KitKat because the read
            // is skipped there.
            int savedAlpha = -1;
            ViewGroup parentView;


            /**
             * @param page 0 底部 1 头部
             */
            @Override
            public void autoScrollDone(int page) {
                // Page 0 is the lower detail page. The title turns opaque white and the edit,
                // message and badge views are hidden; bottomShown stops updateMessageCount from
                // showing the badge again while this page is up.
                if(page == 0){
                    bottomShown = true;
                    pullTipsText.setText(R.string.text_go_bottom_slide_to_see_product_detail);
                    pullTipsIcon.setVisibility(View.VISIBLE);

                    slideTop.setVisibility(View.VISIBLE);
                    titleLayout.setBackgroundColor(Color.WHITE);
                    titleLayout.getBackground().mutate().setAlpha(255);
                    editText.setVisibility(View.INVISIBLE);
                    messageImage.setVisibility(View.INVISIBLE);
                    messageNumberPointer.setVisibility(View.GONE);
                }else{
                	
                    // Back on the upper page: the pull tip text and icon switch back and
                    // updateTitleButtons restores the title buttons for the current viewer.
                    bottomShown = false;
                    pullTipsText.setText(R.string.text_go_top_slide_to_see_product_detail);
                    pullTipsIcon.setVisibility(View.GONE);

                    slideTop.setVisibility(View.GONE);
                    updateTitleButtons();
                }
            }

            @Override
            public boolean canPullDown() {
                // 第三个标签页显示时不能下拉
                return tabContentLayout3.getVisibility() != View.VISIBLE;
            }

            @Override
            public void onLayout() {
                // The original parent is captured once, before the strip is moved; after docking,
                // getParent() on the strip would return titleBottomLayout instead.
                if(parentView == null) parentView = ((ViewGroup) textTabContentLayout.getParent());

                int[] location = new int[2];

                parentView.getLocationOnScreen(location);

                int y1 = location[1];
                titleLayout.getLocationOnScreen(location);
                int y2 = (location[1] + titleLayout.getHeight());

                // For example, a title bar at screen y 0 that is 150 px high gives y2 = 150; a
                // parent top at 140 means the strip docks.
                if (y1 <= y2) {
                    // The child count check makes docking happen once; later passes, with the
                    // original parent already empty, skip this block.
                    if (parentView.getChildCount() > 0) {
                        parentView.removeAllViews();
                        titleBottomLayout.addView(textTabContentLayout);
                        titleBottomCutLine.setVisibility(View.VISIBLE);

                        titleLayout.setBackgroundResource(R.color.trend_name_color);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            // Drawable.getAlpha exists only from API 19, so on older versions
                            // savedAlpha stays -1 and the undock step leaves the alpha as it is.
                            savedAlpha = titleLayout.getBackground().mutate().getAlpha();
                        }
                        titleLayout.getBackground().mutate().setAlpha(255);

                        y2 = textTabContentLayout.getHeight();
                    }
                } else {
                    // Undocks only when titleBottomLayout actually holds the strip; the saved
                    // alpha is put back only when one was captured.
                    if(titleBottomLayout.getChildCount()>0) {
                        titleBottomLayout.removeAllViews();
                        titleBottomCutLine.setVisibility(View.INVISIBLE);
                        parentView.addView(textTabContentLayout);

                        if(savedAlpha >= 0){
                            titleLayout.setBackgroundResource(R.color.trend_name_color);

                            titleLayout.getBackground().mutate().setAlpha(savedAlpha);
                        }
                    }
                }

                scrollView2.getLocationOnScreen(location);

                // When y2 reaches scrollView2's screen top, each tab page gets a top margin of the
                // difference; for example y2 300 and a top of 200 give 100 px. Otherwise the
                // margins go back to 0.
                if (y2 >= location[1]) {
                    int topMargin = y2 - location[1];

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabContentLayout1.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout1.setLayoutParams(lp);

                    lp = (ViewGroup.MarginLayoutParams) tabContentLayout2.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout2.setLayoutParams(lp);

                    lp = (ViewGroup.MarginLayoutParams) tabContentLayout3.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout3.setLayoutParams(lp);
                } else {
                    int topMargin = 0;

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabContentLayout1.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout1.setLayoutParams(lp);

                    lp = (ViewGroup.MarginLayoutParams) tabContentLayout2.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout2.setLayoutParams(lp);

                    lp = (ViewGroup.MarginLayoutParams) tabContentLayout3.getLayoutParams();
                    lp.setMargins(0, topMargin, 0, 0);
                    tabContentLayout3.setLayoutParams(lp);
                }

                // The bottom of scrollView2 is set to the screen y of bottomLayout, so its visible
                // area ends where the bottom bar begins.
                bottomLayout.getLocationOnScreen(location);

                scrollView2.layout(scrollView2.getLeft(), scrollView2.getTop(), scrollView2.getRight(), location[1]);
            }
        });

        // The pull tip icon starts hidden; autoScrollDone shows it only while the lower page is
        // showing.
        pullTipsIcon.setVisibility(View.GONE);


        // Tab labels and the back-to-top control all route to onClick.
        tabText1.setOnClickListener(this);
        tabText2.setOnClickListener(this);
        tabText3.setOnClickListener(this);
        slideTop.setOnClickListener(this);
        slideTop.setVisibility(View.GONE);

    }

    /**
     * Asks the server to proxy this product. isManualProxy is true for the button tap, which adds
     * a success toast and error handling; it is false when a ProxyEvent triggers the call, in
     * which case errors stay silent. A failure message from the server is shown in both cases.
     */
    public void proxyProduct(final boolean isManualProxy) {
        getAppService().proxyProduct(productId, new ApiCallback() {

            @Override
            public void onFinish(Object object, ServiceCallback.RequestInfo info) throws Exception {
                onProxyResponse((ImResponse) object, info);
            }

            public void onProxyResponse(ImResponse imResponse, ServiceCallback.RequestInfo info) throws Exception {
                if (imResponse.isSuccess()) {
                    // 为成功才会刷新
                    mHandler.post(this);
                    if (isManualProxy) {
                        getActivityHelper().showToast(R.string.proxy_product_success);
                    }
                } else {
                    getActivityHelper().showMessage(imResponse.message);
                }
            }

            // 设置为已代理
            @Override
            public void run() {
                proxyButton.setText("已代理");
                proxyButton.setEnabled(false);
            }

            @Override
            public void onError(Exception e) {
            	if (isManualProxy) {
            		getActivityHelper().handleException(e);
            	}
            }
        });
    }


    /**
     * Fetches the product and decides between closing the page and drawing it. Nothing happens
     * while productId is 0 or less, as with the -1 default onCreate uses when the intent has no
     * id. ProductUpdateEvent calls it again to refresh.
     */
    void loadProductDetail() {
        if (productId > 0) {
            // The product's own industry code is used when present, otherwise the page's; for
            // example an empty productIndustryUnionCode sends industryUnionCode.
            String industryUnionCode2 = StringUtils.isEmpty(productIndustryUnionCode) ? industryUnionCode : productIndustryUnionCode;
            getAppService().getProductDetail(industryUnionCode2, productId, productUserId, new ApiCallback() {

                // Both runnables are kept on the callback and posted 250 ms after a successful
                // render is queued.
                final Runnable toastRunnable = new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ProductDetailActivity.this, R.string.tips_product_info_has_updated, Toast.LENGTH_SHORT).show();
                    }
                };

                // Shows a full-width popup, as tall as the app title, under the navigation bar
                // with the product-deleted notice.
                final Runnable popupRunnable = new Runnable() {

                    @Override
                    public void run() {
                        View popupContentView = getLayoutInflater().inflate(R.layout.item_integral_message_notify, null);
                        ((TextView) popupContentView.findViewById(R.id.text)).setText(R.string.tips_product_info_is_deleted);

                        PopupWindow windowPopup = new PopupWindow(popupContentView);
                        windowPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        windowPopup.setHeight(getResources().getDimensionPixelSize(R.dimen.app_title_height));
                        windowPopup.setAnimationStyle(R.style.popupWindowAnimation);
                        windowPopup.showAsDropDown(getNavigationBarHelper().navigationBar);
                    }
                };

                @Override
                public void onFinish(Object object, ServiceCallback.RequestInfo info) throws Exception {
                    onProductLoaded((JSONObject) object, info);
                }

                @Override
                public void onStart() {
                    // With silentLoad set, the request runs without the loading dialog.
                    if (!silentLoad) {
                        getActivityHelper().showLoadingDialog(R.string.text_loading_product_info);
                    }
                }

                public void onProductLoaded(JSONObject jsonResult, ServiceCallback.RequestInfo info) throws Exception {
                    // The raw JSON string is kept so editClickListener can hand it to the editor
                    // unchanged.
                    rawProductJson = jsonResult.toString();
                    productInfo = new ProductInfoBean(getMainActivity(), jsonResult);

                    // Ownership is recomputed from the server's owner id, replacing what onCreate
                    // derived from the intent; the current user's own id becomes -1, which makes
                    // isOtherSeller false.
                    productUserId = productInfo.ownerUid;
                    if(productUserId == getCurrentUser().uid){
                        productUserId = -1;
                    }

                    // 是否为他人的商品
                    isOtherSeller = productUserId != -1;

                    // These three values are parsed from strings held by the bean; an empty
                    // productJson later means the product no longer exists.
                    productJson = JSONUtils.newJSONObject(productInfo.productJsonString);
                    productImages = JSONUtils.newJSONArray(productInfo.imagesJsonString);
                    productParams = JSONUtils.newJSONObject(productInfo.paramsJsonString);

                    try {
                        firstImageUrl = "";
                        if (JSONUtils.isNotEmpty(productImages)) {
                            firstImageUrl = JSONUtils.getString(productImages.getJSONObject(0), "url", "");
                        }
                    } catch (JSONException e1) {
                        LogUtils.printStackTrace(e1);
                    }

                    // The loading dialog closes before any of the three outcomes below runs.
                    getActivityHelper().dismissLoadingDialog();

                    boolean isfromFavorited = false;
                    if (StringUtils.isNotEmpty(sourceClassName)) {
                        if (sourceClassName.equals(MyFavoritedProductListActivity.class.getName())) {
                            isfromFavorited = true;
                        }
                    }

                    // Three outcomes: an empty product closes the page with a removed notice;
                    // status 1 closes it with an invalid notice unless the viewer came from
                    // favorites; anything else is rendered.
                    if (JSONUtils.isEmpty(productJson)) {
                        mHandler.post(new ToastAndFinishRunnable(getString(R.string.text_product_may_be_removed)));
                    }else if(productInfo.status == 1 && !isfromFavorited){
                        mHandler.post(new ToastAndFinishRunnable(getString(R.string.tips_product_info_is_invalid)));
                    }
                    else {
                        mHandler.post(refreshRunnable);

                        // shareProductId is set only on the render path, so shares read it after a
                        // successful load.
                        shareProductId = Integer.valueOf(productInfo.id);

                        // The raw response is cached under a key built from the current user's uid
                        // and the product id.
                        getAppService().putCache(CacheKeys.productKey(getCurrentUser().uid, productId), info.rawData);

                        // extra_productCreateTime is a timestamp from the caller; a later
                        // modifyTime triggers the updated toast. For example 1000 and 2000 show
                        // it, while a missing extra gives 0 and no toast.
                        long productCreateTime = getIntent().getLongExtra("extra_productCreateTime", 0);
                        boolean isProductUpdated = productCreateTime > 0 && productInfo.modifyTime > productCreateTime;
                        if (isProductUpdated) {
                            mHandler.postDelayed(toastRunnable, 250);
                        }

                        // The deleted popup appears only for another seller's product opened from
                        // favorites whose status is 1 or -1.
                        if ((productInfo.status == 1 || productInfo.status == -1) && isOtherSeller && isfromFavorited) {
                            mHandler.postDelayed(popupRunnable, 250);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // On failure the error is handled and the title buttons are hidden again on
                    // the main thread.
                    getActivityHelper().handleException(e);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            wrapperLayout.setVisibility(View.GONE);
                        }
                    });
                }

                // Shows its message, then 250 ms later sets result code 6000, posts a
                // CartRefreshEvent and finishes the page.
                final class ToastAndFinishRunnable implements Runnable {

                    String message;

                    ToastAndFinishRunnable(String message) {
                        this.message = message;
                    }

                    @Override
                    public void run() {
                        Toast.makeText(getMainActivity(), this.message, Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setResult(6000);
                                EventBus.getDefault().post(new CartRefreshEvent());
                                finish();
                            }
                        }, 250);
                    }
                }
            }, getParentExtraSearchListResultBackStatisticsBean());
        }
    }
    
    
    /**
     * Purchase buttons are enabled only when the product and seller profile exist, status is 0,
     * stock is above zero and price is above zero. sellerProfile is assigned only in
     * loadSellerInfo's other-seller path, so the owner's buttons stay disabled. refreshRunnable
     * calls this before the seller loads and loadSellerInfo calls it again afterwards.
     */
    public void updateButtonStates(){
        if(productInfo != null){
            if(productInfo != null && this.sellerProfile != null && productInfo.status == 0 && productInfo.store > 0 && productInfo.price > 0){
                addCarButton.setEnabled(true);
                buyButton.setEnabled(true);
                immediatelyBuyButton.setEnabled(true);
            }else{
                addCarButton.setEnabled(false);
                buyButton.setEnabled(false);
                immediatelyBuyButton.setEnabled(false);
            }

            // proxyStatus 0 means not yet proxied; any other value shows the proxied label with
            // the button disabled.
            if(productInfo != null && productInfo.proxyStatus == 0){
                proxyButton.setEnabled(true);
                proxyButton.setText("我要代理");
            }else{
                proxyButton.setText("已代理");
                proxyButton.setEnabled(false);
            }

        }
    }

    /**
     * 加入购物车
     * @param view
     */
    @OnClick(R.id.button_add_car)
    public void clickAddToShopingCarView(View view){
    	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_AddShoppingCartClick_V180", "浏览商品_商品详情_点击加入购物车");
        // The same conditions as updateButtonStates, checked again at tap time; on failure a
        // closed-content toast is shown and nothing opens.
        if(productInfo == null || this.sellerProfile == null || productInfo.status != 0 || productInfo.store < 1 || productInfo.price <= 0){
            getActivityHelper().showToast(R.string.already_close_content);
            return;
        }

        // The order helper is created on first use and reused by later taps; its cart changes
        // reach orderCallback, which plays the fly-to-cart animation.
        if(orderHelper == null){
            orderHelper = new OrderHelper(this, false, productInfo, this.sellerProfile, 2, orderCallback).setProduct(productInfo);
        }
        orderHelper.show();

    }

    /**
     * 立即购买
     * @param view
     */
    @OnClick({R.id.button_buy,R.id.ln_immediately_buy,R.id.button_jointuan_bar})
    public void clickBuyView(View view){
    	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_BuyClick_V180", "浏览商品_商品详情_点击立即购买");
        // Same purchase conditions as the cart button; on failure only the closed-content toast
        // appears.
        if(productInfo == null || this.sellerProfile == null || productInfo.status != 0 || productInfo.store < 1 || productInfo.price <= 0){
            getActivityHelper().showToast(R.string.already_close_content);
            return;
        }

        // Created on first use with mode value 1, then reused by later taps.
        if(orderHelper == null){
            orderHelper = new OrderHelper(this, false, productInfo, this.sellerProfile, 1, orderCallback).setProduct(productInfo);
        }
        orderHelper.show();
    }

    /**
     * 消息中心
     * @param view
     */
    @OnClick(R.id.iv_message)
    public void clickMessageCentreView(View view){
    	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_MessageCenterClick_V180", "浏览商品_商品详情_点击右上角消息中心");
        startActivity(new Intent(this, ChatListActivity.class));
    }
    
    /**
     * 服务条款
     * @param view
     */
    @OnClick(R.id.text_float_service_tips)
    public void clickServiceTipsView(View view){
    	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_ServiceInformationClick_V180", "浏览商品_商品详情_点击服务条款");
        getActivityHelper().showServiceTerms();
    }
    
    /**
     * 购物车
     * @param view
     */
    @OnClick(R.id.button_shop_car)
    public void clickShoppingCarView(View view){
    	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_ShoppingCartClick_V180", "浏览商品_商品详情_点击下方购物车");
        getActivityHelper().openShoppingCart();
    }

    /**
     * Buyer-side promotion cell; renderPrice shows it for normal products with a reward, and
     * renderRedPacketAndBonus hides it for the owner.
     */
    @ViewInject(R.id.product_detail_tuiguang_layout_cell)
    private LinearLayout promotionLayout;

    @ViewInject(R.id.sale_count)
    private TextView saleCountText;

    @ViewInject(R.id.product_promotion_promotion)
    private TextView promotionText;

    /**
     * Floating promotion tip that renderPrice shows for 5000 ms, once per application flag.
     */
    @ViewInject(R.id.inbox_bg_goodsdetail)
    private LinearLayout promotionTipLayout;

    @ViewInject(R.id.float_tip_hongbao_txt)
    private TextView redPacketTipText;

    @ViewInject(R.id.float_tip_jiangjing_txt)
    private TextView bonusTipText;

    /**
     * 加载卖家信息
     */
    public void loadSellerInfo() {
        // For another seller's product, requests the owner's profile and on the main thread builds
        // the seller card and wires chat and call. For the owner it hides both sections.
        // refreshRunnable and every onResume after a load call it.
        if (productInfo != null) {
            if (isOtherSeller) {
                ApiCallback callback = new ApiCallback() {

                    @Override
                    public void onFinish(Object object, ServiceCallback.RequestInfo info) throws Exception {
                        onSellerLoaded((JSONObject) object, info);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onStart() {
                    }

                    public void onSellerLoaded(JSONObject jsonResult, ServiceCallback.RequestInfo info) throws Exception {
                        // A missing Result or Profile falls back to an empty object, which leaves
                        // sellerProfile null and hides the card and the call and message bar.
                        JSONObject resultJson = JSONUtils.getJSONObject(jsonResult, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        JSONObject profile = JSONUtils.getJSONObject(resultJson, "Profile", JSONUtils.EMPTY_JSONOBJECT);
                        UserAdapterBean userBean = JSONUtils.isNotEmpty(profile) ? new UserAdapterBean(ProductDetailActivity.this, profile, false) : null;
                        sellerProfile = userBean;
                        if (sellerProfile != null) {
                            // 是否是公司已经认证的
                            sellerProfile.mIsCompanyAuth = !resultJson.isNull("machAuth");
                        }
                        
                        // View changes run on the main thread through mHandler, since the callback
                        // may run elsewhere.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (sellerProfile == null) {
                                    userInfoLayout.removeAllViews();
                                    userInfoView.setVisibility(View.GONE);
                                    phoneAndMessageLayout.setVisibility(View.GONE);
                                } else {
                                    phoneAndMessageLayout.setVisibility(View.VISIBLE);
                                    userInfoView.setVisibility(View.VISIBLE);
                                    userInfoView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(getMainActivity(), UserProfileActivity.class);
                                            i.putExtra("extra_uid", sellerProfile.mUid);
                                            startActivity(i);
                                        }
                                    });

                                    // UserAdapterUtils builds one item_user row bound to the
                                    // seller, with its user, chat, action and option listeners
                                    // taken from the activity helpers.
                                    UserAdapterUtils utils = new UserAdapterUtils(ProductDetailActivity.this, null);
                                    UserAdapterUtils.UserViewHolder holder = utils.new UserViewHolder();
                                    utils.userClickListener = getActivityHelper().userClickListener;
                                    utils.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
                                    utils.actionClickListener = getActivityHelper().userActionClickListener;
                                    utils.optionClickListener = getActivityHelper().userOptionClickListener;

                                    View userView = utils.createItemView(getLayoutInflater(), holder, R.layout.item_user);
                                    holder.bind(sellerProfile);
                                    userInfoLayout.removeAllViews();
                                    userInfoLayout.addView(userView);

                                    phoneAndMessageLayout.setVisibility(View.VISIBLE);
                                    
                                    sendMessageButton.setTag(R.id.tag_user_uid, sellerProfile.mUid);
                                    sendMessageButton.setTag(R.id.tag_uname, sellerProfile.mChineseName);

                                    callSellerLayout.setTag(R.id.tag_user_uid, sellerProfile.mUid);
                                    callSellerLayout.setTag(R.id.tag_uname, sellerProfile.mChineseName);

                                    // jMsgContent describes the product; its string is attached as
                                    // tag_json_1 to the send button, the call-seller layout and
                                    // the seller row's chat view. A JSON error is printed and the
                                    // partly filled object is still used.
                                    JSONObject jMsgContent = new JSONObject();
                                    try {
                                        jMsgContent.put("productId", productId);
                                        jMsgContent.put("productUserId", productUserId);
                                        jMsgContent.put("productName", productInfo.name);
                                        jMsgContent.put("productPrice", productInfo.price);
                                        jMsgContent.put("salesArea","");

                                        // The image URL is added only when the product has at
                                        // least one image.
                                        if(productImages!=null && productImages.length()>0){
                                            jMsgContent.put("productImageUrl",productImages.optJSONObject(0).optString("url"));
                                        }
                                        
                                        jMsgContent.put("productIUCode", productIndustryUnionCode);
                                        jMsgContent.put("supportUnit", productInfo.supportUnit);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    sendMessageButton.setTag(R.id.tag_json_1, jMsgContent.toString());

                                    sendMessageButton.setOnClickListener(messageClickListener);

                                    callSellerLayout.setTag(R.id.tag_json_1, jMsgContent.toString());
                                    callSellerLayout.setOnClickListener(messageClickListener);

                                    // 用于附加商品信息
                                    holder.chat.setTag(R.id.tag_json_1, jMsgContent.toString());

                                    // The plain tag holds the phone number that phoneClickListener
                                    // reads; tag_data holds the seller uid.
                                    openDialButton.setTag(sellerProfile.mPhone);
                                    openDialButton.setTag(R.id.tag_data, sellerProfile.mUid);
                                    openDialButton.setOnClickListener(phoneClickListener);
                                    
                                    // Re-evaluated now that sellerProfile is set, which can enable
                                    // the purchase buttons.
                                    updateButtonStates();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }
                };

                getAppService().getUserProfile(productInfo.ownerUid, callback);
            } else {
                userInfoView.setVisibility(View.GONE);
                phoneAndMessageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A viewer who is a WeiShang user with member 0 may only message sellers whose industry code
     * is WeiShang; any other seller gets a tip dialog and no chat. Everyone else is handed to the
     * chat helper's listener, which reads the tags set in loadSellerInfo.
     */
    private final View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_MessageClick_V180", "浏览商品_商品详情_点击左下角消息");
            if (getCurrentUser().isWeiShangUser() && getCurrentUser().member == 0 && sellerProfile != null) {
                if (!UserIndustryConstant.isWeiShang(sellerProfile.mPersonIUCode)) {
                    new TipDialog(getActivityHelper(), ProductDetailActivity.this).setMessage(R.string.text_tips_member_weishang_is_ask_other_industry_price).show();
                    return;
                }
            }

            getJMessageChatActivityHelper().chatClickListener.onClick(view);
        }

    };

    /**
     * Shows the unread count badge for other sellers' products and hides it for the owner. While
     * the lower page is shown (bottomShown) the badge is left alone, because autoScrollDone hid
     * it.
     */
    public final void updateMessageCount() {
        int messageCount = getMessageCentre().getUnreadMessageCount();
        if (messageNumberPointer != null && !bottomShown) {
            if (!isOtherSeller) {
                messageNumberPointer.setVisibility(View.GONE);
            } else {
                messageNumberPointer.setText(DialogListeners.formatBadgeCount(messageCount));
                messageNumberPointer.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the cart count from OrderDbHelper; the text view shows it when above zero and is
     * hidden at zero.
     */
    public void updateShoppingCartCount() {
        int counts = OrderDbHelper.getShoppingCartCount();
        if(shopCarNumberText != null){
            shopCarNumberText.setText(String.valueOf(counts));
            shopCarNumberText.setVisibility(counts > 0 ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * The tapped image carries its JSON in tag_bean. All non-empty URLs from productImages are
     * collected and the viewer opens at the tapped URL; a tap whose URL is empty opens nothing.
     * Any exception or error in this path is dropped and no viewer opens.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag(R.id.tag_bean) != null) {
                    String imageUrlString = JSONUtils.getString((JSONObject) v.getTag(R.id.tag_bean), "url", null);

                    ArrayList<String> imageUrlArray = new ArrayList<String>();
                    if (JSONUtils.isNotEmpty(productImages)) {
                        for (int index = 0, len = productImages.length(); index < len; index++) {
                            String url = JSONUtils.getString(productImages.getJSONObject(index), "url", null);
                            if (StringUtils.isNotEmpty(url)) {
                                imageUrlArray.add(url);
                            }
                        }
                    }

                    if (StringUtils.isNotEmpty(imageUrlString)) {
                        Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                        intent.putExtra("extra_imageUrl", imageUrlString);
                        intent.putExtra("extra_imageUrlArray", imageUrlArray);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    };

    @ViewInject(R.id.common_product_price_layout)
    private LinearLayout commonPriceLayout;
    
    @ViewInject(R.id.pingtuan_layout)
    private View pingtuanLayout;

    @ViewInject(R.id.text_price_1)
    public TextView priceText1;

    @ViewInject(R.id.text_price_2)
    public TextView priceText2;

    @ViewInject(R.id.text_price_3)
    public TextView priceText3;

    @ViewInject(R.id.text_sale_volume_1)
    public TextView saleVolumeText1;

    @ViewInject(R.id.text_sale_volume_1_temp)
    public TextView saleVolumeTempText;

    @ViewInject(R.id.text_sale_volume_2)
    public TextView saleVolumeText2;

    @ViewInject(R.id.text_sale_volume_3)
    public TextView saleVolumeText3;

    @ViewInject(R.id.text_tab_1)
    public TextView tabText1;

    @ViewInject(R.id.text_tab_2)
    public TextView tabText2;

    @ViewInject(R.id.text_tab_3)
    public TextView tabText3;

    /**
     * For each of the three tabs, the selected one gets a 2 dp bottom margin and the same top
     * padding (about 6 px at density 3), blue text and a visible page; the others get 0, dark text
     * and a hidden page. The strip is then laid out again.
     */
    private final void selectTab(View view){
        ViewGroup.MarginLayoutParams lp = null;

        lp = (ViewGroup.MarginLayoutParams) tabText1.getLayoutParams();
        lp.bottomMargin = 0;

        if(view == tabText1){
            lp.bottomMargin = DisplayUtil.dip2px(2, getResources().getDisplayMetrics().density);
            tabContentLayout1.setVisibility(View.VISIBLE);
            tabText1.setTextColor(getResources().getColor(R.color.light_blue_color));
        }else{
            tabContentLayout1.setVisibility(View.GONE);
            tabText1.setTextColor(getResources().getColor(R.color.text_dark_color));
        }
        tabText1.setLayoutParams(lp);
        tabText1.setPadding(0, lp.bottomMargin, 0, 0);

        lp = (ViewGroup.MarginLayoutParams) tabText2.getLayoutParams();
        lp.bottomMargin = 0;
        if(view == tabText2){
            lp.bottomMargin = DisplayUtil.dip2px(2, getResources().getDisplayMetrics().density);
            tabContentLayout2.setVisibility(View.VISIBLE);
            tabText2.setTextColor(getResources().getColor(R.color.light_blue_color));
        }else{
            tabContentLayout2.setVisibility(View.GONE);
            tabText2.setTextColor(getResources().getColor(R.color.text_dark_color));
        }
        tabText2.setLayoutParams(lp);
        tabText2.setPadding(0, lp.bottomMargin, 0, 0);

        lp = (ViewGroup.MarginLayoutParams) tabText3.getLayoutParams();
        lp.bottomMargin = 0;
        if(view == tabText3){
            lp.bottomMargin = DisplayUtil.dip2px(2, getResources().getDisplayMetrics().density);
            tabContentLayout3.setVisibility(View.VISIBLE);
            tabText3.setTextColor(getResources().getColor(R.color.light_blue_color));
        }else{
            tabContentLayout3.setVisibility(View.GONE);
            tabText3.setTextColor(getResources().getColor(R.color.text_dark_color));
        }
        tabText3.setLayoutParams(lp);
        tabText3.setPadding(0, lp.bottomMargin, 0, 0);

        textTabContentLayout.requestLayout();

    }

    @ViewInject(R.id.tab_content_layout_3)
    private ViewGroup tabContentLayout3;

    /**
     * The activity embedded in the third tab, looked up after it starts; gridRecyclerView is its
     * list, scrolled back to the first item on later taps of that tab.
     */
    private GridShopProductsActivity gridShopActivity;
    private RecyclerViewWithHeaderAndFooter gridRecyclerView;

    @ViewInject(R.id.basic_content_layout)
    private ViewGroup basicContentLayout;

    
    @ViewInject(R.id.gallery)
    private ViewGroup galleryLayout;

    @ViewInject(R.id.scrollView1)
    private CustomScrollView scrollView1;

    @ViewInject(R.id.scrollView2)
    private ScrollView scrollView2;

    @ViewInject(R.id.scroll_view_container)
    private ScrollViewContainer scrollViewContainer;

    @ViewInject(R.id.bottom_layout)
    private ViewGroup bottomLayout;

    @ViewInject(R.id.text_pull_tips)
    private TextView pullTipsText;

    @ViewInject(R.id.text_pull_tips_icon)
    private ImageView pullTipsIcon;

    @ViewInject(R.id.slide_top)
    private View slideTop;

    /**
     * Dispatches clicks by view id for the back-to-top control, tabs, share targets, proxy button
     * and reward rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_top:
                // Both scroll views go to their tops and the container returns to the upper page.
                scrollView2.fullScroll(ScrollView.FOCUS_UP);
                scrollView1.fullScroll(ScrollView.FOCUS_UP);
                scrollViewContainer.autoScrollToTop();
                break;
            case R.id.text_tab_1:
                selectTab(tabText1);
                break;
            case R.id.text_tab_2:
                selectTab(tabText2);
                break;
            case R.id.text_tab_3:
                selectTab(tabText3);
                // The first visit sizes the third page and starts GridShopProductsActivity inside
                // it. Height is screen height minus bottom bar, strip and title bottom: 1920 - 150
                // - 120 - (0 + 200) = 1450 px. The uid comes from the loaded seller profile,
                // otherwise productUserId.
                if (tabContentLayout3.getChildCount() == 0) {

                    ViewGroup.LayoutParams lp = tabContentLayout3.getLayoutParams();
                    lp.width = getResources().getDisplayMetrics().widthPixels;

                    int[] location = new int[2];
                    titleLayout.getLocationOnScreen(location);
                    int h1 = getResources().getDisplayMetrics().heightPixels - bottomLayout.getHeight() - textTabContentLayout.getHeight();
                    int h2 = titleLayout.getHeight();
                    int h3 = location[1] + h2;
                    lp.height = h1 - h3;

                    tabContentLayout3.setLayoutParams(lp);

                    Intent intent = new Intent(this, GridShopProductsActivity.class);
                    intent.putExtra("extra_longUid", sellerProfile != null ? sellerProfile.mUid : productUserId);
                    startActivityInContainer(intent, tabContentLayout3);
                }else{
                    // Later visits only scroll the embedded list back to its first item.
                    if(gridRecyclerView != null){
                        gridRecyclerView.scrollToItem(0);
                    }
                }

                // The embedded activity is found in the LocalActivityManager by its class name,
                // and its RecyclerView is kept for the scroll above.
                if(gridRecyclerView == null){
                    Intent mIntent = new Intent(this, GridShopProductsActivity.class);
                    String classname = mIntent.getComponent().getClassName();
                    gridShopActivity = (GridShopProductsActivity) getLocalActivityManager().getActivity(classname);
                    gridRecyclerView = (RecyclerViewWithHeaderAndFooter) gridShopActivity.findViewById(R.id.recyclerview);
                }


                break;
            
            // Each share passes the product name, summary, shareProductId, first image URL and
            // productUserId; the QQ friend and Qzone calls also pass shareListener for result
            // toasts.
            case R.id.image_share_weixin_friend:
                getThirdPartShareTools().shareToWeixinFriend("product", productInfo.name, productInfo.summary,
                		shareProductId, firstImageUrl, productUserId);
                break;
            case R.id.product_image_share_weixin_moments:
            case R.id.image_share_weixin_moments:
                getThirdPartShareTools().shareToWeixinMoments("product", productInfo.name, productInfo.summary,
                		shareProductId, firstImageUrl, productUserId);

                break;
            case R.id.image_share_qq_friend:
                getThirdPartShareTools().shareToQQFriend("product", productInfo.name, productInfo.summary,
                		shareProductId, firstImageUrl, productUserId, shareListener);
                break;
            case R.id.product_image_share_qzone:
            case R.id.image_share_qzone:
                getThirdPartShareTools().shareToQzone("product", productInfo.name, productInfo.summary,
                		shareProductId, firstImageUrl, productUserId, shareListener);

                break;
            case R.id.product_image_share_weibo:
            case R.id.image_share_weibo:
                getThirdPartShareTools().shareToWeibo("product", productInfo.name,
                		shareProductId, null, firstImageUrl, productUserId, null);

                break;
            case R.id.image_share_linkedin:
                getThirdPartShareTools().shareToLinkedIn("product", productInfo.name,
                		shareProductId, firstImageUrl, productUserId, null);
                break;

            case R.id.btn_my_want_proxy:
                // A button tap is a manual proxy, which shows the success toast and reports
                // errors.
                proxyProduct(true);
                break;
            // For the owner, an existing red packet opens the results page and none opens the
            // settings page; other viewers get the promotion dialog.
            case R.id.ln_red_packet:
                if(!isOtherSeller){
                    if(productInfo.redPacketAmount > 0){
                        Intent intent = new Intent(getMainActivity(), MyProductResultActivity.class);
                        intent.putExtra("extra_product_id", productInfo.id);
                        startActivity(intent);
                    }else{
                        openRedPacketAndBonusSetting();
                    }
                }else{
                    showPromotionDialog();
                }
                break;
            // For the owner the bonus row always opens the settings page; other viewers get the
            // promotion dialog.
            case R.id.ln_bonus:
                if (!isOtherSeller) {
                    openRedPacketAndBonusSetting();
                } else {
                    showPromotionDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status flag is set before the layout is installed; the title padding
        // added after super.onCreate keeps the title clear of the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.setContentView(R.layout.product_detail_v2);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar height is looked up by its system dimen name; when the resource is
            // missing, -1 is added to the padding.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = -1;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // 为状态栏留出顶部空间
            titleLayout.setPadding(titleLayout.getPaddingLeft(), statusBarHeight + titleLayout.getPaddingTop(),
                    titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
        }

        // The content view must be inflated and injected before initViews touches its fields.
        initContentView();

        // productUserId comes from extra_friendUid with default -1; the current user's own uid
        // also becomes -1, which marks the page as the owner's. The server's owner id replaces it
        // after loading.
        productUserId = -1;
        productUserId = getIntent().getLongExtra("extra_friendUid", productUserId);

        if(productUserId == getCurrentUser().uid){
            productUserId = -1;
        }

        // 是否为他人的商品
        isOtherSeller = productUserId != -1;

        // A missing extra_productId leaves -1, which keeps loadProductDetail from making any
        // request.
        productId = -1;
        productId = getIntent().getIntExtra("extra_productId", productId);

        industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
        productIndustryUnionCode = getIntent().getStringExtra("extra_product_industryUnionCode");
        // Missing industry codes become empty strings, so the emptiness check in loadProductDetail
        // and the JSON put in loadSellerInfo both see a string.
        if (industryUnionCode == null) {
            industryUnionCode = "";
        }
        if (productIndustryUnionCode == null) {
            productIndustryUnionCode = "";
        }
        
        // The default bitmap is decoded once and cropped to a centred 100 px square for the
        // add-to-cart animation.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cpp_bg2);
        defaultBitmap = BitmapUtils.centerSquareScaleBitmap(defaultBitmap, 100);
        // Views are wired before the load starts, because the load callbacks touch them.
        initViews();

        // 默认刷新数据
        loadProductDetail();
    }

    @Override
    protected void onDestroy() {
        // Clears everything queued on timerHandler, which stops the group-buy countdown when the
        // page goes away.
        super.onDestroy();
        timerHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 加载时不显示进度
     */
    private boolean silentLoad = false;
    /**
     * Product body parsed from the response; an empty object makes loadProductDetail close the
     * page.
     */
    public JSONObject productJson = null;
    /**
     * Starts as an empty array so renderImages and imageClickListener can iterate before any load.
     */
    public JSONArray productImages = JSONUtils.EMPTY_JSONARRAY;
    /**
     * Product parameters; renderProduct reads display rows and car model codes from it.
     */
    public JSONObject productParams = null;
    public String industryUnionCode = "";
    public String productIndustryUnionCode = "";
    ProductInfoBean productInfo;
    ImageGalleryViewPagerLayout imageGallery = null;
    public int productId;
    /**
     * Owner uid, or -1 when the current user owns the product; set from the intent and replaced by
     * the server's owner id after loading.
     */
    public long productUserId;
    private boolean isOtherSeller = false;
    UserAdapterBean sellerProfile;
    /**
     * Milliseconds left in the group buy, set in renderPrice and lowered by the countdown tick.
     */
    long remainingMillis;

    @Override
    protected void onResume() {

        super.onResume();

        // Badges are refreshed on each return, since chats or cart changes may have happened on
        // other pages.
        updateMessageCount();
        updateShoppingCartCount();

        // Keeps the description from taking focus or showing a keyboard when the page comes back.
        descText.hideKeyBoard();
        descText.setFocusable(false);
        descText.setFocusableInTouchMode(false);
        descText.clearFocus();

        // The seller card is reloaded only once a product has loaded; for the owner this only
        // hides the seller sections.
        if (productInfo != null) {
            loadSellerInfo();
        }
    }
    
    
    /**
     * Dedicated to the countdown, so onDestroy and updateCountdown can clear everything queued on
     * it without touching mHandler.
     */
    private Handler timerHandler = new Handler();

    /**
     * Response text kept as received, handed to the editor by editClickListener.
     */
    private String rawProductJson = "";

    /**
     * Reloads the product when the event bus delivers an update that asks for a refresh.
     */
    public void onEventMainThread(ProductUpdateEvent productUpdateEvent) {

        if (productUpdateEvent != null && productUpdateEvent.needRefresh) {
            loadProductDetail();
        }
    }

    /**
     * Any FinishEvent closes this page.
     */
    public void onEventMainThread(FinishEvent finishEvent){
        finish();
    }
    
    /**
     * A ProxyEvent proxies the product without toasts or error reports.
     */
    public void onEventMainThread(ProxyEvent proxyEvent){
    	if(proxyEvent != null){
    		proxyProduct(false);
    	}
    }

    /**
     * Written from the background thread in renderImages with the cache write result, and read by
     * playAddToCartAnimation.
     */
    public boolean hasTempImage = false;

    /**
     * Fallback image for the add-to-cart animation, prepared in onCreate.
     */
    Bitmap defaultBitmap;

    /**
     * 拼团倒计时的十分之一秒计数
     */
    int tenthsOfSecond = 10;

    /**
     * Created on the first cart or buy tap and reused afterwards.
     */
    private OrderHelper orderHelper;
    /**
     * Created on the first add-to-cart animation and reused afterwards.
     */
    private PromotionHelper promotionHelper;
    
    
    /**
     * An ActivityTargetEvent aimed at this class triggers the shareToLinkedIn call with the
     * current product data.
     */
    public void onEventMainThread(ActivityTargetEvent event) {
        if (event != null && event.targetClass != null
                && event.targetClass == getClass()) {
            getThirdPartShareTools().shareToLinkedIn("product", productInfo.name,
            		shareProductId, firstImageUrl, productUserId, null);
        }
    }
	
    /**
     * Any login state change refreshes the unread badge.
     */
    public void onEventMainThread(LoginStateEvent event) {
        if (event != null) {
            updateMessageCount();
        }
    }

    /**
     * Result listener for the QQ friend and Qzone shares: success and error each show a toast,
     * cancel does nothing.
     */
    public final IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            getActivityHelper().showToast(R.string.text_share_successfully);
        }

        @Override
        public void onError(UiError uiError) {
            getActivityHelper().showToast(R.string.text_share_failure);
        }
    };

    /**
     * The share dialog is built on the first tap with the product data at that moment and reused
     * by later taps.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        ShareDialog shareDialog;

        @Override
        public void onClick(View v) {
            if (shareDialog == null) {
            	ShareDataHelper sDataHelper = new ShareDataHelper(ProductDetailActivity.this, getMainActivity());
        		sDataHelper.setShareData("product", productInfo.name, productInfo.summary, shareProductId,
        				productUserId, firstImageUrl);
        		
                shareDialog = new ShareDialog(getMainActivity(), sDataHelper);
            }
            shareDialog.show();
        }
    };

    /**
     * Opens the editor with the raw response and the product id; before a product has loaded it
     * does nothing.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (productInfo != null) {
                Intent intent = new Intent();
                intent.setClass(getMainActivity(), ProductEditActivityV2.class);
                intent.putExtra("extra_product_json", rawProductJson);
                intent.putExtra("extra_productId", Integer.valueOf(productInfo.id));
                startActivity(intent);
            }
        }
    };

    /**
     * An empty phone tag shows a toast; otherwise a dial intent with a tel: URI opens the dialer
     * filled with the number.
     */
    View.OnClickListener phoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	EventTracker.onEvent(getMainActivity(), "ProductList_ProductDetail_PhoneClick_V180", "浏览商品_商品详情_点击左下角电话");
            String mobileNumber = (String) v.getTag();

            if(StringUtils.isEmpty(mobileNumber)){
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
            }else{
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber)));
            }
        }
    };
    /**
     * Lowest title background alpha out of 255, used at the top of the upper page.
     */
    private int minAlpha = 35;
    /**
     * True while the lower detail page is shown; updateMessageCount leaves the badge alone then.
     */
    private boolean bottomShown = false;

    /**
     * Opens the reward settings with the product's image, name, stock, price, unit, state and
     * bonus values; extra_need_setting_red_packet is true when no red packet amount exists yet.
     * Before a product has loaded it does nothing.
     */
    private void openRedPacketAndBonusSetting() {
        if (productInfo != null) {
            Intent intent = new Intent(this, ProductSettingRedPacketAndBonusActivity.class);
            intent.putExtra("extra_product_image", productInfo.imageUrl);
            intent.putExtra("extra_product_name", productInfo.name);
            intent.putExtra("extra_product_store", productInfo.store);
            intent.putExtra("extra_product_price", productInfo.price);
            intent.putExtra("extra_product_unit", productInfo.unit);
            intent.putExtra("extra_product_id", productId);
            intent.putExtra("extra_product_state", productInfo.state);
            intent.putExtra("extra_product_current_bonus", productInfo.currentBonus);
            intent.putExtra("extra_product_last_modify_bonus", productInfo.lastModifyBonus);
            intent.putExtra("extra_need_setting_red_packet", productInfo.redPacketAmount <= 0);
            intent.putExtra("extra_product_owner_uid", productInfo.ownerUid);
            intent.putExtra("extra_product_desc", productInfo.summary);
            startActivity(intent);
        }
    }

    /**
     * Opens the promotion dialog for other viewers with the share data, the thousand-formatted red
     * packet amount and whether each reward exists.
     */
    private void showPromotionDialog() {
        ShareDataHelper sDataHelper = new ShareDataHelper(this, getMainActivity());
        sDataHelper.setShareData("product", productInfo.name, productInfo.summary, shareProductId,
                productUserId, firstImageUrl);
        PromotionDialog promotionDialog = new PromotionDialog(getMainActivity(), sDataHelper, NumberUtils.toThousandString(productInfo.redPacketAmount),
                productInfo.redPacketAmount > 0, productInfo.bonusAmount > 0);
        promotionDialog.show();
    }
    
    

    /**
     * Posted after each successful load; run() calls the render helpers in a set order, and
     * countdownRunnable drives the group-buy timer.
     */
    final Runnable refreshRunnable = new Runnable() {

        private Runnable countdownRunnable = new Runnable() {

            @Override
            public void run() {
                // This runs every 100 ms, so tenthsOfSecond counts tenths of a second from 10 down to 0.
                // Each time it reaches 0 it goes back to 10, one full second (1000) is taken off
                // remainingMillis, and the hour, minute and second fields are redrawn.
                tenthsOfSecond -- ;
                // Under one second left, the tenths digit shows 0 instead of the running count.
                if(remainingMillis<1000){
                    pingtuanSecondRun.setText("0");
                }else{
                    pingtuanSecondRun.setText(""+tenthsOfSecond);
                }

                if(tenthsOfSecond == 0){
                    tenthsOfSecond = 10;
                    remainingMillis -= 1000;
                    updateCountdown(remainingMillis);
                    // Rescheduling stops once one second or less remains; updateCountdown has
                    // already shown zeros and cleared the timer. For example 3500 ms drops to
                    // 2500, 1500 and then 500, where the tick stops.
                    if(remainingMillis <= 1000){
                        return;
                    }
                }

                timerHandler.postDelayed(this, 100);
            }
        };

        // Draws the price tiers, company badge, status tip, name, description, delivery and
        // postage text, attribute rows and car model entry. It runs on every refresh and shows the
        // first tab page by default.
        void renderProduct() {
            tabContentLayout1.setVisibility(View.VISIBLE);
            tabContentLayout2.setVisibility(View.GONE);
            tabContentLayout3.setVisibility(View.GONE);
            
            // Columns beyond the tier count turn INVISIBLE, keeping their space; with one tier,
            // columns 2 and 3 become GONE so column 1 sits to the left. With no tiers all three
            // are invisible.
            int len = productInfo.priceTiers.size();
            saleVolumeLayout1.setVisibility(len >= 1 ? View.VISIBLE : View.INVISIBLE);
            saleVolumeLayout2.setVisibility(len >= 2 ? View.VISIBLE : View.INVISIBLE);
            saleVolumeLayout3.setVisibility(len >= 3 ? View.VISIBLE : View.INVISIBLE);
            
            if(len == 1){
                // 向左靠拢
                saleVolumeLayout2.setVisibility(View.GONE);
                saleVolumeLayout3.setVisibility(View.GONE);
            }

            // Fills up to three columns in list order and ignores tiers past the third; a price of
            // 10000 or more passes true as the last argument of toCommonPriceStyle.
            int volumeIdx = 1;
            for(ProductInfoBean.PriceTier priceTier : productInfo.priceTiers){
                if(volumeIdx == 1){
                    priceText1.setText(NumberUtils.toCommonPriceStyle(priceTier.price, "", productInfo.unit,
                            !(priceTier.price < 10000)));
                    saleVolumeText1.setText(priceTier.minQuantity + productInfo.unit + "起售");
                    saleVolumeTempText.setText(priceTier.minQuantity + productInfo.unit + "起");
                }else if(volumeIdx == 2){
                    priceText2.setText(NumberUtils.toCommonPriceStyle(priceTier.price, "", productInfo.unit,
                            !(priceTier.price < 10000)));
                    saleVolumeText2.setText(priceTier.minQuantity + productInfo.unit + "起");
                }else if(volumeIdx == 3){
                    priceText3.setText(NumberUtils.toCommonPriceStyle(priceTier.price, "", productInfo.unit,
                            !(priceTier.price < 10000)));
                    saleVolumeText3.setText(priceTier.minQuantity + productInfo.unit + "起");
                }
                volumeIdx ++ ;
            }

            // A single tier lays its column out horizontally; two or more tiers stack vertically.
            if(len == 1){
                saleVolumeLayout1.setOrientation(LinearLayout.HORIZONTAL);
            }else{
                saleVolumeLayout1.setOrientation(LinearLayout.VERTICAL);
            }

            if(productInfo.isCompanyAuth){
                companyAuthDesc.setVisibility(View.VISIBLE);
                companyAuthIcon.setVisibility(View.VISIBLE);
            }else{
                companyAuthDesc.setVisibility(View.GONE);
                companyAuthIcon.setVisibility(View.GONE);
            }

            // The tip starts hidden and later checks overwrite earlier ones: no stock, then no
            // price for other viewers, then status -2, then status -1 for the owner. For example
            // zero stock with status -2 ends with the status text.
            floatBottomTips.setVisibility(View.GONE);

            if(productInfo != null){

                if (productInfo.store <= 0) {
                    floatBottomTips.setVisibility(View.VISIBLE);
                    floatBottomTips.setText(isOtherSeller ? R.string.tips_text_product_no_store_please_contact_saler : R.string.tips_text_product_please_add_store);
                }

                if (productInfo.price <= 0 && isOtherSeller) {
                    floatBottomTips.setVisibility(View.VISIBLE);
                    floatBottomTips.setText(R.string.tips_text_product_temp_can_not_buy);
                }

                if (productInfo.status == -2) {
                    floatBottomTips.setVisibility(View.VISIBLE);
                    floatBottomTips.setText(isOtherSeller ? R.string.tips_product_info_is_invalid : R.string.tips_text_product_is_checking);
                } else if (productInfo.status == -1) {
                    if (!isOtherSeller) {
                        floatBottomTips.setVisibility(View.VISIBLE);
                        floatBottomTips.setText(R.string.tips_text_product_is_check_failure);
                    }
                }
            }

            productNameText.setText(productInfo.name);
            
            // An empty description shows the placeholder text instead.
            descText.buildTextAndHtmlImgFlag(StringUtils.isNotEmpty(productInfo.description) ? productInfo.description : "暂无描述");
            descText.setIntercept(true);

            saleAddressText.setText("发货地：" + productInfo.deliveryAddress);
            // An empty delivery address leaves the line INVISIBLE, so it keeps its space.
            saleAddressText.setVisibility(StringUtils.isNotEmpty(productInfo.deliveryAddress) ? View.VISIBLE : View.INVISIBLE);

            // Postage of zero or less shows the free-shipping text; otherwise the amount goes
            // between the currency sign and the unit.
            postageText.setText(new StringBuilder().append("邮费：")
                    .append(productInfo.postage <= 0 ? "包邮" : "￥" + productInfo.postage + "元").toString());
            
            // Cleared first because renderProduct runs on every refresh and would otherwise add
            // duplicate rows.
            groupAttribute.removeAllViews();

            // Brand, origin, delivery address and packing each add one labelled row only when the
            // value is non-empty.
            if (StringUtils.isNotEmpty(productInfo.brand)) {
                LinearLayout items = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel = (TextView) items.findViewById(R.id.text);
                TextView textInfo = (TextView) items.findViewById(R.id.info);

                textLabel.setText("品牌");

                textInfo.setText(productInfo.brand);

                groupAttribute.addView(items);
            }

            if (StringUtils.isNotEmpty(productInfo.origin)) {
                LinearLayout items = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel = (TextView) items.findViewById(R.id.text);
                TextView textInfo = (TextView) items.findViewById(R.id.info);

                textLabel.setText("产地");

                textInfo.setText(productInfo.origin);

                groupAttribute.addView(items);
            }

            if (StringUtils.isNotEmpty(productInfo.deliveryAddress)) {
                LinearLayout items = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel = (TextView) items.findViewById(R.id.text);
                TextView textInfo = (TextView) items.findViewById(R.id.info);

                textLabel.setText("发货地");

                textInfo.setText(productInfo.deliveryAddress);

                groupAttribute.addView(items);
            }

            if (StringUtils.isNotEmpty(productInfo.packing)) {
                LinearLayout items = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel = (TextView) items.findViewById(R.id.text);
                TextView textInfo = (TextView) items.findViewById(R.id.info);

                textLabel.setText("包装");

                textInfo.setText(productInfo.packing);

                groupAttribute.addView(items);
            }

            // Fabric products add rows for the category names joined with the list separator and
            // for the product name, plus process and composition when present.
            if (ProductIndustryConstantNew.isFabricIndustry(productInfo.industryCode)) {
                LinearLayout items = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel = (TextView) items.findViewById(R.id.text);
                TextView textInfo = (TextView) items.findViewById(R.id.info);

                textLabel.setText("品类");

                textInfo.setText(ProductIndustryConstantNew.getCodesName(productInfo.industryCode, "、"));

                groupAttribute.addView(items);

                LinearLayout items_name = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                TextView textLabel_name = (TextView) items_name.findViewById(R.id.text);
                TextView textInfo_name = (TextView) items_name.findViewById(R.id.info);

                textLabel_name.setText("品名");

                textInfo_name.setText(productInfo.name);

                groupAttribute.addView(items_name);
                if (StringUtils.isNotEmpty(productInfo.process)) {
                    LinearLayout items_process = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                    TextView textLabel_process = (TextView) items_process.findViewById(R.id.text);
                    TextView textInfo_process = (TextView) items_process.findViewById(R.id.info);

                    textLabel_process.setText("工艺");

                    textInfo_process.setText(productInfo.process);

                    groupAttribute.addView(items_process);
                }
                if (StringUtils.isNotEmpty(productInfo.composition)) {
                    LinearLayout items_timbre = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                    TextView textLabel_timbre = (TextView) items_timbre.findViewById(R.id.text);
                    TextView textInfo_timbre = (TextView) items_timbre.findViewById(R.id.info);

                    textLabel_timbre.setText("成分");

                    textInfo_timbre.setText(productInfo.composition);

                    groupAttribute.addView(items_timbre);
                }

            }

            // The first code of the comma-separated industry code picks a parameter-name table.
            // When found, every parameter key outside the excluded list that has a display name
            // becomes a row, and fabricWidth gets a cm suffix; keys without a name are skipped.
            FabricAndAutoPartsCode code = ProductFabricAndAutoPartsConstant
                    .getFabricAndAutoPartsCode(productInfo.industryCode.split(",")[0]);
            if (code != null) {
                Iterator nameIterator = productParams.keys();
                List<String> nameList = new ArrayList<String>();
                while (nameIterator.hasNext()) {
                    nameList.add(nameIterator.next().toString());
                }
                for (String string : nameList) {
                    if (code != null) {
                        if (string.equals("productName")
                                || string.equals("brandCode")
                                || string.equals("productStore")
                                || string.equals("productPrice")
                                || string.equals("productUnit")
                                || string.equals("productDescription")
                                || string.equals("carModelAry")
                                || string.equals("carModelCode")) {

                        } else {
                            LinearLayout items_car = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                            TextView textLabel_car = (TextView) items_car.findViewById(R.id.text);
                            TextView textInfo_car = (TextView) items_car.findViewById(R.id.info);

                            String key = code.getParamName(string);
                            if (!StringUtils.isEmpty(key)) {
                                String value = JSONUtils.getString(productParams, string, null);
                                if(string.equals("fabricWidth")){
                                    value += " cm";
                                }

                                textLabel_car.setText(key);
                                textInfo_car.setText(value);

                                groupAttribute.addView(items_car);
                            }
                        }
                    }

                }
            }

            // 转换自定义属性列表
            if(productInfo.attributes != null && !productInfo.attributes.isEmpty()){

                // Custom attributes are appended in list order after the fixed and parameter rows.
                for(ProductInfoBean.ProductAttribute productAttribute : productInfo.attributes){

                    LinearLayout items_car = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute_forshow, null);

                    TextView textLabel_car = (TextView) items_car.findViewById(R.id.text);
                    TextView textInfo_car = (TextView) items_car.findViewById(R.id.info);


                    textLabel_car.setText(productAttribute.name);
                    textInfo_car.setText(productAttribute.value);

                    groupAttribute.addView(items_car);
                }
            }

            // With no rows at all, the whole attribute section is hidden.
            if(groupAttribute.getChildCount() == 0){
                attributeLayout.setVisibility(View.GONE);
            }

            // Car model codes come from the carModelCode array in the params; an element that
            // fails to read is printed and skipped.
            JSONArray jsonCarModelArray = JSONUtils.getJSONArray(productParams, "carModelCode", JSONUtils.EMPTY_JSONARRAY);
            final ArrayList<String> carModelCodes = new ArrayList<String>();
            for (int i = 0; i < jsonCarModelArray.length(); i++){
                try {

                    carModelCodes.add(jsonCarModelArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (carModelCodes.isEmpty()){
                carModelLayout.setVisibility(View.GONE);
            }

            // The listener keeps the list built in this render, so a tap opens the codes from the
            // latest refresh.
            checkModelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (carModelCodes.size() != 0){
                        Intent intent = new Intent();
                        intent.setClass(getMainActivity(), CheckCarModelActivity.class);
                        intent.putStringArrayListExtra("extra_list", carModelCodes);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * 更新拼团倒计时
         * @param time
         */
        void updateCountdown(long time){
            // One second or less shows 00:00:00 and clears all timer callbacks. Otherwise whole
            // seconds are split into hours, minutes and seconds, each padded to two digits:
            // 3725000 ms gives 3725 s, so 01, 02, 05. Hours are not wrapped, so 100 hours shows
            // 100.
            if(time <= 1000){
                pingtuanHour.setText("00");
                pingtuanMinute.setText("00");
                pingtuanSecond.setText("00");
                timerHandler.removeCallbacksAndMessages(null);
            }else{

                long delta = time/1000;
                long hour = delta/3600;
                long minute = (delta - hour*3600)/60;
                long second = delta - hour*3600 - minute*60;

                String hourStr = hour < 10 ? "0"+hour : ""+hour;
                String minuteStr = minute < 10 ? "0"+minute : ""+minute;
                String secondStr = second < 10 ? "0"+second : ""+second;

                pingtuanHour.setText(hourStr);
                pingtuanMinute.setText(minuteStr);
                pingtuanSecond.setText(secondStr);
            }

        }

        /**
         * 更新拼团价格：当只有一位小数的时候，如16.9，自动补0
         */
        void updatePingtuanPrice(Double price){
            // The Double's string form is split at the dot; a one-digit fraction gets a trailing
            // zero, so 16.0 shows 16 and .00, while 16.95 keeps .95.
            String[] parts = (""+price).split("\\.");
            String intPart = parts[0];
            String floatPart = parts[1];

            if(floatPart.length() == 1){
                floatPart = "."+floatPart+"0";
            }else{
                floatPart = "."+floatPart;
            }

            pingtuanPriceRight.setText(floatPart);
            pingtuanPriceLeft.setText(intPart);

        }

        // Group-buy products get the group price, sold count and countdown with the group-buy bar;
        // other products get the normal price row, the bottom bar and the promotion cell when a
        // reward exists.
        void renderPrice(){
            if(productInfo.isGroupBuy){
                saleCountText.setText("已售" + productInfo.groupBuyInfo.getSoldCount() + productInfo.unit);
                pingtuanLayout.setVisibility(View.VISIBLE);
                promotionLayout.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);

                updatePingtuanPrice(productInfo.price);

                // remainingMillis holds the milliseconds left in the group buy, counted from the
                // server's time rather than the device clock. It is drawn once right away, and the
                // 100 ms tick then starts counting it down.
                remainingMillis = productInfo.groupBuyInfo.getEndTime() - productInfo.groupBuyInfo.getServerTime();
                // The pending tick is removed before restarting, so repeated refreshes never run
                // two countdowns at once.
                timerHandler.removeCallbacks(countdownRunnable);
                updateCountdown(remainingMillis);
                // The tick starts only when more than one second remains; otherwise
                // updateCountdown has already shown zeros.
                if(remainingMillis > 1000){
                    timerHandler.postDelayed(countdownRunnable, 100);
                }

                bottomBarView.setVisibility(View.GONE);
                jointuanBarButton.setVisibility(View.VISIBLE);
            }else{
                saleVolumeText1.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.VISIBLE);

                pingtuanLayout.setVisibility(View.GONE);
                promotionLayout.setVisibility(View.VISIBLE);
                // renderProduct runs after this in refreshRunnable, so a product with price tiers
                // ends with priceText1 showing the first tier's price.
                priceText1.setText(NumberUtils.toCommonPriceStyle(productInfo.price, "", productInfo.unit, true));

                bottomBarView.setVisibility(View.VISIBLE);
                jointuanBarButton.setVisibility(View.GONE);

                // With neither reward, the whole promotion cell, its text and the floating tip are
                // hidden.
                if(productInfo.bonusAmount == 0 && productInfo.redPacketAmount == 0){
                    // 需要隐藏转发、红包
                    promotionLayout.setVisibility(View.GONE);
                    promotionText.setVisibility(View.GONE);
                    promotionTipLayout.setVisibility(View.GONE);
                }else{
                    // 推广提示只显示一次
                    RMTApplication app = (RMTApplication) getApplication();
                    // Flag 0 means the tip has not appeared yet in this application; after showing
                    // it for 5000 ms the flag becomes -1 so later pages skip it.
                    if (app.getPromotionTipFlag() == 0) {
                        DialogListeners.showForDuration(promotionTipLayout, 5000);
                        app.setPromotionTipFlag(-1);
                    }

                    if(productInfo.bonusAmount == 0){
                        bonusLayout.setVisibility(View.GONE);
                    }
                    if(productInfo.redPacketAmount == 0){
                        redPacketLayout.setVisibility(View.GONE);
                    }

                    // The promotion text opens the promotion dialog only while status is 0 and
                    // stock is above zero; otherwise it shows a message that an invalid product
                    // cannot be promoted.
                    promotionText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (productInfo != null) {
                                if (productInfo.status == 0 && productInfo.store > 0) {
                                    ShareDataHelper shareDataHelper = new ShareDataHelper(ProductDetailActivity.this, getMainActivity());
                                    shareDataHelper.setPromotionData("product", productInfo.name, productInfo.description,
                                            productInfo.id, productInfo.ownerUid, productInfo.imageUrl);
                                    PromotionDialog promotionDialog = new PromotionDialog(ProductDetailActivity.this, shareDataHelper, NumberUtils.toThousandString(productInfo.redPacketAmount),
                                            productInfo.redPacketAmount > 0, productInfo.bonusAmount > 0);
                                    promotionDialog.show();
                                } else {
                                    getActivityHelper().showMessage(getResources().getString(R.string.text_invalid_product_can_not_be_promote_share));
                                }
                            }
                        }
                    });

                    // 可赚取推广奖金，为空的时候不显示
                    if(productInfo.bonusAmount == 0){
                        bonusTipText.setVisibility(View.GONE);
                    }else{
                        bonusTipText.setVisibility(View.VISIBLE);
                        bonusTipText.setText("可赚取推广奖金最高"+productInfo.bonusAmount+"元");
                    }

                    if(productInfo.redPacketAmount == 0){
                        redPacketTipText.setVisibility(View.GONE);
                    }else{
                        redPacketTipText.setVisibility(View.VISIBLE);
                        redPacketTipText.setText("可赚取推广红包最高"+productInfo.redPacketAmount+"元");
                    }

                    // The headline shows the larger reward, with ties going to the red packet; for
                    // example bonus 5 and red packet 8 give the red packet amount 8.
                    if(productInfo.bonusAmount > productInfo.redPacketAmount){
                        promotionText.setVisibility(View.VISIBLE);
                        promotionText.setText("推广可赚" + productInfo.bonusAmount + "元");
                    }else{
                        promotionText.setText("推广可赚" + productInfo.redPacketAmount + "元");
                    }
                }
            }
        }

        // Collects the trimmed image URLs, fills or creates the gallery, and downloads the first
        // image in the background for the add-to-cart animation.
        void renderImages() {
            final List<String> imageArray = new ArrayList<String>();
            for (int index = 0; index < productImages.length(); index++) {
                JSONObject imageItem = null;

                // An entry that fails to parse is printed and the URL lookup runs with a null
                // object.
                try {
                    imageItem = productImages.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = JSONUtils.getString(imageItem, "url", "").trim();
                imageArray.add(url);
            }
            // An empty list gets one empty entry, so the gallery always receives at least one
            // item.
            if(imageArray.isEmpty()){
                imageArray.add("");
            }

            // An existing gallery is reused; otherwise one is created once at the 750 by 630
            // aspect with imageClickListener attached.
            if(galleryLayout.getChildCount() > 0){
                imageGallery = (ImageGalleryViewPagerLayout) galleryLayout.getChildAt(0);
            }else{
                imageGallery = new ImageGalleryViewPagerLayout(getMainActivity()).init(ProductDetailActivity.this, 750, 630);
                galleryLayout.addView(imageGallery);
                imageGallery.setOnImageClickListener(imageClickListener);
            }

            imageGallery.setImageUrls(imageArray);

            // Because of the padding above, the list is never empty here, so the background
            // download always runs; hasTempImage records whether the cache write succeeded.
            if (!imageArray.isEmpty()) {
                getAppService().runOnBackstageThread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = IOUtils.getByteArrayData(imageArray.get(0));
                        hasTempImage = getAppService().putCache("temp_product_image.jpg", data);
                    }
                });
            }
        }

        @Override
        public void run() {
            // An owner id of -1 or 0 skips all rendering. Otherwise the helpers run in order:
            // renderPrice before renderProduct so tier prices take over priceText1, and
            // renderRedPacketAndBonus after both so its owner visibilities take effect.
            if (productInfo.ownerUid == -1 || productInfo.ownerUid == 0) {
                // 错误忽略
            } else {
                updateTitleButtons();

                renderImages();

                renderPrice();

                renderProduct();

                loadSellerInfo();

                updateButtonStates();

                renderRedPacketAndBonus();

                updateMessageCount();

                // For the owner, a product with zero stock gets the quick-add prompt once per
                // page; its positive button opens the editor through editClickListener.
                if (!isOtherSeller) {
                    if (productInfo == null || productInfo.store > 0) {
                        // 商品有库存：不需要显示弹框
                    } else {
                        if (proxyDialog == null) {
                            proxyDialog = new QuickAddDialog(getActivityHelper(), ProductDetailActivity.this);
                            proxyDialog.setMessage(R.string.text_tips_proudct_is_no_store_quick_add_number_to_up);
                            proxyDialog.setPositiveButton(R.string.text_edit_product, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editClickListener.onClick(editText);
                                }
                            });
                            proxyDialog.setCancelable(false);
                            proxyDialog.setCanceledOnTouchOutside(false);
                            proxyDialog.show();

                        }
                    }
                }

                // Each render ends with the first tab selected.
                selectTab(tabText1);
            }
        }
    };

    /**
     * Called by the order helper when the cart changes; the animation refreshes the cart badge
     * once the image arrives.
     */
    private final OrderHelper.OrderCallback orderCallback = new OrderHelper.OrderCallback() {

        @Override
        public void onCartChanged() {
            playAddToCartAnimation();

        }
    };
}
