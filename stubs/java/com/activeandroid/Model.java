// Stand-in for ActiveAndroid's Model base class, written for this project: each model's own "Id" column is its key.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    public Model() {
    }

    /** Inserts the row, or replaces the row with the same Id. */
    public void save() {
        TableInfo.ensureTable(getClass());
        ActiveAndroid.getDatabase().insertWithOnConflict(TableInfo.tableName(getClass()), null,
                TableInfo.values(this), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the rows with this model's Id. */
    public void delete() {
        TableInfo.ensureTable(getClass());
        Object id;
        try {
            id = TableInfo.idField(getClass()).get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ActiveAndroid.getDatabase().execSQL("DELETE FROM \"" + TableInfo.tableName(getClass()) + "\" WHERE Id=?",
                new Object[]{id});
    }
}
