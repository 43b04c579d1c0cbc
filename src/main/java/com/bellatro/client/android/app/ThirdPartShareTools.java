/*
 * Turns an item type, id and user id into a share link and hands it, with a title and summary, to
 * one of several channels. WeChat goes through the SDK request built in sendWeChat, QQ and Qzone
 * go through qqParams and the activity's Tencent instance, and email goes through a mailto intent.
 * Weibo and LinkedIn go through the plain-text system chooser in sendText. shareLink takes a ready
 * link instead and picks the channel by a number. prepareSinaWeiboShare stands apart: it decodes a
 * picture kept for getShareBitmap and may ask for a Weibo sign-in before running its callback.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ServiceManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shares a product or a group topic to the social apps. Every share points at the item's web page
 * on the server (type, id and sharing user in the query).
 */
public class ThirdPartShareTools {

    private final AbstractBaseActivity activity;
    /**
     * Set by prepareSinaWeiboShare and read back only through getShareBitmap; null until then.
     */
    private Bitmap shareBitmap;

    public ThirdPartShareTools(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: type "product", id 12 and uid 34 give baseUrl +
     * "/h5/share.jsp?type=product&id=12&uid=34"; the values are inserted unencoded.
     */
    public static String getShareUrl(String type, long id, long uid) {
        return ServiceManager.baseUrl + "/h5/share.jsp?type=" + type + "&id=" + id + "&uid=" + uid;
    }

    public boolean isWeiXinAvailable() {
        // Asks the WeChat API object held by the WeiXin instance whether the WeChat app is
        // installed.
        return WeiXin.getInstance(activity).iwxapi.isWXAppInstalled();
    }

    public boolean isWeChatAvailable() {
        return isWeiXinAvailable();
    }

    /** Without a LinkedIn token the login screen opens instead. */
    public boolean isLinkedInAvailable() {
        // A non-empty access token counts as available; otherwise the login screen is started,
        // with this screen's class name as an extra, and false is returned, so this check has a
        // side effect.
        if (StringUtils.isNotEmpty(LinkedInConnect.getInstance().mAccessToken)) {
            return true;
        }
        activity.startActivity(new Intent().setClassName(activity, "com.quadavik.LinkedInLoginActivity")
                .putExtra("extra_stringClassNameForStart", activity.getClass().getName()));
        return false;
    }

    private void sendWeChat(String title, String summary, String url, boolean friend) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = summary;
        msg.mediaObject = page;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // friend selects scene 0, otherwise scene 1; shareToWeixinFriend passes true and
        // shareToWeixinMoments passes false.
        req.scene = friend ? 0 : 1;
        WeiXin.getInstance(activity).iwxapi.sendReq(req);
    }

    public void shareToWeixinFriend(String type, String title, String summary, int id, String imageUrl, long uid) {
        sendWeChat(title, summary, getShareUrl(type, id, uid), true);
    }

    public void shareToWeixinMoments(String type, String title, String summary, int id, String imageUrl, long uid) {
        sendWeChat(title, summary, getShareUrl(type, id, uid), false);
    }

    public void shareToWeChat(String type, String groupName, String content, String postUserName, long groupId,
            long topicId, int iconRes, long postUid, boolean friend) {
        // The title is the group name, the description reads "postUserName: content", and the link
        // uses the topic id with the poster's uid.
        sendWeChat(groupName, postUserName + ": " + content, getShareUrl(type, topicId, postUid), friend);
    }

    private Bundle qqParams(String title, String summary, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        // An empty or null image URL leaves the key out rather than sending an empty value.
        if (StringUtils.isNotEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        return params;
    }

    public void shareToQQFriend(String type, String title, String summary, int id, String imageUrl, long uid, IUiListener listener) {
        activity.getTencent().shareToQQ(activity, qqParams(title, summary, getShareUrl(type, id, uid), imageUrl), listener);
    }

    public void shareToQzone(String type, String title, String summary, int id, String imageUrl, long uid, IUiListener listener) {
        Bundle params = qqParams(title, summary, getShareUrl(type, id, uid), imageUrl);
        params.putInt("cflag", 1); // QQ's flag for opening the Qzone share
        activity.getTencent().shareToQQ(activity, params, listener);
    }

    public void shareToQQ(String type, String groupName, String content, String postUserName, long postUid, IUiListener listener) {
        // Topic shares to QQ carry id 0 in the link and send no image.
        activity.getTencent().shareToQQ(activity, qqParams(groupName, postUserName + ": " + content,
                getShareUrl(type, 0, postUid), null), listener);
    }

    /** Apps without an SDK here get the text through the system share sheet. */
    private void sendText(String subject, String text) {
        // The chooser offers any app that accepts plain text and is titled with the subject.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void shareToWeibo(String type, String title, int id, String summary, String imageUrl, long uid, Object listener) {
        sendText(title, title + " " + getShareUrl(type, id, uid));
    }

    /** Shares a page's own link to a target of ShareContent.share. */
    public void shareLink(int target, String title, String summary, String link, String imageUrl) {
        // Targets 0 and 1 go to sendWeChat with friend true and false, 2 and 3 go to QQ with no
        // listener, and any other number falls back to the text chooser. Example: target 3 builds
        // the QQ bundle, adds cflag 1 and sends it.
        if (target == 0 || target == 1) {
            sendWeChat(title, summary, link, target == 0);
        } else if (target == 2 || target == 3) {
            Bundle params = qqParams(title, summary, link, imageUrl);
            if (target == 3) params.putInt("cflag", 1);
            activity.getTencent().shareToQQ(activity, params, null);
        } else {
            sendText(title, title + " " + link);
        }
    }

    public void shareToLinkedIn(String type, String title, int id, String imageUrl, long uid, Object listener) {
        sendText(title, title + " " + getShareUrl(type, id, uid));
    }

    public void shareToLinkedIn(String type, String subject, String uName, long uid) {
        // The link carries id 0 and the user's uid; the text reads "uName: subject" followed by
        // the link.
        sendText(subject, uName + ": " + subject + " " + getShareUrl(type, 0, uid));
    }

    public void shareToEmail(String type, String groupName, String content, String postUserName, long postUid) {
        // A mailto: URI with no address narrows the chooser to mail apps and leaves the recipient
        // to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, groupName);
        intent.putExtra(Intent.EXTRA_TEXT, postUserName + ": " + content + "\n" + getShareUrl(type, 0, postUid));
        activity.startActivity(Intent.createChooser(intent, groupName));
    }

    /** Loads the share picture, then runs next on the main thread. */
    public void prepareSinaWeiboShare(String type, String groupName, String content, String postUserName, long postUid,
            int iconRes, Runnable next) {
        // The picture is decoded on every call, before any sign-in, so it is ready whichever path
        // follows; with next null, this is all the method does.
        shareBitmap = BitmapFactory.decodeResource(activity.getResources(), iconRes);
        if (next != null) {
            if (activity.mSsoHandler != null && activity.mSsoHandler.values == null) {
                // Not signed in to Weibo: the Weibo app is asked, and a sign-in with a token goes on here.
                activity.mSsoHandler.authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // After sign-in the whole method runs again, decoding the picture again
                        // and rechecking the values; an error or a cancel means next never runs.
                        prepareSinaWeiboShare(type, groupName, content, postUserName, postUid, iconRes, next);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return;
            }
            // Signed in to Weibo: my empty summary and avatar are filled from the Weibo profile first.
            Bundle weibo = activity.mSsoHandler != null ? activity.mSsoHandler.values : null;
            if (weibo != null) {
                RequestListener profile = new DialogListeners(activity, activity.getMainActivity()).newWeiboProfileListener(next);
                // The Bundle entries are copied key by key into a map to build a JSONObject, whose
                // text is handed straight to the profile listener's onComplete, the listener
                // having been created with next.
                Map<String, Object> values = new HashMap<String, Object>();
                for (String key : weibo.keySet()) {
                    values.put(key, weibo.get(key));
                }
                profile.onComplete(new JSONObject(values).toString());
            } else {
                // Without a Weibo handler, next is posted to the activity's handler instead of
                // being run inline.
                activity.mHandler.post(next);
            }
        }
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void shareToSinaWeibo(String type, String groupName, Bitmap bitmap, long postUid, Object listener) {
        // Sends the group name and a link with id 0 and the poster's uid through the text chooser.
        sendText(groupName, groupName + " " + getShareUrl(type, 0, postUid));
    }
}
