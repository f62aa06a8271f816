// Stand-in for Realm Java's storage engine (Realm's native core cannot load on the JVM): the
// in-memory object store behind one Realm path. Not a Realm class; io.realm uses it internally.
// Managed objects are the instances held here; copyToRealm copies detached objects in, copyFromRealm
// copies them out; a write transaction can be cancelled, which puts back the data it started with.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps one store per Realm path in a process-wide map, holding objects as plain instances in
 * per-class tables plus a set of the ones currently stored. Realm, RealmQuery, RealmResults and
 * RealmList reach the data through it, with fields read and written by reflection. Its mutating
 * methods bump one counter shared by all stores, which RealmResults compares to decide when to
 * rerun its query.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final AtomicLong VERSION = new AtomicLong();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final String path;
    private long schemaVersion;
    /**
     * One set of instances serves every thread, so any change, even one inside an uncommitted
     * write transaction, is seen at once by other threads' objects and results. Realm gives each
     * thread its own version of the data and refuses managed objects used on another thread.
     */
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Set<RealmObject> live = Collections.newSetFromMap(new IdentityHashMap<>());

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /**
     * The store at the configuration's path, made on first use. A store kept under another schema
     * version is wiped when the configuration allows it, else opening fails.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore(configuration.getPath(), configuration.getSchemaVersion());
            STORES.put(store.path, store);
        } else if (store.schemaVersion != configuration.getSchemaVersion()) {
            // Only the schema version is compared here, and the failure is an
            // IllegalStateException. Realm also requires a migration when model classes change
            // under the same version, and reports a needed migration with
            // RealmMigrationNeededException.
            if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                throw new IllegalStateException("Migration is required: the Realm at " + store.path + " has schema version "
                        + store.schemaVersion + ", the configuration " + configuration.getSchemaVersion());
            }
            synchronized (store) {
                store.tables.clear();
                store.live.clear();
                store.schemaVersion = configuration.getSchemaVersion();
            }
            changed();
        }
        return store;
    }

    static void changed() {
        VERSION.incrementAndGet();
    }

    static long version() {
        return VERSION.get();
    }

    /**
     * Fails unless the calling thread's Realm on this path is in a write transaction.
     */
    void checkWritable() {
        Realm realm = Realm.threadInstance(path);
        if (realm == null || !realm.isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized boolean contains(RealmObject object) {
        return live.contains(object);
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz, boolean withPrimaryKey, Object primaryKeyValue) {
        Field primaryKey = primaryKey(clazz);
        if (withPrimaryKey && primaryKey == null) {
            throw new IllegalStateException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        if (!withPrimaryKey && primaryKey != null) {
            throw new IllegalStateException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (withPrimaryKey && findByPrimaryKey(clazz, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        E object = newInstance(clazz);
        if (withPrimaryKey) {
            write(object, primaryKey, primaryKeyValue);
        }
        emptyListsForNull(object);
        insert(object);
        return object;
    }

    /**
     * Copies a detached object (and the detached objects it links to) into the store. With update,
     * an object whose primary key is already stored is overwritten instead of refused.
     */
    synchronized <E extends RealmObject> E copyToRealm(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (update && primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyIn(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copyIn(E object, boolean update, IdentityHashMap<Object, Object> copies) {
        RealmObject source = (RealmObject) object;
        if (source.realmStore == this && live.contains(source)) {
            return object;
        }
        if (copies.containsKey(source)) {
            return (E) copies.get(source);
        }
        Class<? extends RealmObject> clazz = source.getClass();
        Field primaryKey = primaryKey(clazz);
        RealmObject target = null;
        if (primaryKey != null) {
            Object key = read(source, primaryKey);
            target = findByPrimaryKey(clazz, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        copies.put(source, target);
        for (Field field : fields(clazz)) {
            Object value = read(source, field);
            if (value instanceof RealmObject) {
                value = copyIn(value, update, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.items().add(item instanceof RealmObject ? copyIn(item, update, copies) : item);
                }
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            write(target, field, value);
        }
        emptyListsForNull(target);
        if (isNew) {
            insert(target);
        }
        changed();
        return (E) target;
    }

    /**
     * A detached deep copy of a stored object.
     */
    synchronized <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null || object.realmStore != this || !live.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copyOut(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copyOut(E object, IdentityHashMap<Object, Object> copies) {
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        RealmObject copy = newInstance(((RealmObject) object).getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(object, field);
            if (value instanceof RealmObject) {
                value = copyOut(value, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.items().add(item instanceof RealmObject ? copyOut(item, copies) : item);
                }
                value = list;
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).clone();
            }
            write(copy, field, value);
        }
        return (E) copy;
    }

    private void insert(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(Required.class) && read(object, field) == null) {
                throw new IllegalArgumentException("Field '" + field.getName() + "' of '"
                        + object.getClass().getSimpleName() + "' is @Required and cannot be null.");
            }
        }
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        live.add(object);
        object.realmStore = this;
        changed();
    }

    /**
     * Removes the object; links to it become null and lists drop it.
     */
    synchronized void delete(RealmObject object) {
        if (!live.remove(object)) {
            return;
        }
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.removeIf(o -> o == object);
        }
        for (RealmObject other : live) {
            for (Field field : fields(other.getClass())) {
                Object value = read(other, field);
                if (value == object) {
                    write(other, field, null);
                } else if (value instanceof RealmList) {
                    ((RealmList<?>) value).items().removeIf(o -> o == object);
                }
            }
        }
        changed();
    }

    synchronized void deleteAll(Class<?> clazz) {
        for (Object object : all(clazz)) {
            delete((RealmObject) object);
        }
    }

    private RealmObject findByPrimaryKey(Class<?> clazz, Object key) {
        Field primaryKey = primaryKey(clazz);
        List<RealmObject> table = tables.get(clazz);
        if (primaryKey == null || table == null) {
            return null;
        }
        for (RealmObject object : table) {
            Object value = read(object, primaryKey);
            if (value == null ? key == null : value instanceof Number && key instanceof Number
                    ? ((Number) value).longValue() == ((Number) key).longValue() : value.equals(key)) {
                return object;
            }
        }
        return null;
    }

    /**
     * The stored data as it is now, to put back if the transaction is cancelled.
     */
    synchronized Snapshot snapshot() {
        // No write lock is held. Realm's beginTransaction blocks while another thread writes to
        // the same file, but here two threads can be in transactions at once, and cancelling one
        // restores this whole-store snapshot, dropping the other thread's changes made since.
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            snapshot.tables.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
        for (RealmObject object : live) {
            List<Field> fields = fields(object.getClass());
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = read(object, fields.get(i));
                if (values[i] instanceof RealmList) {
                    snapshot.lists.put((RealmList<?>) values[i], new ArrayList<>(((RealmList<?>) values[i]).items()));
                }
            }
            snapshot.values.put(object, values);
        }
        return snapshot;
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Snapshot snapshot) {
        tables.clear();
        tables.putAll(snapshot.tables);
        live.clear();
        live.addAll(snapshot.values.keySet());
        for (Map.Entry<RealmObject, Object[]> entry : snapshot.values.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                write(entry.getKey(), fields.get(i), entry.getValue()[i]);
            }
        }
        for (Map.Entry<RealmList<?>, List<Object>> entry : snapshot.lists.entrySet()) {
            List<Object> items = (List<Object>) entry.getKey().items();
            items.clear();
            items.addAll(entry.getValue());
        }
        changed();
    }

    static final class Snapshot {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final IdentityHashMap<RealmObject, Object[]> values = new IdentityHashMap<>();
        final IdentityHashMap<RealmList<?>, List<Object>> lists = new IdentityHashMap<>();
    }

    /**
     * The persisted fields of a model class: its own and its superclasses' up to RealmObject, without
     * static and transient ones.
     */
    static List<Field> fields(Class<?> clazz) {
        // Fields marked @Ignore are kept like any other here, so they are copied, queried and
        // rolled back; Realm does not store them.
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    static Field findField(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = findField(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + clazz.getSimpleName() + "'.");
        }
        return field;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void emptyListsForNull(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.getType() == RealmList.class && read(object, field) == null) {
                write(object, field, new RealmList<>());
            }
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName()
                    + ": a model class needs a constructor without arguments", e);
        }
    }
}
