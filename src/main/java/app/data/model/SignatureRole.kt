/*
 * Names each signer: customer and driver for BD, driver and repair shop for RD.
 */
package app.data.model

enum class SignatureRole {
    BD_CUSTOMER_SIGNATURE,
    BD_DRIVER_SIGNATURE,
    RD_DRIVER_SIGNATURE,
    RD_REPAIR_SHOP_SIGNATURE
}
