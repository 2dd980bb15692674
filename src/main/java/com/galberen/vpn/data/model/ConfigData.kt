/*
 * One configuration entry whose key and value Gson maps from snake_case JSON fields.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("config_key")
    val config_key: String,
    
    @SerializedName("config_value")
    val config_value: String
)
