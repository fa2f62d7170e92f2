/*
 * Realm library module that includes every Realm model class of this library, for use in Realm
 * configurations.
 */
package com.sytevel.modules.wear.models;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class TraceModelRealmModule {
}
