package org.brinovio.master.db.sqlite;

import java.util.HashMap;

/**
 * One row of a free query, column name to text value.
 */
public class DbModel {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public void set(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        // Returns null for an unknown column and for a NULL value alike.
        return values.get(column);
    }
}
