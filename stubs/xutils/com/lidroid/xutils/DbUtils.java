// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (not served by any registry here): only what
// the app calls. A small object store over SQLite: one table per entity class (named after the
// class), one column per non-static, non-transient field of a simple type; a field named "id" or
// "_id" of an integer type is the auto-increment key. Tables are created on first use; values are
// always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps entity classes to SQLite tables by reflection. tableOf builds and caches a Table per class:
 * the name is the class name with '.' and '$' turned into '_', fields are collected from the class
 * up to Object, and the first integer-typed id or _id field becomes the key. It also creates the
 * table once per instance, so save, findAll and delete always find the table present. put and read
 * convert values on the way in and out, storing booleans as 0 or 1, Date as epoch milliseconds and
 * char as one-character text.
 */
public final class DbUtils {

    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    private final Set<String> knownTables = new HashSet<>();
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** The store kept in the app's database file dbName (one instance per file). */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils db = INSTANCES.get(dbName);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.getApplicationContext() != null
                    ? context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
                    : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(dbName, db);
        }
        return db;
    }

    /** Logs every SQL statement when on. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Runs each write in a transaction when on. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Inserts the entity; a generated key is written back into its id field. */
    public synchronized void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Table table = tableOf(entity.getClass());
        begin();
        try {
            ContentValues values = new ContentValues();
            for (Field f : table.columns) {
                if (f != table.id) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            log("INSERT INTO " + table.name + " " + values);
            long rowId = database.insertOrThrow(quote(table.name), null, values);
            // This stub writes the generated row id back into the entity on every save, whereas
            // xUtils 2's save leaves the id untouched and only its saveBindingId sets it.
            if (table.id != null) {
                Class<?> t = table.id.getType();
                table.id.set(entity, (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId);
            }
            success();
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException("save " + table.name + " failed", e);
        } finally {
            end();
        }
    }

    /** All rows of the entity's table, in the order they were saved. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        // This stub creates the table when it is missing, so a class that was never saved gives an
        // empty list, whereas xUtils 2's findAll returns null when the table does not exist.
        Table table = tableOf(entityType);
        String sql = "SELECT * FROM " + quote(table.name) + " ORDER BY rowid";
        log(sql);
        List<T> result = new ArrayList<>();
        try (Cursor c = database.rawQuery(sql, null)) {
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T item = ctor.newInstance();
                for (Field f : table.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        read(c, i, f, item);
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException("findAll " + table.name + " failed", e);
        }
        return result;
    }

    /** Deletes the rows of the entity's table that match where (all rows when where is null). */
    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Table table = tableOf(entityType);
        String whereSql = where == null ? null : where.getWhereSql();
        String[] args = null;
        if (where != null) {
            Object[] raw = where.getWhereArgs();
            args = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                args[i] = String.valueOf(raw[i]);
            }
        }
        log("DELETE FROM " + table.name + (whereSql == null ? "" : " WHERE " + whereSql));
        begin();
        try {
            database.delete(quote(table.name), whereSql, args);
            success();
        } catch (RuntimeException e) {
            throw new DbException("delete from " + table.name + " failed", e);
        } finally {
            end();
        }
    }

    // ---- mapping ----

    private static final class Table {
        String name;
        final List<Field> columns = new ArrayList<>();
        Field id;
    }

    private final Map<Class<?>, Table> tables = new HashMap<>();

    private Table tableOf(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table();
            table.name = type.getName().replace('.', '_').replace('$', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    table.columns.add(f);
                    if (table.id == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))
                            && "INTEGER".equals(sqlType(f.getType())) && f.getType() != boolean.class
                            && f.getType() != Boolean.class) {
                        table.id = f;
                    }
                }
            }
            if (table.columns.isEmpty()) {
                throw new DbException("no storable fields in " + type.getName());
            }
            tables.put(type, table);
        }
        createTableIfNeeded(table);
        return table;
    }

    private void createTableIfNeeded(Table table) throws DbException {
        if (knownTables.contains(table.name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        boolean first = true;
        for (Field f : table.columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == table.id) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        sql.append(')');
        log(sql.toString());
        try {
            database.execSQL(sql.toString());
        } catch (RuntimeException e) {
            throw new DbException("create table " + table.name + " failed", e);
        }
        knownTables.add(table.name);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void put(ContentValues v, String key, Object value) {
        if (value == null) {
            v.putNull(key);
        } else if (value instanceof String) {
            v.put(key, (String) value);
        } else if (value instanceof Character) {
            v.put(key, value.toString());
        } else if (value instanceof Boolean) {
            v.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof java.util.Date) {
            v.put(key, ((java.util.Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float) {
            v.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            v.put(key, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            v.put(key, (byte[]) value);
        }
    }

    private static void read(Cursor c, int i, Field f, Object target) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(target, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(target, c.getString(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (!s.isEmpty()) {
                f.set(target, s.charAt(0));
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(target, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(target, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(target, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(target, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(target, c.getInt(i) != 0);
        } else if (t == java.util.Date.class) {
            f.set(target, new java.util.Date(c.getLong(i)));
        } else if (t == double.class || t == Double.class) {
            f.set(target, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(target, c.getFloat(i));
        } else if (t == byte[].class) {
            f.set(target, c.getBlob(i));
        }
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    // ---- transactions / logging ----

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
