package com.bellatro.client.android.service;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.bellatro.client.android.db.AdapterBeanDao;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.link.UserInfoBean;
import com.bellatro.client.android.message.MessageCentre;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user. Only the public, non-final, non-static fields declared here are saved and
 * loaded (UserImpl.saveUser/loadUser); Strings start as "" so that none is ever stored as "null".
 * Membership fields (member, memberExpipyTime, memRemainDay) are set only from a server reply.
 */
public abstract class User implements UserInfoBean {

    public long uid = -1;
    public boolean isLogin;
    public String account = "", snid = "", actf = "", imPassword = "";
    public long _readLogoutExitTime;

    public String chineseName = "", englishName = "";
    public int vAuth, vAuthState, member, memRemainDay, sex, birthYear, birthMonth, birthDay;
    public long memberExpipyTime;
    public boolean mIsCompanyAuth;
    public String avatar = "", job = "", department = "", company = "", companyAddress = "", city = "", province = "",
            country = "", homePage = "", mobilePhone = "", homePhone = "", officePhone = "", faxPhone = "",
            otherPhone1st = "", otherPhone2nd = "", otherPhone3rd = "", emailAddress = "", email2nd = "", email3rd = "",
            personIUCode = "", summary = "";
    public long createTime, modifyTime, sinaWeiboId;
    public String imQq = "", weChat = "", weChatOpenId = "", qqOpenId = "", linkedInId = "";
    public String supply = "", demand = "", recruit = "";
    public int recruitType, supplyType, demandType;
    public String supply_keywords = "", demand_keywords = "";
    public int privateSettingValue;
    public String signature = "", signaturePic = "";
    /** JSON text of the arrays parseUser receives. */
    public String experienceArray = "[]", educationArray = "[]", productList = "[]", purchaseList = "[]";
    /** authCode bits 3-6: mobilePhone, otherPhone1st-3rd verified. integral: points. */
    public int companyId, authCode, integral, identityType = -1;
    /** majorBusiness: JSON array text of product industry codes. */
    public String upIndustry = "", downIndustry = "", upIdentityType = "", downIdentityType = "", majorBusiness = "";
    /** best -1: not chosen yet. */
    public int purchaseCount, bidCount, recommendCount, productFavCount, best;
    public String defaultPhone = "";
    public String person2ProductCode = "", person2ProductCodeNew = "", _myProductLastestIndustryUnionCode = "";
    public int dynamicCount, productCount, waitEvaluateCount, myOrderListCount, saleCenterListCount;
    public double _myIncome;
    public String __quickBindTencentQQOpenId = "", __quickBindLinkedInId = "", __quickBindWechatOpenId = "";
    public long __quickBindSinaWeiboId;
    /** -1: the business-card campaign has no card of this user yet. */
    public int _businessCardActivityCardState = -1;
    /** The wallet pay password is set. */
    public boolean hasPassword;

    /** Unread and pending counters (not saved: not a stored type). */
    public MessageCentre mMessageCentre = new MessageCentre();

    /** Set while the app shuts down (not saved). */
    boolean mExiting;
    /** Users a contact request went to in this session (not saved). */
    final HashSet<Long> mContactUids = new HashSet<Long>();

    protected User() {
    }

    public abstract void saveUser();

    public abstract void loadUser();

    public abstract GroupInterface getGroupInterface();

    public abstract void parseUser(JSONObject jsonUser, JSONObject jsonUserInfo, JSONArray experience,
            JSONArray education, JSONArray listFtDatas, JSONArray listFpDatas);

    public abstract boolean isFriend(long userId);

    public abstract boolean isCardExchanged(long userId);

    public abstract boolean addCardExchangeUid(long userId);

    public abstract boolean removeCardExchangeUid(long userId);

    public abstract boolean removeFriend(long userId);

    public abstract boolean addFriend(long userId);

    public abstract boolean removeSignFriend(long userId);

    public abstract int getFriendCount();

    public void save() {
        saveUser();
    }

    public boolean isLogin() {
        return isLogin && uid > 0;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isExiting() {
        return mExiting;
    }

    public long getUid() {
        return uid;
    }

    public long getUserId() {
        return uid;
    }

    public String getCompany() {
        return company;
    }

    public String getJob() {
        return job;
    }

    public String getWeChat() {
        return weChat;
    }

    public boolean hasPhone() {
        return mobilePhone != null && mobilePhone.trim().length() > 0;
    }

    /** Number of the five basic items filled: name, company, job, industry, city. */
    public int getProfileCompleteness() {
        int n = 0;
        for (String s : new String[] { chineseName, company, job, personIUCode, city }) {
            if (s != null && s.trim().length() > 0) {
                n++;
            }
        }
        return n;
    }

    public boolean isProfileComplete() {
        return getProfileCompleteness() >= 5;
    }

    public int getMemberLevel() {
        return member;
    }

    public boolean isVipMember() {
        return member > 0;
    }

    public int getCredit() {
        return integral;
    }

    public boolean isWeiShang() {
        return UserIndustryConstant.isWeiShang(personIUCode);
    }

    public boolean isWeiShangUser() {
        return isWeiShang();
    }

    /** The last two digits of personIUCode (meeting industry id); 0 when there are none. */
    public int getIndustryId() {
        String c = personIUCode == null ? "" : personIUCode.trim();
        try {
            return c.length() >= 2 ? Integer.parseInt(c.substring(c.length() - 2)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPersonIUCodeValue() {
        try {
            return Integer.parseInt(personIUCode.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The product industry of the user: the server's mapping, else the bundled map. */
    public String getProductIUCode() {
        if (person2ProductCode != null && person2ProductCode.length() > 0) {
            return person2ProductCode;
        }
        return PersonIndustry2ProductIndustry.person2Product(personIUCode);
    }

    /** The product industry of the user's person industry, else the first product industry. */
    public IndustryUniteCode getProductIndustryUniteCode() {
        IndustryUniteCode code = ProductIndustryConstant
                .getIndustryUniteCode(PersonIndustry2ProductIndustry.person2Product(personIUCode));
        if (code == null) {
            IndustryUniteCode[] first = ProductIndustryConstant.getFirstIndustryCollection();
            code = first.length > 0 ? first[0] : null;
        }
        return code;
    }

    /** majorBusiness parsed; null when unset. */
    public JSONArray getMajorBusinessCodes() {
        try {
            return majorBusiness != null && majorBusiness.length() > 0 ? new JSONArray(majorBusiness) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isContact(long userId) {
        return isFriend(userId) || mContactUids.contains(userId);
    }

    public void addContact(long userId) {
        mContactUids.add(userId);
    }

    public boolean isFollowing(long userId) {
        return isContact(userId);
    }

    /** A friendship changed: rows of a user no longer in the friend set leave the friend tables. */
    public void onFriendChanged(long userId) {
        if (!isFriend(userId)) {
            removeFriend(userId);
        }
    }

    public void updateFriend(long userId) {
        onFriendChanged(userId);
    }

    public void addCardExchangedUid(long userId) {
        addCardExchangeUid(userId);
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    /** Keeps the fields an editor changed before they are uploaded. */
    public void syncEditedInfo() {
        modifyTime = System.currentTimeMillis();
        saveUser();
    }

    /** The business-card campaign is not run by this client. */
    public boolean isBusinessCardActivityEnabled() {
        return false;
    }

    /** The friend database ("myfriends.db"). */
    public SQLiteDatabase getDatabase() {
        return AdapterBeanDao.openDatabase("myfriends.db");
    }

    public static class VipType {
        /** HTML colour of a name: members in red, others in the given colour. */
        public static String getNameColor(int vipLevel, String defaultHtmlColor) {
            return vipLevel > 0 ? "#FF3B30" : defaultHtmlColor;
        }
    }

    public static class MemberLevel {
        public static final int DEFAULT_NAME_COLOR = 0xFF333333;

        public static int getNameColor(int member, int defaultColor) {
            return member > 0 ? Color.parseColor(VipType.getNameColor(member, "")) : defaultColor;
        }
    }
}
