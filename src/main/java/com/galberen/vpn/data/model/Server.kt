/*
 * Holds one server entry parsed by Gson, mapping the JSON's snake_case keys onto camelCase
 * properties through SerializedName annotations.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * When built from Kotlin code, latency defaults to 0, and cdnDomain and relay default to null.
 */
data class Server(
    val id: Int,
    val name: String,
    val country: String,
    @SerializedName("country_name") val countryName: String,
    val city: String,
    val ip: String,
    @SerializedName("cdn_domain") val cdnDomain: String? = null,
    @SerializedName("load_percent") val loadPercent: Int,
    @SerializedName("online_users") val onlineUsers: Int,
    val latency: Int = 0,
    @SerializedName("is_free")    val isFree: Boolean,
    val protocols: Protocols,
    val relay: RelayInfo? = null
)
