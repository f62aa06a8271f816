/*
 * Immutable, serializable triple of three values, printed as "(first, second, third)".
 */
package support

public data class Triple<out A, out B, out C>(
    public val first: A,
    public val second: B,
    public val third: C
) : java.io.Serializable {

    public override fun toString(): String = "($first, $second, $third)"
}
