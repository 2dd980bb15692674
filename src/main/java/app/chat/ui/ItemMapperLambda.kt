/*
 * Exposes list lookup by position, followed by a transform, as a one-argument function.
 */
package app.chat.ui

/**
 * 按索引取出列表项并交给 transform 转换
 */
class ItemMapperLambda(
    private val items: List<Any?>,
    private val index: Int,
    private val transform: (Any?) -> Any?
) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? {
        return transform(items[i])
    }

    override fun invoke(p1: Any?): Any? {
        // An argument that is not a number fails the cast; 2.0 maps to items[2].
        return invoke((p1 as Number).toInt())
    }
}
