// Stands in for Realm's Android database (io.realm.internal.ColumnType): a small file-backed store
// for running under Robolectric, where Realm's native library cannot load.
package io.realm.internal;

public enum ColumnType {
    BOOLEAN, DOUBLE, INTEGER, DATE, STRING
}
