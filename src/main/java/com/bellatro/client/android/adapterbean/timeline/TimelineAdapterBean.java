package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A timeline row. Item JSON: {"id", "opcode", "uid", "uName", "avatar", "company", "job", "vipLevel",
 * "isBirthday", "industry", "content", "time", "commentCount", "comments": [CommentObject JSON],
 * "events": [...]} plus the keys of the event bean of its opcode. The opcodes 0, 1, 6, 7, 9, 12, 13,
 * 20 (-2), 22, 28 have event beans; any other opcode (8 daily dynamic, ...) shows name and content.
 */
public class TimelineAdapterBean implements AbstractBaseAdapter.AdapterBean {

    /** Types that take a comment in the row itself. */
    private static final int[] INLINE_TYPES = {1, 7, 8, 9, 10, 15};

    public int mId, mViewType, mOpCode;
    public String mHtmlTextInfo = "";
    public CharSequence mTextInfo = "";
    /** The event bean of the opcode (null for plain items). */
    public TimelineUserBean mEventBean;
    private final TimelineData data = new TimelineData();

    public static class TimelineData {
        public long uid;
        public String userName = "", avatar = "", industry = "", content = "", time = "";
        public List<CommentObject> comments = new ArrayList<CommentObject>();
        public int commentCount;
    }

    public TimelineAdapterBean(Context context, JSONObject o) {
        mId = o.optInt("id");
        mOpCode = o.optInt("opcode", 8);
        data.uid = o.optLong("uid");
        data.userName = o.optString("uName");
        data.avatar = o.optString("avatar");
        data.industry = o.optString("industry");
        data.content = o.optString("content");
        data.time = o.optString("time");
        JSONArray cs = o.optJSONArray("comments");
        for (int i = 0; cs != null && i < cs.length(); i++) data.comments.add(new CommentObject(cs.optJSONObject(i)));
        data.commentCount = o.optInt("commentCount", data.comments.size());
        switch (mOpCode) {
            case 0: mEventBean = new ProfileUpdateBean(this, context, o, 0); break;
            case 1: mEventBean = new CardExchangeBean(this, context, o, 0); break;
            case 6: mEventBean = new BindWeiboLinkedinBean(this, context, o, 0); break;
            case 7: mEventBean = new SupplyDemandBean(this, context, o, 0); break;
            case 9: mEventBean = new CommentBean(this, context, o, 0); break;
            case 12: mEventBean = new TencentQqBindBean(this, context, o, 0); break;
            case 13: mEventBean = new AccessApplicationBean(this, context, o, 0); break;
            case 20: case -2: mEventBean = new VisitingCardBean(this, context, o, 0); break;
            case 22: mEventBean = new CompanyValidateBean(this, context, o, 0); break;
            case 28: mEventBean = new WechatQqBindBean(this, context, o, 0); break;
            default:
                TimelineUserBean u = new TimelineUserBean(context, o);
                StringBuilder sb = new StringBuilder("<font color='#4771EB'>" + u.userName + "</font>");
                u.appendCompanyAndJob(sb, u.userCompany, u.userJob);
                mHtmlTextInfo = sb.toString();
                mTextInfo = Html.fromHtml(mHtmlTextInfo, TimelineAdapter.imageGetter, null);
                mViewType = mOpCode >= 0 && mOpCode < TimelineAdapter.VIEW_TYPE_COUNT ? mOpCode : 8;
        }
    }

    public TimelineData getTimelineData() {
        return data;
    }

    public static boolean canCommentDirectly(TimelineAdapterBean bean) {
        for (int t : INLINE_TYPES) {
            if (bean != null && bean.mViewType == t) return true;
        }
        return false;
    }

    /** The item's summary sent with a comment: its content, else its text (50 chars at most). */
    public String getCommentTitle(Context context, User user) {
        String s = !TextUtils.isEmpty(data.content) ? data.content : String.valueOf(mTextInfo).trim();
        return s.length() > 50 ? s.substring(0, 50) : s;
    }

    public static String getReplyTitle(Context context, String answeredContent) {
        return "你的评论：" + answeredContent;
    }

    /** The rows of a timeline reply's array. */
    public static List<TimelineAdapterBean> fromJSONArray(Context context, JSONArray a) {
        List<TimelineAdapterBean> list = new ArrayList<TimelineAdapterBean>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(new TimelineAdapterBean(context, a.optJSONObject(i)));
        return list;
    }
}
