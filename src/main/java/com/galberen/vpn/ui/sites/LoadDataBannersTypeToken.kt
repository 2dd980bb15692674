/*
 * Subclass keeps the List<Banner> element type, which erasure drops, for Gson.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.Banner

class LoadDataBannersTypeToken : TypeToken<List<Banner>>()
