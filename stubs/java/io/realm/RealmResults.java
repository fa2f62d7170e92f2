// Stands in for Realm's Android database (io.realm.RealmResults): a small file-backed store for
// running under Robolectric, where Realm's native library cannot load. A query's result: a list of
// the store's live objects.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public E first() {
        if (isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }
}
