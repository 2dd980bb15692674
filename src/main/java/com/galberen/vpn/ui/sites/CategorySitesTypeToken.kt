/*
 * Subclass keeps the List<Site> element type, which erasure drops, for Gson.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.Site

class CategorySitesTypeToken : TypeToken<List<Site>>()
