/*
 * Singleton object whose string form is "kotlin.Unit".
 */
package support

public object Unit {

    public override fun toString(): String = "kotlin.Unit"
}
