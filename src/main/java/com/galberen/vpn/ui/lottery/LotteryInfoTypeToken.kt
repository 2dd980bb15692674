/*
 * Subclass keeps LotteryInfo as a runtime type for Gson parsing.
 */
package com.galberen.vpn.ui.lottery

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.LotteryInfo

class LotteryInfoTypeToken : TypeToken<LotteryInfo>()
