// Stands in for Realm's Android database (io.realm.internal.Table): a small file-backed store for
// running under Robolectric, where Realm's native library cannot load. A table holds named, typed
// columns and its rows as arrays indexed by column; the store file keeps the tables serialized.
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Keeps each table's column names, types, nullability and rows in Java lists that are serialized
 * with the object, unlike Realm's Table, which wraps a pointer to storage held by Realm's native
 * core library.
 */
public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> mNames = new ArrayList<>();
    private final ArrayList<ColumnType> mTypes = new ArrayList<>();
    private final ArrayList<Boolean> mNullable = new ArrayList<>();
    private final ArrayList<Object[]> mRows = new ArrayList<>();

    public long addColumn(ColumnType type, String name) {
        return addColumn(type, name, false);
    }

    /** Existing rows get null in a nullable column, else the type's default. */
    public long addColumn(ColumnType type, String name, boolean isNullable) {
        mNames.add(name);
        mTypes.add(type);
        mNullable.add(isNullable);
        int column = mNames.size() - 1;
        for (int row = 0; row < mRows.size(); row++) {
            Object[] values = Arrays.copyOf(mRows.get(row), mNames.size());
            values[column] = emptyValue(column);
            mRows.set(row, values);
        }
        return column;
    }

    public long addEmptyRow() {
        Object[] values = new Object[mNames.size()];
        for (int column = 0; column < values.length; column++) {
            values[column] = emptyValue(column);
        }
        mRows.add(values);
        return mRows.size() - 1;
    }

    public long size() {
        return mRows.size();
    }

    public long getColumnCount() {
        return mNames.size();
    }

    public String getColumnName(long columnIndex) {
        return mNames.get((int) columnIndex);
    }

    public long getColumnIndex(String name) {
        return mNames.indexOf(name);
    }

    public void convertColumnToNullable(long columnIndex) {
        mNullable.set((int) columnIndex, true);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setDouble(long columnIndex, long rowIndex, double value) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        setValue(columnIndex, rowIndex, value);
    }

    public Object getValue(long columnIndex, long rowIndex) {
        return mRows.get((int) rowIndex)[(int) columnIndex];
    }

    public void setValue(long columnIndex, long rowIndex, Object value) {
        if (value == null && !mNullable.get((int) columnIndex)) {
            throw new IllegalArgumentException("Column '" + getColumnName(columnIndex) + "' is not nullable.");
        }
        mRows.get((int) rowIndex)[(int) columnIndex] = value;
    }

    private Object emptyValue(int column) {
        if (mNullable.get(column)) {
            return null;
        }
        switch (mTypes.get(column)) {
            case BOOLEAN:
                return false;
            case DOUBLE:
                return 0.0;
            case INTEGER:
                return 0L;
            case DATE:
                return new Date(0);
            default:
                return "";
        }
    }
}
