// Stands in for Realm's Android database (io.realm.RealmMigration): a small file-backed store for
// running under Robolectric, where Realm's native library cannot load.
package io.realm;

public interface RealmMigration {
    /** Brings the store's tables up from version and returns the version they reached. */
    long execute(Realm realm, long version);
}
