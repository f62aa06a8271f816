/*
 * Immutable, serializable pair of two values, printed as "(first, second)".
 */
package support

public data class Pair<out A, out B>(
    public val first: A,
    public val second: B
) : java.io.Serializable {

    public override fun toString(): String = "($first, $second)"
}
