// Stand-in for Realm Java's io.realm.RealmObject (Realm's native core cannot load on the JVM).
// A managed object is an instance held by an in-memory store (see RealmStore): queries hand out those
// instances and setters change the stored data directly; copyFromRealm gives detached copies.
package io.realm;

/**
 * Base class of the model classes.
 */
public abstract class RealmObject {
    /**
     * The store holding this object, or null while it is unmanaged.
     */
    transient RealmStore realmStore;

    /**
     * Deletes this object from its Realm; links and lists pointing at it lose it. Needs a write
     * transaction.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.checkWritable();
        if (!realmStore.contains(this)) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.delete(this);
    }

    /**
     * An unmanaged object is always valid; a managed one until it is deleted.
     */
    public final boolean isValid() {
        return realmStore == null || realmStore.contains(this);
    }
}
