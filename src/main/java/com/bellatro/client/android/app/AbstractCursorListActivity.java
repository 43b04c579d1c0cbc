package com.bellatro.client.android.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bellatro.client.android.db.AdapterBeanDao;

/**
 * A list over a cursor of a local database. The database named by {@link #getDatabaseName()} (or
 * {@link #getDbName()}) is open in {@link #database} / {@link #mDatabase} once super.onCreate has
 * run; the subclass keeps its cursor in {@link #cursor} or {@link #mCursor}, and the base closes it
 * when the screen goes away.
 */
public abstract class AbstractCursorListActivity extends AbstractListActivity {

    protected SQLiteDatabase database;
    protected SQLiteDatabase mDatabase;
    protected Cursor cursor;
    protected Cursor mCursor;

    public String getDatabaseName() {
        return getDbName();
    }

    public String getDbName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = mDatabase = AdapterBeanDao.openDatabase(getDatabaseName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Cursor c : new Cursor[] { cursor, mCursor }) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }
}
