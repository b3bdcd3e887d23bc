// Stand-in for ActiveAndroid's From query clause, written for this project: builds one SELECT and binds every value
// as a parameter.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final String[] columns;
    private String where;
    private Object[] args = new Object[0];
    private String orderBy;
    private int limit = -1;

    From(Class<? extends Model> type, String[] columns) {
        this.type = type;
        this.columns = columns;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo.ensureTable(type);
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns.length == 0 ? "*" : String.join(", ", columns));
        sql.append(" FROM \"").append(TableInfo.tableName(type)).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        // every table has typed columns, so text arguments compare by the column's affinity
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql.toString(), values);
        return (List<T>) TableInfo.load(type, cursor);
    }

    public <T extends Model> T executeSingle() {
        if (limit < 0) {
            limit = 1;
        }
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
