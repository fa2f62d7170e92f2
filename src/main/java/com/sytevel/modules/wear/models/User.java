/*
 * A Realm-stored user with an id and me and premium flags; only userId has a getter.
 */
package com.sytevel.modules.wear.models;

import io.realm.RealmObject;

public class User extends RealmObject {
    private long userId;
    private boolean me;
    private boolean premium;

    public long getUserId() {
        return userId;
    }
}
