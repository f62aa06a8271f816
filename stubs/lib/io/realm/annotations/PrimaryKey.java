// Stand-in for Realm Java's io.realm.annotations.PrimaryKey (Realm's native core cannot load on the JVM);
// read at run time by the in-memory store in io.realm.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies an object: at most one stored object per value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
