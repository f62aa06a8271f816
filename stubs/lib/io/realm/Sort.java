// Stand-in for Realm Java's io.realm.Sort (Realm's native core cannot load on the JVM).
package io.realm;

/**
 * Sort order of a query.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
