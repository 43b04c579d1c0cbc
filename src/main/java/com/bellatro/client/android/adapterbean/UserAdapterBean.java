/*
 * Models a user row parsed from server JSON, plus the letter header rows that group such rows. The
 * JSON constructor reads the user fields, either directly or from a "userInfo" wrapper. It then
 * runs initIndex to derive the section letter, pinyin and search text from the name, so these
 * follow the name read at construction only. The static helpers work on lists of rows: parsing
 * arrays, dropping users already present, leaving out the current user, and carrying the chosen
 * state over to refreshed rows.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.db.UserInfoBean;
import com.bellatro.client.android.util.PinyinConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One user row of the user lists (mViewType 0) or a section header (mViewType 1); also a row of the
 * friends' table of "myfriends.db".
 */
public class UserAdapterBean extends UserInfoBean implements com.bellatro.client.android.jmessage.chat.link.UserInfoBean,
        com.bellatro.client.android.adapter.AbstractBaseAdapter.AdapterBean,
        com.bellatro.client.android.jmessage.chat.link.GroupMemberBean {

    public long mUid;
    public String mUserName = "";
    public String mChineseName = "";
    public String mAvatar = "";
    public String mCompany = "";
    public String mDepartment = "";
    public String mJob = "";
    /** First-level industry code of the user ("0" when none). */
    public String mIndustry = "0";
    public String mPersonIUCode = "";
    public String mPhone = "";
    public int mMember;
    public boolean mIsCompanyAuth;
    public long mServerId;
    public int mSourceType;
    public String mSpecialRecommendParam = "";
    /** 0 user row, 1 section header. */
    public int mViewType;
    public boolean mIsChoosedAtEditableOrChooseable;
    public boolean mIsDisableAtChooseMode;
    public int mApplyId;
    public int mApplyStatus;
    /** Section letter A-Z or "#"; the header row's mSplitWord is that letter too. */
    public String mUNameUpperCaseFirstChar = "#";
    public String mUNameLowerCasePinyin = "";
    public String mSplitWord = "";
    /** Name, pinyin and company in lower case, for "like" searches. */
    public String mSearchGlobalWord = "";

    public UserAdapterBean() {
    }

    /** A section header row. */
    public UserAdapterBean(String sectionTitle, int viewType) {
        // Header rows share the title across the name fields and mSplitWord. initIndex is not run
        // here, so mUNameUpperCaseFirstChar stays "#" and mUid stays 0.
        mUserName = mChineseName = mSplitWord = sectionTitle;
        mViewType = viewType;
    }

    /**
     * @param wrapped true when the user's fields sit in the object's "userInfo" (with "machAuth" beside it)
     */
    public UserAdapterBean(Context context, JSONObject json, boolean wrapped) {
        // A missing wrapper or inner object is replaced by an empty object, so every field takes
        // its default instead of failing.
        JSONObject u = wrapped ? json.optJSONObject("userInfo") : json;
        if (u == null) {
            u = new JSONObject();
        }
        mUid = u.optLong("uid", 0);
        mChineseName = mUserName = u.optString("chineseName", "").trim();
        mAvatar = u.optString("avatar", "");
        mCompany = u.optString("company", "");
        mDepartment = u.optString("department", "");
        mJob = u.optString("job", "");
        mPersonIUCode = u.optString("personIUCode", "");
        mIndustry = u.optString("industry", "0");
        mPhone = u.optString("mobilePhone", "");
        mMember = u.optInt("member", 0);
        mServerId = u.optLong("serverId", 0);
        mSourceType = u.optInt("sourceType", 0);
        mApplyId = u.optInt("applyId", 0);
        mApplyStatus = u.optInt("applyStatus", 0);
        // Company auth is true when "machAuth" is an object, either beside the wrapper or inside
        // the user fields; its contents are not read.
        mIsCompanyAuth = json.optJSONObject("machAuth") != null || u.optJSONObject("machAuth") != null;
        // Must run after mUserName and mCompany are set, because it derives the index fields from
        // them.
        initIndex();
    }

    /** Fills the letter, pinyin and search columns from the name. */
    private void initIndex() {
        mUNameLowerCasePinyin = PinyinConverter.toPinyin(mUserName).toLowerCase();
        String first = mUNameLowerCasePinyin.length() > 0 ? mUNameLowerCasePinyin.substring(0, 1).toUpperCase() : "#";
        // Only a letter A-Z becomes the section; anything else becomes "#". If the pinyin starts
        // with "z", the letter is "Z"; if it starts with "3" or is empty, the letter is "#".
        // mSplitWord gets the same value so the row matches its header.
        mUNameUpperCaseFirstChar = mSplitWord = first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
        // Name, pinyin and company are joined with spaces and lower-cased, so one substring test
        // covers all three.
        mSearchGlobalWord = (mUserName + " " + mUNameLowerCasePinyin + " " + mCompany).toLowerCase();
    }

    public long getUid() {
        return mUid;
    }

    public boolean isLogin() {
        // Always false for these rows.
        return false;
    }

    public int getMemberLevel() {
        return mMember;
    }

    /**
     * Reports the row kind stored in mViewType: 0 for a user, 1 for a header.
     */
    public int getType() {
        return mViewType;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public boolean isDisabled() {
        return mIsDisableAtChooseMode;
    }

    public boolean isChecked() {
        return mIsChoosedAtEditableOrChooseable;
    }

    public void setChecked(boolean checked) {
        mIsChoosedAtEditableOrChooseable = checked;
    }

    /**
     * Skips a null array and non-object elements. fromJsonArray and parseList return exactly this
     * list.
     */
    public static ArrayList<UserAdapterBean> fromJSONArray(Context context, JSONArray array, boolean wrapped) {
        ArrayList<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(new UserAdapterBean(context, json, wrapped));
            }
        }
        return list;
    }

    public static ArrayList<UserAdapterBean> fromJsonArray(Context context, JSONArray array, boolean wrapped) {
        return fromJSONArray(context, array, wrapped);
    }

    public static ArrayList<UserAdapterBean> parseList(Context context, JSONArray array, boolean wrapped) {
        return fromJSONArray(context, array, wrapped);
    }

    /** Drops from fresh the rows of that view type whose user is already in old (or earlier in fresh). */
    public static void removeDuplicates(List<?> old, List<UserAdapterBean> fresh, int viewType) {
        HashSet<Long> seen = new HashSet<Long>();
        if (old != null) {
            for (Object o : old) {
                if (o instanceof UserAdapterBean && ((UserAdapterBean) o).mViewType == viewType) {
                    seen.add(((UserAdapterBean) o).mUid);
                }
            }
        }
        // Rows of other view types in fresh are kept untouched. Set.add returns false for a uid
        // already seen, so the first occurrence wins. For example, if old holds uids 5 and 7 of
        // type 0 and fresh holds 7, 9, 9 of type 0, fresh becomes [9].
        for (Iterator<UserAdapterBean> it = fresh.iterator(); it.hasNext();) {
            UserAdapterBean bean = it.next();
            if (bean.mViewType == viewType && !seen.add(bean.mUid)) {
                it.remove();
            }
        }
    }

    /**
     * Only removes duplicates against cache; nothing from cache is copied into fresh.
     */
    public static void applyUserCache(List<?> cache, List<UserAdapterBean> fresh, int viewType) {
        removeDuplicates(cache, fresh, viewType);
    }

    /** The users other than me. */
    public static List<UserAdapterBean> excludeUser(com.bellatro.client.android.jmessage.chat.link.UserInfoBean me,
            List<UserAdapterBean> users) {
        List<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        for (UserAdapterBean bean : users) {
            // A null me keeps every user, and users are compared by uid only.
            if (me == null || bean.mUid != me.getUid()) {
                list.add(bean);
            }
        }
        return list;
    }

    public static List<UserAdapterBean> filterUsers(com.bellatro.client.android.jmessage.chat.link.UserInfoBean me,
            List<UserAdapterBean> users) {
        return excludeUser(me, users);
    }

    /** Keeps the chosen state of users already shown (old) on their fresh rows. */
    public static void mergeChoosedState(List<?> old, List<UserAdapterBean> fresh, int viewType) {
        // A null old leaves fresh unchanged.
        if (old == null) {
            return;
        }
        HashMap<Long, Boolean> chosen = new HashMap<Long, Boolean>();
        for (Object o : old) {
            if (o instanceof UserAdapterBean && ((UserAdapterBean) o).mViewType == viewType) {
                // If old lists a uid twice, the later row's flag wins, because put overwrites.
                chosen.put(((UserAdapterBean) o).mUid, ((UserAdapterBean) o).mIsChoosedAtEditableOrChooseable);
            }
        }
        // Fresh rows are matched by uid whatever their own view type. Rows whose uid is not in the
        // map keep their current flag.
        for (UserAdapterBean bean : fresh) {
            Boolean c = chosen.get(bean.mUid);
            if (c != null) {
                bean.mIsChoosedAtEditableOrChooseable = c;
            }
        }
    }
}
