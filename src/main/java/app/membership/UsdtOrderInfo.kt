/*
 * Combines a crypto order's server fields with the purchased plan's name and price, plus the
 * expiry as a time string and as seconds.
 */
package app.membership

data class UsdtOrderInfo(
    val orderNo: String,
    val chainCode: String,
    val chainName: String,
    val payAddress: String,
    val payAmount: String,
    val currency: String,
    val planName: String,
    val planPrice: Double,
    val expireTime: String,
    val expireSeconds: Int,
)
