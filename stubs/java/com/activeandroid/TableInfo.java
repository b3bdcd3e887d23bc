// Part of the ActiveAndroid stand-in written for this project: reads a model's @Table/@Column annotations, creates
// the table when the seed script did not, and maps query rows to new model instances.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TableInfo {

    private static final Set<Class<?>> sReady = new HashSet<>();

    private TableInfo() {
    }

    static synchronized void reset() {
        sReady.clear();
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The @Column fields of the class and its superclasses. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    public static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getAnnotation(Column.class).name().equals("Id")) {
                return f;
            }
        }
        throw new IllegalStateException(type.getName() + " has no Id column");
    }

    /** Creates the model's table (IF NOT EXISTS) the first time the model is used. */
    public static synchronized void ensureTable(Class<?> type) {
        if (sReady.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        String sep = "";
        for (Field f : columns(type)) {
            String name = f.getAnnotation(Column.class).name();
            Class<?> t = f.getType();
            boolean integer = t == int.class || t == Integer.class;
            sql.append(sep).append('"').append(name).append("\" ").append(integer ? "INTEGER" : "TEXT");
            if (name.equals("Id")) {
                sql.append(" PRIMARY KEY");
            }
            sep = ", ";
        }
        sql.append(')');
        ActiveAndroid.getDatabase().execSQL(sql.toString());
        sReady.add(type);
    }

    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = f.getAnnotation(Column.class).name();
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Integer) {
                    values.put(name, (Integer) v);
                } else {
                    values.put(name, String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Maps every row to a new instance; columns missing from the row leave the field as it is. */
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                    if (index < 0) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            f.set(item, null);
                        }
                    } else if (t == int.class) {
                        f.setInt(item, cursor.getInt(index));
                    } else if (t == Integer.class) {
                        f.set(item, cursor.getInt(index));
                    } else {
                        f.set(item, cursor.getString(index));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
