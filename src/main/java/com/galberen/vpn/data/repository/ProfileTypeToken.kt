/*
 * Subclass keeps UserProfile as a runtime type for Gson parsing.
 */
package com.galberen.vpn.data.repository

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.UserProfile

class ProfileTypeToken : TypeToken<UserProfile>()
