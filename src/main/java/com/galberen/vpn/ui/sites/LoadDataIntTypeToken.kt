/*
 * Gives Gson the Int type, read as a boxed Integer.
 */
package com.galberen.vpn.ui.sites

import com.google.gson.reflect.TypeToken

class LoadDataIntTypeToken : TypeToken<Int>()
