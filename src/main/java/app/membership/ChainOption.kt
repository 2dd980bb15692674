/*
 * Holds one selectable payment network: its code, its name and the label to show for it.
 */
package app.membership

data class ChainOption(
    val chainCode: String,
    val chainName: String,
    val displayName: String,
)
