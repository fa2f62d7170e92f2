/*
 * A Realm-stored key/value record whose value is always a String. dataType holds one of the five
 * DATA_TYPE_ codes, which this class neither checks nor converts by.
 */
package com.sytevel.modules.wear.models;

import io.realm.RealmObject;

public class Info extends RealmObject {
    public static final Integer DATA_TYPE_STRING = 0;
    public static final Integer DATA_TYPE_BOOLEAN = 1;
    public static final Integer DATA_TYPE_INTEGER = 2;
    public static final Integer DATA_TYPE_LONG = 3;
    public static final Integer DATA_TYPE_DOUBLE = 4;

    private String key;
    private String value;
    private Integer dataType;

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }
}
