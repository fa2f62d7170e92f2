// Stands in for Realm's Android database (io.realm.Realm): a small file-backed store for running
// under Robolectric, where Realm's native library cannot load.
//
// The open instances of one file share a store, read from the file when the first one opens and
// let go when the last one closes. The file holds, in Java serialization, the schema version
// (writeLong) and then a LinkedHashMap<String, io.realm.internal.Table> keyed by the model's simple
// class name (writeObject). When the file's version is below the configured one, the configured
// migration runs on the tables and the file is saved with the version it returns; a new file gets
// the configured version. A model's fields (not static, transient or synthetic) map to the columns
// of the same name, and columns that fields lack are added when the class is first used. Objects
// are live: one object per row while the store is open, and commitTransaction writes every object
// back to its row and saves the file.
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<String, Store> sStores = new HashMap<>();
    private static RealmConfiguration sDefaultConfiguration;

    private final Store mStore;

    private Realm(Store store) {
        mStore = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Object getDefaultModule() {
        return new DefaultModule();
    }

    public static synchronized Realm getDefaultInstance() {
        String path = sDefaultConfiguration.mFile.getAbsolutePath();
        Store store = sStores.get(path);
        if (store == null) {
            store = new Store(sDefaultConfiguration);
            new Realm(store).open();
            sStores.put(path, store);
        }
        store.mOpenCount++;
        return new Realm(store);
    }

    public String getPath() {
        return mStore.mConfiguration.mFile.getAbsolutePath();
    }

    public void close() {
        synchronized (Realm.class) {
            if (--mStore.mOpenCount == 0) {
                sStores.remove(getPath());
            }
        }
    }

    /** The open instances share one store, so there is nothing newer to read. */
    public void refresh() {
    }

    public void beginTransaction() {
        mStore.mWriteLock.lock();
    }

    public void commitTransaction() {
        try {
            for (Map.Entry<Class<?>, List<? extends RealmObject>> entry : mStore.mObjects.entrySet()) {
                Table table = mStore.mTables.get(entry.getKey().getSimpleName());
                List<? extends RealmObject> objects = entry.getValue();
                for (int row = 0; row < objects.size(); row++) {
                    for (Field field : fields(entry.getKey())) {
                        Object value = get(objects.get(row), field);
                        table.setValue(table.getColumnIndex(field.getName()), row,
                                value instanceof Integer ? Long.valueOf((Integer) value) : value);
                    }
                }
            }
            save();
        } finally {
            mStore.mWriteLock.unlock();
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        List<E> objects = objects(clazz);
        E object = newObject(clazz, getTable(clazz).addEmptyRow());
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(objects(clazz));
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        return mStore.mTables.computeIfAbsent(clazz.getSimpleName(), name -> new Table());
    }

    static Object get(RealmObject object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(object, field);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
    }

    @SuppressWarnings("unchecked")
    private void open() {
        RealmConfiguration configuration = mStore.mConfiguration;
        boolean exists = configuration.mFile.exists();
        if (exists) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.mFile))) {
                mStore.mVersion = in.readLong();
                mStore.mTables = (Map<String, Table>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read " + getPath(), e);
            }
        }
        if (!exists || mStore.mVersion < configuration.mSchemaVersion) {
            mStore.mVersion = exists && configuration.mMigration != null
                    ? configuration.mMigration.execute(this, mStore.mVersion) : configuration.mSchemaVersion;
            save();
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mStore.mConfiguration.mFile))) {
            out.writeLong(mStore.mVersion);
            out.writeObject(mStore.mTables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + getPath(), e);
        }
    }

    /** The store's objects of a class, made from the rows on first use, after adding missing columns. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> objects(Class<E> clazz) {
        List<E> objects = (List<E>) mStore.mObjects.get(clazz);
        if (objects == null) {
            Table table = getTable(clazz);
            for (Field field : fields(clazz)) {
                if (table.getColumnIndex(field.getName()) == -1) {
                    table.addColumn(columnType(field.getType()), field.getName(), !field.getType().isPrimitive());
                }
            }
            objects = new ArrayList<>();
            for (long row = 0; row < table.size(); row++) {
                objects.add(newObject(clazz, row));
            }
            mStore.mObjects.put(clazz, objects);
        }
        return objects;
    }

    private <E extends RealmObject> E newObject(Class<E> clazz, long row) {
        Table table = getTable(clazz);
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                Object value = table.getValue(table.getColumnIndex(field.getName()), row);
                if (value instanceof Number) {
                    value = number((Number) value, field.getType());
                }
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!field.isSynthetic() && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ColumnType columnType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return ColumnType.BOOLEAN;
        }
        if (type == double.class || type == Double.class) {
            return ColumnType.DOUBLE;
        }
        if (type == String.class) {
            return ColumnType.STRING;
        }
        return type == Date.class ? ColumnType.DATE : ColumnType.INTEGER;
    }

    private static Object number(Number value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return value.intValue();
        }
        if (type == long.class || type == Long.class) {
            return value.longValue();
        }
        return type == double.class || type == Double.class ? value.doubleValue() : value;
    }

    @RealmModule(allClasses = true)
    private static class DefaultModule {
    }

    private static final class Store {
        final RealmConfiguration mConfiguration;
        final ReentrantLock mWriteLock = new ReentrantLock();
        final Map<Class<?>, List<? extends RealmObject>> mObjects = new HashMap<>();
        Map<String, Table> mTables = new LinkedHashMap<>();
        long mVersion;
        int mOpenCount;

        Store(RealmConfiguration configuration) {
            mConfiguration = configuration;
        }
    }
}
