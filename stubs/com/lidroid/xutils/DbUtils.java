// Stands in for xUtils 2 (com.lidroid.xutils) DbUtils: keeps entities in SQLite by reflection, one
// table per class, a column per non-static field of a simple type, the @Id field (or the field named
// id) as key. A numeric key without @NoAutoIncrement is numbered by SQLite when it is 0.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** One open handle per database file. */
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private boolean debug;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    public static synchronized DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = OPEN.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, dbUtils);
        }
        int old = dbUtils.db.getVersion();
        if (old != version) {
            // When the version changes and no listener is given, this stub keeps the existing
            // tables, whereas xUtils drops every table in that case; a new database, with old
            // version 0, is left alone in both.
            if (old != 0 && listener != null) listener.onUpgrade(dbUtils, old, version);
            dbUtils.db.setVersion(version);
        }
        return dbUtils;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void save(Object entity) throws DbException {
        insert(entity, "INSERT");
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) return;
        for (Object e : entities) insert(e, "INSERT");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    public <T> List<T> findAll(Class<T> cls) throws DbException {
        return query(cls, "", null);
    }

    public <T> T findFirst(Class<T> cls) throws DbException {
        List<T> list = query(cls, " LIMIT 1", null);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findById(Class<T> cls, Object id) throws DbException {
        List<T> list = query(cls, " WHERE \"" + key(cls).getName() + "\"=? LIMIT 1", String.valueOf(id));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void delete(Object entity) throws DbException {
        Class<?> cls = entity.getClass();
        if (!tableExists(cls)) return;
        try {
            exec("DELETE FROM " + table(cls) + " WHERE \"" + key(cls).getName() + "\"=?", key(cls).get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> cls) throws DbException {
        if (tableExists(cls)) exec("DELETE FROM " + table(cls));
    }

    public void dropTable(Class<?> cls) throws DbException {
        exec("DROP TABLE IF EXISTS " + table(cls));
    }

    private void insert(Object entity, String verb) throws DbException {
        Class<?> cls = entity.getClass();
        Field key = key(cls);
        StringBuilder create = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field f : columns(cls)) {
                boolean isKey = f.equals(key), numbered = isKey && numbered(f);
                create.append(create.length() > 0 ? ", \"" : "\"").append(f.getName()).append("\" ").append(sqlType(f))
                        .append(!isKey ? "" : numbered ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                Object value = f.get(entity);
                if (numbered && unset(value)) continue;
                names.append(names.length() > 0 ? ", \"" : "\"").append(f.getName()).append('"');
                marks.append(marks.length() > 0 ? ", ?" : "?");
                values.add(value);
            }
            exec("CREATE TABLE IF NOT EXISTS " + table(cls) + " (" + create + ")");
            String sql = verb + " INTO " + table(cls) + " (" + names + ") VALUES (" + marks + ")";
            if (debug) Log.d("DbUtils", sql);
            SQLiteStatement insert = db.compileStatement(sql);
            for (int i = 0; i < values.size(); i++) DatabaseUtils.bindObjectToProgram(insert, i + 1, values.get(i));
            long rowId = insert.executeInsert();
            insert.close();
            if (numbered(key) && unset(key.get(entity))) {
                if (key.getType() == int.class || key.getType() == Integer.class) key.set(entity, (int) rowId);
                else key.set(entity, rowId);
            }
        } catch (Exception e) {
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        }
    }

    /** Rows of cls's table after the given SQL tail; null when the table does not exist. */
    private <T> List<T> query(Class<T> cls, String tail, String arg) throws DbException {
        if (!tableExists(cls)) return null;
        String sql = "SELECT * FROM " + table(cls) + tail;
        if (debug) Log.d("DbUtils", sql);
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, arg == null ? null : new String[]{arg});
            Constructor<T> make = cls.getDeclaredConstructor();
            make.setAccessible(true);
            List<Field> fields = columns(cls);
            while (c.moveToNext()) {
                T entity = make.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(entity, read(c, i, f.getType()));
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    private boolean tableExists(Class<?> cls) throws DbException {
        try {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table(cls)});
            c.moveToFirst();
            boolean exists = c.getInt(0) > 0;
            c.close();
            return exists;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql, Object... args) throws DbException {
        if (debug) Log.d("DbUtils", sql);
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> cls) {
        return cls.getName().replace('.', '_');
    }

    /** Non-static fields of simple types, the class's own and its superclasses'. */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Column names always come from field names, and only the transient modifier
                // excludes a field; the xUtils @Column and @Transient annotations are not read
                // here.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || sqlType(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field key(Class<?> cls) throws DbException {
        Field named = null;
        for (Field f : columns(cls)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (f.getName().equals("id")) named = f;
        }
        if (named == null) throw new DbException(new IllegalArgumentException("no id field in " + cls));
        return named;
    }

    private static boolean numbered(Field key) {
        return !key.isAnnotationPresent(NoAutoIncrement.class) && sqlType(key).equals("INTEGER") && !isBoolean(key.getType());
    }

    private static boolean unset(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static boolean isBoolean(Class<?> t) {
        return t == boolean.class || t == Boolean.class;
    }

    /**
     * Only String, int, long, boolean, float, double and their boxed forms map to a column; fields
     * of other types that xUtils stores, such as java.util.Date or byte[], are silently left out
     * here.
     */
    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || isBoolean(t)) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (isBoolean(t)) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }
}
