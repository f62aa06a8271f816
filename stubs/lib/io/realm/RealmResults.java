// Stand-in for Realm Java's io.realm.RealmResults (Realm's native core cannot load on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The objects a query found. Like Realm's, the results are live: they run the query again once the
 * Realm has changed. Iteration walks a snapshot, so deleting while iterating is safe.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        long current = RealmStore.version();
        if (rows == null || version != current) {
            rows = query.evaluate();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /**
     * Deletes every object of the results from the Realm. Needs a write transaction.
     *
     * @return false when there was nothing to delete
     */
    public boolean deleteAllFromRealm() {
        List<E> snapshot = new ArrayList<>(rows());
        if (snapshot.isEmpty()) {
            return false;
        }
        for (E row : snapshot) {
            RealmObject object = (RealmObject) row;
            object.realmStore.checkWritable();
            if (object.realmStore.contains(object)) {
                object.realmStore.delete(object);
            }
        }
        return true;
    }
}
