/*
 * Same List<Plan> type as the repository PlansTypeToken, declared separately here.
 */
package com.galberen.vpn.ui.membership

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.Plan

class PlansTypeToken : TypeToken<List<Plan>>()
