package app.device

/** 后台稳定性设置指导项 */
data class SettingGuideItem(val title: String, val description: String)
