// Stands in for Realm's Android database (io.realm.RealmObject): a small file-backed store for
// running under Robolectric, where Realm's native library cannot load. Model classes extend this;
// the store maps their fields to table columns by name.
package io.realm;

public abstract class RealmObject {
}
