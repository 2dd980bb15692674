package ui.home

/**
 * 热区元数据
 */
data class HotSpot(
    val name: String,
    val left: Float,     // 区域左边位置
    val top: Float,      // 区域顶部位置
    val width: Float,    // 区域宽度
    val height: Float,   // 区域高度
    val action: String   // 热区操作类型
)
