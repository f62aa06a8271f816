// Stand-in for Realm Java's io.realm.RealmList (Realm's native core cannot load on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list field of a model class. Queries run over its elements.
 */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        E old = items.set(location, object);
        RealmStore.changed();
        return old;
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
        RealmStore.changed();
    }

    @Override
    public E remove(int location) {
        E old = items.remove(location);
        RealmStore.changed();
        return old;
    }

    /**
     * A query over the elements of this list.
     */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        Class<E> elementClass = null;
        for (E item : items) {
            if (item != null) {
                elementClass = (Class<E>) item.getClass();
                break;
            }
        }
        return new RealmQuery<>(elementClass, () -> new ArrayList<>(items));
    }

    /**
     * Deletes every element from the Realm and empties the list. Needs a write transaction.
     *
     * @return false when the list was already empty
     */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        for (E item : new ArrayList<>(items)) {
            if (item instanceof RealmObject && ((RealmObject) item).realmStore != null) {
                RealmObject object = (RealmObject) item;
                object.realmStore.checkWritable();
                if (object.realmStore.contains(object)) {
                    object.realmStore.delete(object);
                }
            }
        }
        items.clear();
        RealmStore.changed();
        return true;
    }

    List<E> items() {
        return items;
    }
}
