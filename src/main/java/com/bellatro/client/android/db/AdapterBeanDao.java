/*
 * Maps public fields of plain Java classes to SQLite columns by reflection. It shares one cache of
 * open databases and one cache of tables already prepared across every caller. Each read or insert
 * first calls prepare, which opens the file and runs CREATE TABLE IF NOT EXISTS once per table.
 * Rows come back through fromCursor as new instances of the class. updateInTable, deleteRows and
 * countRows skip prepare and return 0 when the table is absent, instead of creating it.
 */
package com.bellatro.client.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quadavik.RMTApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * SQLite store of UserInfoBean rows. A class has its table named after it (plus "_uid" for per-user
 * tables); tables are created from the class' public fields on first use.
 */
public class AdapterBeanDao {

    /**
     * Keyed by absolute file path, so "a.db" and the same file given by full path share one
     * connection.
     */
    private static final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    /**
     * Entries are "databasePath|table" strings for tables whose CREATE statement has already run
     * on the current connection.
     */
    private static final HashSet<String> tables = new HashSet<String>();

    /** Opens (once per file) the database of that name in the app's database folder, or at that path. */
    public static synchronized SQLiteDatabase openDatabase(String db) {
        // A leading "/" means an absolute path; any other name resolves inside the app's databases
        // folder.
        File file = db.startsWith("/") ? new File(db) : RMTApplication.instance.getDatabasePath(db);
        String key = file.getAbsolutePath();
        SQLiteDatabase database = databases.get(key);
        // A connection that has been closed is reopened and replaces the stale entry.
        if (database == null || !database.isOpen()) {
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            databases.put(key, database);
            // Clearing every entry, not just this file's, makes prepare re-run its CREATE TABLE IF
            // NOT EXISTS for all tables after any reopen. The statement is harmless on existing
            // tables.
            tables.clear();
        }
        return database;
    }

    /**
     * A public field is a column only when it is neither static nor final and its type is a
     * primitive other than char or byte, or String, Long, Integer, Boolean or Double. For example,
     * a float field is kept, while a Float or char field is ignored.
     */
    static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            Class<?> t = f.getType();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (t.isPrimitive() && t != char.class && t != byte.class
                    || t == String.class || t == Long.class || t == Integer.class || t == Boolean.class || t == Double.class)) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Wrapping the name in double quotes makes SQLite read it as an identifier, so names that are
     * SQL keywords still work.
     */
    private static String q(String table) {
        return "\"" + table + "\"";
    }

    /** Opens the database and makes sure the table exists (with the class' columns, or the values' keys). */
    static synchronized SQLiteDatabase prepare(String db, String table, Class<?> cls, ContentValues values) {
        SQLiteDatabase database = openDatabase(db);
        // The path from the open connection keeps the cache key the same however the database was
        // named.
        String key = database.getPath() + "|" + table;
        if (tables.contains(key)) {
            return database;
        }
        // SQLite adds the _id key itself. The columns are fixed when the table is first created,
        // and later calls never add columns to an existing table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table)).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        if (cls != null) {
            for (Field f : columns(cls)) {
                Class<?> t = f.getType();
                // String fields become TEXT; double, float and Double become REAL; every other
                // accepted type, booleans included, becomes INTEGER.
                sql.append(", ").append(q(f.getName())).append(t == String.class ? " TEXT"
                        : t == double.class || t == float.class || t == Double.class ? " REAL" : " INTEGER");
            }
        } else if (values != null) {
            // Without a class, the columns come from the keys of the values being inserted and are
            // left untyped. This happens only when the table does not exist yet.
            for (String name : values.keySet()) {
                sql.append(", ").append(q(name));
            }
        }
        database.execSQL(sql.append(")").toString());
        tables.add(key);
        return database;
    }

    /**
     * The name is matched unquoted against sqlite_master, so it must be the bare table name.
     */
    private static boolean exists(SQLiteDatabase database, String table) {
        return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { table }) > 0;
    }

    /**
     * Needs a public no-argument constructor, and any reflection failure surfaces as
     * IllegalStateException. Only fields accepted by columns are filled.
     */
    public static <T> T fromCursor(Cursor cursor, Class<T> cls) {
        try {
            T bean = cls.newInstance();
            for (Field f : columns(cls)) {
                int i = cursor.getColumnIndex(f.getName());
                // A column missing from the result, or holding NULL, leaves the field at its
                // constructor value, for example when the query asked for only some columns.
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(bean, cursor.getString(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(bean, cursor.getLong(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(bean, cursor.getInt(i));
                } else if (t == short.class) {
                    f.set(bean, cursor.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans are stored as 0 or 1, so any non-zero value reads as true.
                    f.set(bean, cursor.getInt(i) != 0);
                } else if (t == float.class) {
                    f.set(bean, cursor.getFloat(i));
                } else {
                    // Only double and Double reach this branch, because columns rejects every
                    // other type.
                    f.set(bean, cursor.getDouble(i));
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A minus sign becomes "n" so the name stays a plain identifier. For example, class
     * UserAdapterBean with uid -5 gives "UserAdapterBean_n5", and uid 42 gives
     * "UserAdapterBean_42".
     */
    public static String getTableName(Class<?> cls, long uid) {
        return cls.getSimpleName() + "_" + String.valueOf(uid).replace('-', 'n');
    }

    public static String tableName(Class<?> cls, long uid) {
        return getTableName(cls, uid);
    }

    /** The friends' table of that user in "myfriends.db" (created when missing); callers query it by this name. */
    public static String getDbPath(Class<?> cls, long uid) {
        String table = getTableName(cls, uid);
        // Creates the table ahead of time, so callers can query it by name at once.
        prepare("myfriends.db", table, cls, null);
        return table;
    }

    // ---- tables named after the class

    public static <T> T queryOne(String db, Class<T> cls, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy) {
        // The table name is the class's simple name with no uid suffix.
        return queryFirst(db, cls.getSimpleName(), cls, columns, selection, args, groupBy, having, orderBy);
    }

    public static <T> List<T> queryList(String db, Class<T> cls, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy) {
        return queryWithLimit(db, cls, columns, selection, args, groupBy, having, orderBy, null);
    }

    public static <T> List<T> queryWithLimit(String db, Class<T> cls, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy, String limit) {
        return query(db, cls.getSimpleName(), cls, columns, selection, args, groupBy, having, orderBy, limit);
    }

    public static long insert(String db, Class<?> cls, ContentValues values) {
        // Column names in the values must already exist in the table built from the class fields.
        return prepare(db, cls.getSimpleName(), cls, null).insert(q(cls.getSimpleName()), null, values);
    }

    public static int update(String db, Class<?> cls, ContentValues values, String where, String[] args) {
        return prepare(db, cls.getSimpleName(), cls, null).update(q(cls.getSimpleName()), values, where, args);
    }

    public static int delete(String db, Class<?> cls, String where, String[] args) {
        return prepare(db, cls.getSimpleName(), cls, null).delete(q(cls.getSimpleName()), where, args);
    }

    public static void deleteAll(String db, Class<?> cls) {
        delete(db, cls, null, null);
    }

    public static void deleteById(String db, Class<?> cls, long id) {
        delete(db, cls, "_id = ?", new String[] { String.valueOf(id) });
    }

    // ---- explicitly named tables

    public static <T> T queryFirst(String db, String table, Class<T> cls, String[] columns, String selection, String[] args,
            String groupBy, String having, String orderBy) {
        // A limit of "1" fetches at most one row; an empty result gives null.
        List<T> list = query(db, table, cls, columns, selection, args, groupBy, having, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T queryOneInTable(String db, String table, Class<T> cls, String[] columns, String selection,
            String[] args, String groupBy, String having, String orderBy) {
        return queryFirst(db, table, cls, columns, selection, args, groupBy, having, orderBy);
    }

    public static <T> ArrayList<T> queryListInTable(String db, String table, Class<T> cls, String[] columns,
            String selection, String[] args, String groupBy, String having, String orderBy) {
        return query(db, table, cls, columns, selection, args, groupBy, having, orderBy, null);
    }

    protected static <T> ArrayList<T> query(String db, String table, Class<T> cls, String[] columns, String selection,
            String[] args, String groupBy, String having, String orderBy, String limit) {
        ArrayList<T> list = new ArrayList<T>();
        // Passing the class to prepare lets a query on a table that does not exist yet create it
        // from the class fields, so it returns an empty list rather than failing.
        Cursor cursor = prepare(db, table, cls, null).query(q(table), columns, selection, args, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor, cls));
            }
        } finally {
            // Closed even when fromCursor throws, so a bad row cannot leak the cursor.
            cursor.close();
        }
        return list;
    }

    public static long insertIntoTable(String db, String table, ContentValues values) {
        // If the table already exists, this insert may only use columns it already has.
        return prepare(db, table, null, values).insert(q(table), null, values);
    }

    public static int updateInTable(String db, String table, ContentValues values, String where, String[] args) {
        SQLiteDatabase database = openDatabase(db);
        // Returns the number of rows changed, or 0 when the table does not exist.
        return exists(database, table) ? database.update(q(table), values, where, args) : 0;
    }

    public static int deleteRows(String db, String table, String where, String[] args) {
        SQLiteDatabase database = openDatabase(db);
        return exists(database, table) ? database.delete(q(table), where, args) : 0;
    }

    public static int countRows(String db, String table, String where, String[] args) {
        SQLiteDatabase database = openDatabase(db);
        // Narrowed to int from the long count.
        return exists(database, table) ? (int) DatabaseUtils.queryNumEntries(database, q(table), where, args) : 0;
    }

    public static int countInTable(String db, String table, String where, String[] args) {
        return countRows(db, table, where, args);
    }
}
