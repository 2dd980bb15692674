package com.galberen.vpn.data.repository

import com.google.gson.reflect.TypeToken
import com.galberen.vpn.data.model.User

/** TypeToken for Gson deserialization */
class UserStatusTypeToken : TypeToken<User>()
