/*
 * Sentinel marking an unset lazy value, so that null remains a storable result.
 */
package support

internal object UNINITIALIZED_VALUE
