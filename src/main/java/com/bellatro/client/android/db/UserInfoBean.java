package com.bellatro.client.android.db;

import android.content.ContentValues;

import java.lang.reflect.Field;

/**
 * Base of the rows kept by AdapterBeanDao: every public non-static field is a column of the same
 * name (long, int, boolean, double, float, String); the table adds an integer key "_id".
 */
public class UserInfoBean {

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : AdapterBeanDao.columns(getClass())) {
                Object v = f.get(this);
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
