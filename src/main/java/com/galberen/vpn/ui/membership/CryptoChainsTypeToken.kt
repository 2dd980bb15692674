/*
 * Subclass keeps the List<ChainOption> element type, which erasure drops, for Gson.
 */
package com.galberen.vpn.ui.membership

import com.google.gson.reflect.TypeToken
import app.membership.ChainOption

class CryptoChainsTypeToken : TypeToken<List<ChainOption>>()
