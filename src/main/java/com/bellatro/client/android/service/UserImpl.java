/*
 * UserImpl persists and restores the current user's profile, fills it from server JSON, and tracks
 * friend, signed-friend and card-exchange ids in memory next to a SQLite friend table. saveUser
 * writes the uid to the shared preferences file named by COMMON_PREFS_NAME. It then copies public,
 * non-static, non-final fields declared on User into a per-user file named PREFS_NAME plus the
 * uid, and loadUser reads them back the same way. parseUser overwrites profile fields from JSON,
 * and removeFriend deletes a friend's rows from the main and per-industry tables before updating
 * the in-memory set. The Context given at construction backs every preferences call.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadavik.db.BizAdapterBeanDao;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.util.InputValidator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserImpl extends User {
    
    /**
     * Keeps the context that saveUser and loadUser use to open preference files.
     */
    public UserImpl(Context context) {
        super();
        mContext = context;
    }

    /**
     * Prefix of the per-user preferences file; the uid is appended, so uid 1234 maps to the file
     * "u1234".
     */
    static final String PREFS_NAME = "u";
    /**
     * Shared preferences file that holds only the "uid" key, read before any per-user file can be
     * chosen.
     */
    static final String COMMON_PREFS_NAME = "x";
    
    @Override
    public void saveUser() {
        SharedPreferences commonPrefs = mContext.getSharedPreferences(UserImpl.COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor commonEditor = commonPrefs.edit();
        // The uid is written even when it is -1, so a later loadUser reads -1 back and skips the
        // profile load.
        commonEditor.putLong("uid", uid);
        commonEditor.commit();
        
        // A uid of -1 means no user, and no profile is written; any other value, 0 included, gets
        // its own file.
        if (uid != -1) {
            SharedPreferences userPrefs = mContext.getSharedPreferences(UserImpl.PREFS_NAME + uid, Context.MODE_PRIVATE);
            SharedPreferences.Editor userEditor = userPrefs.edit();
            
            try {
                // Only fields declared directly on User are found, not those declared in UserImpl;
                // iteration order does not matter because each field's name is its key.
                Field[] fs = User.class.getDeclaredFields();
                Class<?> type;
                for (Field f : fs) {
                    int mod = f.getModifiers();
                    // 判断非final,非static,且public的字段
                    if (!Modifier.isFinal(mod) && !Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                        // Only String and the primitive int, float, long and boolean types are
                        // written; fields of any other type are left out.
                        type = f.getType();
                        if (type == String.class) {
                            // String.valueOf turns a null field into the text "null", which is
                            // what gets stored for it.
                            userEditor.putString(f.getName(), String.valueOf(f.get(this)));
                        } else if (type == int.class) {
                            // f.get boxes the primitive, and the value goes through its string
                            // form back to a number, e.g. int 5 becomes "5" and then 5.
                            userEditor.putInt(f.getName(), Integer.valueOf(f.get(this).toString()));
                        } else if (type == float.class) {
                            userEditor.putFloat(f.getName(), Float.valueOf(f.get(this).toString()));
                        } else if (type == long.class) {
                            userEditor.putLong(f.getName(), Long.valueOf(f.get(this).toString()));
                        } else if (type == boolean.class) {
                            userEditor.putBoolean(f.getName(), Boolean.valueOf(f.get(this).toString()));
                        }
                    }
                }
            } catch (Exception e) {
                // The try wraps the whole loop, so one failing field stops the remaining fields,
                // but commit still runs and saves those written so far.
                LogUtils.printStackTrace(e);
            }
            // commit writes synchronously and returns only when the write to disk is done.
            userEditor.commit();
        }
    }

    /** 获取群组接口实例，用户变化时重新创建 */
    @Override
    public GroupInterface getGroupInterface() {
        // The cached instance is rebuilt when uid no longer matches the uid it was built for, so a
        // user switch never serves the previous user's groups.
        if (mGroupInterfaceImpl == null || mGroupInterfaceImpl.userId != uid) {
            mGroupInterfaceImpl = new GroupInterfaceImpl(this);
        }
        return mGroupInterfaceImpl;
    }

    /** 清除名片交换列表 */
    public void clearCardExchangeUids() {
        // The null check lets this run safely at any time.
        if (mCardExchangeUids != null) {
            mCardExchangeUids.clear();
        }
    }

    /**
     * Most profile fields come from jsonUserInfo, with counts and company authentication from
     * jsonUser; any absent key falls back to the default given in each call. The four arrays have
     * toString called on them directly, so each must be non-null. Fields not assigned here, such
     * as account and uid, keep their current values.
     */
    @Override
    public void parseUser(JSONObject jsonUser, JSONObject jsonUserInfo, JSONArray experience, JSONArray education,
            JSONArray listFtDatas, JSONArray listFpDatas) {
        chineseName = JSONUtils.getString(jsonUserInfo, "chineseName", "");
        englishName = JSONUtils.getString(jsonUserInfo, "englishName", "");
        vAuth = JSONUtils.getInt(jsonUserInfo, "vAuth", 0);
        mIsCompanyAuth = JSONUtils.isNotEmpty(JSONUtils.getJSONObject(jsonUser, "machAuth", JSONUtils.EMPTY_JSONOBJECT));
        vAuthState = JSONUtils.getInt(jsonUserInfo, "vAuthState", 0);
        member = JSONUtils.getInt(jsonUserInfo, "member", 0);
        memberExpipyTime = JSONUtils.getLong(jsonUserInfo, "memberExpipyTime", 0);
        memRemainDay = JSONUtils.getInt(jsonUserInfo, "memRemainDay", 0);
        avatar = JSONUtils.getString(jsonUserInfo, "avatar", "");
        sex = JSONUtils.getInt(jsonUserInfo, "sex", 0);
        birthYear = JSONUtils.getInt(jsonUserInfo, "birthYear", 0);
        birthMonth = JSONUtils.getInt(jsonUserInfo, "birthMonth", 0);
        birthDay = JSONUtils.getInt(jsonUserInfo, "birthDay", 0);
        job = JSONUtils.getString(jsonUserInfo, "job", "");
        // department is always cleared; it is not read from the JSON.
        department = "";
        company = JSONUtils.getString(jsonUserInfo, "company", "");
        companyAddress = JSONUtils.getString(jsonUserInfo, "companyAddress", "");
        city = JSONUtils.getString(jsonUserInfo, "city", "");
        province = JSONUtils.getString(jsonUserInfo, "province", "");
        country = JSONUtils.getString(jsonUserInfo, "country", "");
        homePage = JSONUtils.getString(jsonUserInfo, "homePage", "");
        mobilePhone = JSONUtils.getString(jsonUserInfo, "mobilePhone", "");
        homePhone = JSONUtils.getString(jsonUserInfo, "homePhone", "");
        officePhone = JSONUtils.getString(jsonUserInfo, "officePhone", "");
        faxPhone = JSONUtils.getString(jsonUserInfo, "faxPhone", "");
        otherPhone1st = JSONUtils.getString(jsonUserInfo, "otherPhone1st", "");
        otherPhone2nd = JSONUtils.getString(jsonUserInfo, "otherPhone2nd", "");
        otherPhone3rd = JSONUtils.getString(jsonUserInfo, "otherPhone3rd", "");
        emailAddress = JSONUtils.getString(jsonUserInfo, "emailAddress", "");
        email2nd = JSONUtils.getString(jsonUserInfo, "email2nd", "");
        email3rd = JSONUtils.getString(jsonUserInfo, "email3rd", "");
        personIUCode = JSONUtils.getString(jsonUserInfo, "personIUCode", "");
        summary = JSONUtils.getString(jsonUserInfo, "summary", "");
        createTime = JSONUtils.getLong(jsonUserInfo, "createTime", 0);
        modifyTime = JSONUtils.getLong(jsonUserInfo, "modifyTime", 0);
        sinaWeiboId = JSONUtils.getLong(jsonUserInfo, "sinaWeiboId", 0);
        imQq = JSONUtils.getString(jsonUserInfo, "imQq", "");
        weChat = JSONUtils.getString(jsonUserInfo, "weChat", "");
        weChatOpenId = JSONUtils.getString(jsonUserInfo, "weChatOpenId", "");
        qqOpenId = JSONUtils.getString(jsonUserInfo, "qqOpenId", "");
        linkedInId = JSONUtils.getString(jsonUserInfo, "linkedInId", "");
        // JSON keys differ from field names here: supplyInfo fills supply, demandInfo fills
        // demand, and recruitInfo fills recruit.
        supply = JSONUtils.getString(jsonUserInfo, "supplyInfo", "");
        demand = JSONUtils.getString(jsonUserInfo, "demandInfo", "");
        recruit = JSONUtils.getString(jsonUserInfo, "recruitInfo", "");
        recruitType = JSONUtils.getInt(jsonUserInfo, "recruitType", 0);
        supplyType = JSONUtils.getInt(jsonUserInfo, "supplyType", 0);
        demandType = JSONUtils.getInt(jsonUserInfo, "demandType", 0);
        supply_keywords = JSONUtils.getString(jsonUserInfo, "supplyKey", "");
        demand_keywords = JSONUtils.getString(jsonUserInfo, "demandKey", "");
        // The fallback is the current value rather than 0, so a missing privacySetting key keeps
        // the previous setting.
        privateSettingValue = JSONUtils.getInt(jsonUserInfo, "privacySetting", privateSettingValue);
        signature = JSONUtils.getString(jsonUserInfo, "signature", "");
        signaturePic = JSONUtils.getString(jsonUserInfo, "signaturePic", "");
        // The arrays are kept as JSON text, so they can be stored as String fields.
        experienceArray = experience.toString();
        educationArray = education.toString();
        productList = listFtDatas.toString();
        purchaseList = listFpDatas.toString();
        companyId = JSONUtils.getInt(jsonUserInfo, "companyId", 0);
        authCode = JSONUtils.getInt(jsonUserInfo, "authCode", 0);
        integral = JSONUtils.getInt(jsonUserInfo, "integral", 0);
        // identityType defaults to -1, unlike the other ints, which default to 0.
        identityType = JSONUtils.getInt(jsonUserInfo, "identityType", -1);
        upIndustry = JSONUtils.getString(jsonUserInfo, "upIndustry", "");
        downIndustry = JSONUtils.getString(jsonUserInfo, "downIndustry", "");
        upIdentityType = JSONUtils.getString(jsonUserInfo, "upIdentityType", "");
        downIdentityType = JSONUtils.getString(jsonUserInfo, "downIdentityType", "");
        majorBusiness = JSONUtils.getString(jsonUserInfo, "majorBusiness", "");

        purchaseCount = JSONUtils.getInt(jsonUser, "purchaseCount", 0);
        bidCount = JSONUtils.getInt(jsonUser, "bidCount", 0);
        recommendCount = JSONUtils.getInt(jsonUser, "recommendCount", 0);
        productFavCount = JSONUtils.getInt(jsonUser, "favoriteCount", 0);
        best = JSONUtils.getInt(jsonUserInfo, "best", 0);
        // jsonUser overrides jsonUserInfo when it has "best"; e.g. info best=1 with no user key
        // gives 1, and user best=2 gives 2.
        best = JSONUtils.getInt(jsonUser, "best", best);
        defaultPhone = JSONUtils.getString(jsonUserInfo, "defaultPhone", "").trim();

        // A value of length 0 or 1 counts as empty, e.g. "0" becomes "".
        if (imQq.length() <= 1) {
            imQq = "";
        }
        if (qqOpenId.length() <= 1) {
            qqOpenId = "";
        }

        // Negative counts from the server are clamped to 0.
        if (purchaseCount < 0) {
            purchaseCount = 0;
        }
        if (bidCount < 0) {
            bidCount = 0;
        }
        
        // account is not set here, and it fills an empty mobilePhone or emailAddress. The mobile
        // check runs first, so an account that is a mobile number never reaches the email branch.
        if (StringUtils.isNotEmpty(this.account)) {
            if (InputValidator.isMobileNumber(this.account)) {
                if (StringUtils.isEmpty(this.mobilePhone)) {
                    this.mobilePhone = this.account;
                }
            } else if (InputValidator.isEmailAddress(this.account)) {
                if (StringUtils.isEmpty(this.emailAddress)) {
                    this.emailAddress = this.account;
                }
            }
        }
        
        if(StringUtils.isNotEmpty(city)){
        	// replaceAll treats the argument as a regex alternation and removes every occurrence
        	// of either substring from city.
        	city = city.replaceAll("市辖区|自治区", "");
        }
        // The product code is trimmed and then used as the default latest industry code below when
        // that code is still empty.
        person2ProductCode = JSONUtils.getString(jsonUser, "person2ProductCode", "").trim();
        // 默认产品最新CMS行业ID为当前产品的行业ID
        if (StringUtils.isEmpty(_myProductLastestIndustryUnionCode)) {
            _myProductLastestIndustryUnionCode = person2ProductCode;
        }
        // An absent key becomes the text of an empty JSON array.
        person2ProductCodeNew = JSONUtils.getJSONArray(jsonUser, "person2ProductCodeNew", JSONUtils.EMPTY_JSONARRAY).toString();
        // A -1 counter is turned to 0 before it serves as the fallback, so a key missing from
        // jsonUser leaves 0, e.g. dynamicCount -1 and no userNewsCount gives 0.
        dynamicCount = dynamicCount == -1 ? 0 : dynamicCount;
        productCount = productCount == -1 ? 0 : productCount;
        waitEvaluateCount = waitEvaluateCount == -1 ? 0 : waitEvaluateCount;
        myOrderListCount = myOrderListCount == -1 ? 0 : myOrderListCount;
        saleCenterListCount = saleCenterListCount == -1 ? 0 : saleCenterListCount;
        _myIncome = _myIncome == -1 ? 0 : _myIncome;
        dynamicCount = JSONUtils.getInt(jsonUser, "userNewsCount", dynamicCount);
        productCount = JSONUtils.getInt(jsonUser, "productCount", productCount);
        waitEvaluateCount = JSONUtils.getInt(jsonUser, "unCommentPurchaseAndBidListCount", waitEvaluateCount);
        myOrderListCount = JSONUtils.getInt(jsonUser, "buyerOrderPendingCount", myOrderListCount);
        saleCenterListCount = JSONUtils.getInt(jsonUser, "sellerOrderPendingCount", saleCenterListCount);
        // income is read as a double, with the cleaned value as its fallback.
        _myIncome = JSONUtils.getDouble(jsonUser, "income", _myIncome);
    }

    @Override
    public boolean isFriend(long userId) {
        // Checks only the in-memory set, which addFriend and removeFriend maintain, not the
        // database; the long is boxed to Long for the lookup.
        return friendIDS.contains(userId);
    }
    
    @Override
    public boolean isCardExchanged(long userId) {
        // Checks only the in-memory set of card-exchange ids.
        return mCardExchangeUids.contains(userId);
    }
    
    @Override
    public boolean addCardExchangeUid(long userId) {
        // HashSet.add returns false if the id is already present.
        return mCardExchangeUids.add(userId);
    }
    
    @Override
    public boolean removeCardExchangeUid(long userId) {
        // Returns false when the id was not in the set.
        return mCardExchangeUids.remove(userId);
    }
    
    /**
     * Deletes the friend's person row (mViewType 0) from the friend table and its industry table,
     * removes a first-letter header row (mViewType 1) that no longer has members, then updates
     * friendIDS.
     */
    @Override
    public boolean removeFriend(long userId) {
        long startTime = System.currentTimeMillis();
        // Each owner uid has its own friend table in myfriends.db.
        final String sqliteTableName = AdapterBeanDao.getTableName(UserAdapterBean.class, this.uid);
        // The row is fetched before deletion because its first letter and industry are needed to
        // clean up the header rows and the industry table.
        UserAdapterBean adapterBean = AdapterBeanDao.queryFirst("myfriends.db", sqliteTableName, UserAdapterBean.class, null,
                "mUid = ? and mViewType = ?", new String[] {
                    String.valueOf(userId),
                    String.valueOf(0)
                }, null, null, null);
        if (null != adapterBean) {
            int countRows = AdapterBeanDao.deleteRows("myfriends.db", sqliteTableName, "mUid = ? and mViewType = ?", new String[] {
                    String.valueOf(userId),
                    String.valueOf(0)
            });
            // 如果删除的人正好是该组唯一一人，则首字母也要从数据库中删除
            if (countRows > 0) {
                // Counts the person rows left under the same first letter in the main table; zero
                // means its header row is now empty.
                countRows = AdapterBeanDao.countRows("myfriends.db", sqliteTableName,
                        "mUNameUpperCaseFirstChar = ? and mViewType = ?", new String[] {
                                adapterBean.mUNameUpperCaseFirstChar,
                                String.valueOf(0)
                        });
                if (countRows <= 0) {
                    AdapterBeanDao.deleteRows("myfriends.db", sqliteTableName, "mSplitWord = ? and mViewType = ?",
                            new String[] {
                                    adapterBean.mUNameUpperCaseFirstChar,
                                    String.valueOf(1)
                            });
                }
            }
            
            // 从Industry表中删除
            String industrySqliteTableName = sqliteTableName + "_INDUSTRY_" + adapterBean.mIndustry;
            // The industry table's name is the main table's name plus "_INDUSTRY_" plus the
            // friend's industry. This step runs only when the friend's row was found above.
            countRows = AdapterBeanDao.deleteRows("myfriends.db", industrySqliteTableName, "mUid = ? and mViewType = ?",
                    new String[] {
                            String.valueOf(userId),
                            String.valueOf(0)
                    });
            // 如果删除的人正好是该组唯一一人，则首字母也要从数据库中删除
            if (countRows > 0) {
                countRows = AdapterBeanDao.countRows("myfriends.db", sqliteTableName,
                        "mUNameUpperCaseFirstChar = ? and mViewType = ?", new String[] {
                                adapterBean.mUNameUpperCaseFirstChar,
                                String.valueOf(0)
                        });
                if (countRows <= 0) {
                    AdapterBeanDao.deleteRows("myfriends.db", industrySqliteTableName, "mSplitWord = ? and mViewType = ?",
                            new String[] {
                                    adapterBean.mUNameUpperCaseFirstChar,
                                    String.valueOf(1)
                            });
                }
            }

        }

        // Prints the time the database work took to standard error.
        System.err.println("removeFriendUid 耗时：" + String.valueOf(System.currentTimeMillis() - startTime) + "ms");
        
        // The set is updated whether or not a database row existed, and the return value reflects
        // only set membership.
        return friendIDS.remove(userId);
    }
    
    @Override
    public boolean addFriend(long userId) {
        // Updates only the in-memory set, not the database.
        return friendIDS.add(userId);
    }

    @Override
    public boolean removeSignFriend(long userId) {
        // Updates only the in-memory set of signed friends.
        return mSignFriendIDS.remove(userId);
    }

    /** 读取用户数据 */
    @Override
    public void loadUser() {
        // Restores the uid from the common file when it is unset, then fills User's public fields
        // from the per-user file that saveUser wrote.
        SharedPreferences commonPrefs = mContext.getSharedPreferences(UserImpl.COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        // A uid that is already set, other than 0 or -1, is kept, and the common file is not
        // consulted.
        if (uid == 0 || uid == -1) {
            try {
                // getInt throws when the value was stored as a long, as saveUser stores it; the
                // exception is swallowed and the getLong attempt below follows.
                uid = commonPrefs.getInt("uid", (int) uid);
            } catch (Exception e) {
            }
        }
        if (uid == 0 || uid == -1) {
            try {
                // Reads the long that saveUser writes, keeping the current uid when the key is
                // absent.
                uid = commonPrefs.getLong("uid", uid);
            } catch (Exception e) {
            }
        }

        if (uid != -1) {
            SharedPreferences userPrefs = mContext.getSharedPreferences(UserImpl.PREFS_NAME + uid, Context.MODE_PRIVATE);

            Class<?> type;
            // A key missing from the file sets the field to "", -1 or false instead of keeping its
            // value. Boxed types are accepted as well as primitives.
            for (Field f : User.class.getDeclaredFields()) {
                int mod = f.getModifiers();
                // 判断非final,非static,且public的字段
                if (!Modifier.isFinal(mod) && !Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                    try {
                        type = f.getType();
                        if (type == String.class) {
                            f.set(this, userPrefs.getString(f.getName(), ""));
                        } else if (type == int.class || type == Integer.class) {
                            f.set(this, userPrefs.getInt(f.getName(), -1));
                        } else if (type == float.class || type == Float.class) {
                            f.set(this, userPrefs.getFloat(f.getName(), -1));
                        } else if (type == long.class || type == Long.class) {
                            f.set(this, userPrefs.getLong(f.getName(), -1));
                        } else if (type == boolean.class || type == Boolean.class) {
                            f.set(this, userPrefs.getBoolean(f.getName(), false));
                        }
                    } catch (Exception e) {
                        // Each field has its own try, so a failure skips only that field, unlike
                        // in saveUser.
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Counts person rows (mViewType 0) in this user's friend table, not the size of friendIDS.
     */
    @Override
    public int getFriendCount() {
        String mSqliteTableName = BizAdapterBeanDao.getTableName(UserAdapterBean.class, uid);
        return BizAdapterBeanDao.countRows("myfriends.db", mSqliteTableName, "mViewType = ?", new String[] {
                String.valueOf(0)
        });
    }

    /** 上下文 */
    private Context mContext;

    /**
     * In-memory friend ids used by isFriend, addFriend and removeFriend.
     */
    final HashSet<Long> friendIDS = new HashSet<Long>();
    /**
     * In-memory signed-friend ids, removed by removeSignFriend.
     */
    final HashSet<Long> mSignFriendIDS = new HashSet<Long>();
    /**
     * In-memory card-exchange ids, also emptied by clearCardExchangeUids.
     */
    final HashSet<Long> mCardExchangeUids = new HashSet<Long>();
    /**
     * Cache that getGroupInterface rebuilds when the uid changes.
     */
    private GroupInterfaceImpl mGroupInterfaceImpl = null;
}
