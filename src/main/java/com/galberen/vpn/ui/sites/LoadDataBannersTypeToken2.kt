/*
 * Same List<Banner> type as LoadDataBannersTypeToken, declared as a separate class.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.Banner

class LoadDataBannersTypeToken2 : TypeToken<List<Banner>>()
