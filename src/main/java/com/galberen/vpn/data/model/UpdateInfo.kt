package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

// ─────────────────────────────────────────────────────────────────────────────
// 版本检查
// ─────────────────────────────────────────────────────────────────────────────

/** 版本更新信息 */
data class UpdateInfo(
    // 必须和 API 返回字段的"下划线格式"一致
    @SerializedName("need_update")       val needUpdate: Boolean = false,
    val force: Boolean = false,
    @SerializedName("latest_version")    val latestVersion: String = "",
    @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
    @SerializedName("download_url")       val downloadUrl: String = "",
    val changelog: String = ""
)
