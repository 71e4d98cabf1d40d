/*
 * Maps bean classes onto SQLite tables by reflection through one shared instance. Every public
 * call first goes through table(), which on a class's first use builds its Table (name, key,
 * column fields), issues CREATE TABLE IF NOT EXISTS and caches it. Writes turn fields into
 * ContentValues with put; reads create each entity by its no-argument constructor and fill it
 * through readColumn and readValue, which undo put's conversions.
 */
package org.brinovio.master;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brinovio.master.annotation.sqlite.Id;
import org.brinovio.master.db.sqlite.DbModel;
import org.brinovio.master.db.sqlite.OneToManyLazyLoader;
import org.brinovio.master.exception.BrinovioException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores plain beans in SQLite: one table per entity class, named after the class and created on
 * first use; one column per field of a simple type, named after the field, with booleans as 1/0
 * and dates as milliseconds. A field whose type is itself an entity holds that entity's key. The
 * key is the {@link Id} field, else the field named id; an int or long key is assigned by the
 * database on save and set back on the entity, any other key is set by the caller.
 */
public class BrinovioDb {

    private static final String DB_NAME = "brinovio.db";
    /**
     * Types stored directly as a column value; a field of any other type becomes a column only if
     * that type has a key field, and then stores that key.
     */
    private static final Set<Class<?>> SIMPLE_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            String.class, int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class,
            float.class, Float.class, double.class, Double.class, Date.class));

    private static BrinovioDb instance;

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private BrinovioDb(Context context) {
        db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized BrinovioDb create(Context context) {
        // While an instance is open, later calls return it and ignore their context.
        if (instance == null || !instance.db.isOpen()) {
            instance = new BrinovioDb(context);
        }
        return instance;
    }

    /**
     * For an auto key the key column is left out of the insert and SQLite's new row id is written
     * back, as an int for int or Integer keys, else a long; e.g. the first save into an empty
     * table sets the key to 1. insert returns -1 on failure, such as a duplicate text key, and the
     * entity is then left unchanged.
     */
    public void save(Object entity) {
        Table table = table(entity.getClass());
        long rowId = db.insert(table.name, null, table.values(entity, !table.autoKey));
        if (table.autoKey && rowId != -1) {
            Class<?> type = table.key.getType();
            set(table.key, entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    /**
     * Rewrites every non-key column of the row whose key equals the entity's key, bound as text;
     * the key itself is never changed.
     */
    public void update(Object entity) {
        Table table = table(entity.getClass());
        db.update(table.name, table.values(entity, false), table.keyColumn + " = ?",
                new String[]{String.valueOf(get(table.key, entity))});
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(table(clazz).name, null, null);
    }

    /**
     * where is SQL put after WHERE as given.
     */
    public void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz).name, where, null);
    }

    /**
     * The id is bound as text; the first matching row is returned, or null when none matches.
     */
    public <T> T findById(Object id, Class<T> clazz) {
        Table table = table(clazz);
        List<T> list = query(clazz, "SELECT * FROM " + table.name + " WHERE " + table.keyColumn + " = ?",
                String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + table(clazz).name);
    }

    /**
     * All rows ordered by key; orderBy is the direction ("desc" for newest first).
     */
    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        Table table = table(clazz);
        return query(clazz, "SELECT * FROM " + table.name + " ORDER BY " + table.keyColumn + " " + orderBy);
    }

    /**
     * where is SQL put after WHERE as given; it may end with its own ORDER BY.
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, "SELECT * FROM " + table(clazz).name + " WHERE " + where);
    }

    /**
     * Runs head + the class's table name + tail and returns each row as text values.
     */
    public List<DbModel> findDistinctAll(Class<?> clazz, String head, String tail) {
        List<DbModel> models = new ArrayList<DbModel>();
        // table() runs first, so a never-used class gets its table and an empty result rather than
        // an SQL error. Every value is read with getString, so a boolean comes back as "1" or "0"
        // and a date as its milliseconds; head and tail must carry their own spaces, e.g. "SELECT
        // DISTINCT name FROM " and "".
        Cursor cursor = db.rawQuery(head + table(clazz).name + tail, null);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.set(cursor.getColumnName(i), cursor.getString(i));
                }
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Loads the rows of listItemClazz whose field of the owner's type holds the owner's key, and
     * hands them to the owner's OneToManyLazyLoader field for that item class.
     */
    @SuppressWarnings("unchecked")
    public <O, M> void loadOneToMany(O entity, Class<O> ownerClazz, Class<M> listItemClazz) {
        // The foreign key is the item column whose field type is exactly the owner class; with
        // several such fields the last one's query wins, and with none the owner gets an empty
        // list.
        Table items = table(listItemClazz);
        Object ownerKey = get(table(ownerClazz).key, entity);
        List<M> list = new ArrayList<M>();
        for (Field field : items.columns) {
            if (field.getType() == ownerClazz) {
                list = query(listItemClazz, "SELECT * FROM " + items.name + " WHERE " + field.getName() + " = ?",
                        String.valueOf(ownerKey));
            }
        }
        // The matching loader field must already hold an instance; a null loader throws
        // NullPointerException at setList.
        for (Field field : ownerClazz.getDeclaredFields()) {
            if (field.getType() == OneToManyLazyLoader.class && field.getGenericType() instanceof ParameterizedType
                    && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[1] == listItemClazz) {
                ((OneToManyLazyLoader<O, M>) get(field, entity)).setList(list);
            }
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql, String... args) {
        Table table = table(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(clazz.cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Synchronized so two threads first using one class do not both build and cache a Table. An
     * existing table from an earlier run is reused as it is, so fields added to the class later
     * get no column.
     */
    private synchronized Table table(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table(clazz);
            db.execSQL(table.createSql());
            tables.put(clazz, table);
        }
        return table;
    }

    private static final class Table {
        final Class<?> clazz;
        final String name;
        final Field key;
        final String keyColumn;
        final boolean autoKey;
        /** every column but the key; column name = field name */
        final List<Field> columns = new ArrayList<Field>();

        Table(Class<?> clazz) {
            this.clazz = clazz;
            // e.g. com.x.Outer$Item gives the table com_x_Outer_Item.
            name = clazz.getName().replace('.', '_').replace('$', '_');
            key = keyField(clazz);
            if (key == null) {
                throw new BrinovioException(clazz.getName() + " has no @Id or id field");
            }
            Id id = key.getAnnotation(Id.class);
            keyColumn = id != null && !id.column().isEmpty() ? id.column() : key.getName();
            Class<?> keyType = key.getType();
            // Only int and long keys, boxed or not, are auto keys with INTEGER PRIMARY KEY
            // AUTOINCREMENT; any other key type gets a TEXT PRIMARY KEY column.
            autoKey = keyType == int.class || keyType == Integer.class || keyType == long.class || keyType == Long.class;
            // Only fields declared on the class itself are mapped, so inherited fields are not
            // stored; synthetic fields such as an inner class's outer reference, statics and
            // transients are skipped, as are types like lists that are neither simple nor keyed.
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!field.equals(key) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()
                        && (SIMPLE_TYPES.contains(field.getType()) || keyField(field.getType()) != null)) {
                    columns.add(field);
                }
            }
        }

        /**
         * e.g. an auto-keyed class with String name and int age gives CREATE TABLE IF NOT EXISTS
         * pkg_User (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER), in
         * getDeclaredFields order.
         */
        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (")
                    .append(keyColumn).append(autoKey ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            for (Field field : columns) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object entity, boolean withKey) {
            ContentValues values = new ContentValues();
            if (withKey) {
                put(values, keyColumn, get(key, entity));
            }
            for (Field field : columns) {
                put(values, field.getName(), get(field, entity));
            }
            return values;
        }

        /**
         * The key is read first, then each column, into a fresh instance.
         */
        Object read(Cursor cursor) {
            Object entity = newInstance(clazz);
            readColumn(cursor, keyColumn, key, entity);
            for (Field field : columns) {
                readColumn(cursor, field.getName(), field, entity);
            }
            return entity;
        }
    }

    private static Field keyField(Class<?> clazz) {
        Field idField = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (field.getName().equals("id")) {
                idField = field;
            }
        }
        return idField;
    }

    /**
     * An entity-typed field takes the SQL type of that entity's key, found recursively; e.g. a
     * field whose entity has a long key becomes INTEGER.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return SIMPLE_TYPES.contains(type) ? "INTEGER" : sqlType(keyField(type).getType());
    }

    /**
     * Any value not matched above is taken as an entity and replaced by its key, recursively, so
     * an owner with key 7 stores 7 and an owner with a null key stores NULL.
     */
    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            put(values, column, get(keyField(value.getClass()), value));
        }
    }

    private static void readColumn(Cursor cursor, String column, Field field, Object entity) {
        int index = cursor.getColumnIndex(column);
        // An absent column (index -1) or a NULL leaves the constructor's value, which also keeps
        // null out of primitive fields.
        if (index >= 0 && !cursor.isNull(index)) {
            set(field, entity, readValue(cursor, index, field.getType()));
        }
    }

    /**
     * Converts by the field's Java type, undoing put: nonzero integers become true, milliseconds
     * become a Date.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        // an entity field: a bean of that type holding only its key
        Field key = keyField(type);
        Object reference = newInstance(type);
        set(key, reference, readValue(cursor, index, key.getType()));
        return reference;
    }

    /**
     * A private no-argument constructor works; a class without one, such as a non-static inner
     * class, fails with BrinovioException.
     */
    private static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BrinovioException(e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new BrinovioException(e);
        }
    }

    /**
     * Field.set unboxes, so an Integer can fill an int field; readColumn never passes null here.
     */
    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new BrinovioException(e);
        }
    }
}
