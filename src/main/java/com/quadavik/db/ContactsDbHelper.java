package com.quadavik.db;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.List;

public final class ContactsDbHelper {

    /** My friends whose name, pinyin or company contain keyword (all when empty), in letter order. */
    public static List<UserAdapterBean> searchContacts(long myUid, int offset, int limit, String keyword) {
        return BizAdapterBeanDao.queryContacts(myUid, offset, limit, keyword);
    }
}
