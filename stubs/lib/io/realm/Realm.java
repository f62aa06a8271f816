// Stand-in for Realm Java's io.realm.Realm (Realm's native core cannot load on the JVM): the same API
// names and rules as the app uses them, over an in-memory object store (RealmStore) per configuration
// path whose data lives for the process. Instances are cached per thread and counted like Realm's:
// getDefaultInstance() on a thread that holds an open instance returns that instance, and close()
// ends it when every open has been closed (an open write transaction is then cancelled).
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

/**
 * One thread's access to a Realm.
 */
public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final Map<String, Realm> threadInstances;
    private int openCount;
    private boolean closed;
    private RealmStore.Snapshot transactionStart;

    private Realm(RealmConfiguration configuration, RealmStore store, Map<String, Realm> threadInstances) {
        this.configuration = configuration;
        this.store = store;
        this.threadInstances = threadInstances;
    }

    /**
     * Must run once before anything else; also sets a default configuration.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null || applicationContext != context.getApplicationContext()) {
            Context appContext = context.getApplicationContext();
            applicationContext = appContext != null ? appContext : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException("Set default configuration by using `RealmConfiguration.setDefaultConfiguration()`.");
        }
        return getInstance(configuration);
    }

    private static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.open(configuration), instances);
            instances.put(configuration.getPath(), realm);
        }
        realm.openCount++;
        return realm;
    }

    /**
     * The calling thread's open Realm on a path, or null.
     */
    static Realm threadInstance(String path) {
        return THREAD_INSTANCES.get().get(path);
    }

    /**
     * Ends one open of this instance; the last one closes it and cancels an open write transaction.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        openCount--;
        if (openCount > 0) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
        if (threadInstances.get(configuration.getPath()) == this) {
            threadInstances.remove(configuration.getPath());
        }
    }

    public boolean isInTransaction() {
        checkIfValid();
        return transactionStart != null;
    }

    public void beginTransaction() {
        checkIfValid();
        if (transactionStart != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        transactionStart = store.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        transactionStart = null;
        RealmStore.changed();
    }

    /**
     * Discards every change made since beginTransaction().
     */
    public void cancelTransaction() {
        checkInTransaction();
        RealmStore.Snapshot start = transactionStart;
        transactionStart = null;
        store.restore(start);
    }

    /**
     * Runs the transaction and commits it; if it throws, the changes are cancelled and the exception
     * passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(clazz, () -> store.all(clazz));
    }

    /**
     * A new stored object of a class without a primary key.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        return store.create(clazz, false, null);
    }

    /**
     * A new stored object with the given primary key value, which must not be stored yet.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return store.create(clazz, true, primaryKeyValue);
    }

    /**
     * Copies a detached object into the Realm and returns the stored one; a stored object is returned
     * as it is. A primary key that is already stored is refused.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return store.copyToRealm(object, false);
    }

    /**
     * Like copyToRealm, but an object whose primary key is stored overwrites it. The class needs a
     * primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return store.copyToRealm(object, true);
    }

    /**
     * A detached copy of a stored object, with the objects it links to.
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkIfValid();
        return store.copyFromRealm(realmObject);
    }

    /**
     * Deletes every object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (transactionStart == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The work of executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }
}
