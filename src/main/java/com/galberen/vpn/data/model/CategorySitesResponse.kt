package com.galberen.vpn.data.model

/**
 * 站点分类列表响应
 */
data class CategorySitesResponse(
    val category: SiteCategory,
    val sites: List<Site>
)
