/*
 * Subclass keeps the List<SiteCategory> element type, which erasure drops, for Gson.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.SiteCategory

class CacheFirstCategoriesTypeToken : TypeToken<List<SiteCategory>>()
