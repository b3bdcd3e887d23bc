// Stand-in for ActiveAndroid's Select query builder, written for this project.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    private final String[] columns;

    public Select() {
        this.columns = new String[0];
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, columns);
    }
}
