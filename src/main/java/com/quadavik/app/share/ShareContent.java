/*
 * Holds what a share dialog passes on and sends it through the ThirdPartShareTools of the activity
 * it was built with. All four six-argument setters fill the same product fields, and the
 * five-argument form also sets link. In share, link decides between a link share and a
 * per-platform product share. Fields start as empty strings, so share can run before any setter.
 */
package com.quadavik.app.share;

import android.app.Activity;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ThirdPartShareTools;

/** What a share or promotion dialog shares: a product (type, title, text, id, owner, image) or a link. */
public class ShareContent {

    public final Activity activity, mainActivity;
    /**
     * Only the five-argument setter writes link, and no setter clears it, so once set every later
     * share is a link share, even after a product setter runs.
     */
    public String type = "", title = "", text = "", imageUrl = "", link = "";
    public int id;
    public long uid;

    public ShareContent(Activity activity, Activity mainActivity) {
        this.activity = activity;
        this.mainActivity = mainActivity;
    }

    public void setShareContent(String type, String title, String text, int id, long uid, String imageUrl) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.id = id;
        this.uid = uid;
        this.imageUrl = imageUrl;
    }

    public void setShareData(String type, String title, String text, int id, long uid, String imageUrl) {
        setShareContent(type, title, text, id, uid, imageUrl);
    }

    public void setPromotionData(String type, String title, String text, int id, long uid, String imageUrl) {
        setShareContent(type, title, text, id, uid, imageUrl);
    }

    public void setProductShareContent(String type, String title, String text, int id, long uid, String imageUrl) {
        setShareContent(type, title, text, id, uid, imageUrl);
    }

    public void setShareContent(String type, String title, String text, String pic, String link) {
        // A link share carries id 0 and uid 0, and pic is stored as imageUrl.
        setShareContent(type, title, text, 0, 0, pic);
        this.link = link;
    }

    /** Shares to a target: 0 WeChat friend, 1 Moments, 2 QQ friend, 3 Qzone, 4 Weibo. */
    public void share(int target) {
        // The cast needs activity to be an AbstractBaseActivity; any other Activity throws
        // ClassCastException here.
        ThirdPartShareTools t = ((AbstractBaseActivity) activity).getThirdPartShareTools();
        if (StringUtils.isNotEmpty(link)) t.shareLink(target, title, text, link, imageUrl);
        else if (target == 0) t.shareToWeixinFriend(type, title, text, id, imageUrl, uid);
        else if (target == 1) t.shareToWeixinMoments(type, title, text, id, imageUrl, uid);
        else if (target == 2) t.shareToQQFriend(type, title, text, id, imageUrl, uid, null);
        else if (target == 3) t.shareToQzone(type, title, text, id, imageUrl, uid, null);
        else t.shareToWeibo(type, title, id, text, imageUrl, uid, null);
    }
}
