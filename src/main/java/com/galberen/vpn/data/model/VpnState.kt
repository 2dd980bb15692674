/*
 * Names four connection states, including the two transitional in-between ones.
 */
package com.galberen.vpn.data.model

enum class VpnState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }
