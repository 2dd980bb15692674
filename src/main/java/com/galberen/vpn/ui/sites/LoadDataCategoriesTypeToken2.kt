/*
 * Same List<SiteCategory> type as LoadDataCategoriesTypeToken, declared as a separate class.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.SiteCategory

class LoadDataCategoriesTypeToken2 : TypeToken<List<SiteCategory>>()
