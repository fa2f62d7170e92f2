// Stands in for Realm's Android database (io.realm.RealmQuery): a small file-backed store for
// running under Robolectric, where Realm's native library cannot load. Each condition narrows the
// store's live objects of one class by a field's value.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> mObjects;

    RealmQuery(List<E> objects) {
        mObjects = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return keep(fieldName, value);
    }

    public E findFirst() {
        return mObjects.isEmpty() ? null : mObjects.get(0);
    }

    public RealmResults<E> findAllSorted(final String fieldName, final boolean sortAscending) {
        RealmResults<E> results = new RealmResults<>(mObjects);
        results.sort((a, b) -> compare(Realm.get(a, fieldName), Realm.get(b, fieldName)) * (sortAscending ? 1 : -1));
        return results;
    }

    private RealmQuery<E> keep(String fieldName, Object value) {
        mObjects.removeIf(object -> !Objects.equals(Realm.get(object, fieldName), value));
        return this;
    }

    /** Orders null before any value. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
