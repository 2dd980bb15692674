/*
 * Wraps a string in double quotes and leaves its inner characters unescaped.
 */
package app.vpn.connect

object StringQuoter : Function1<String, String> {
    override fun invoke(value: String): String = "\"$value\""
}
