// Stand-in for the app's backend API server (which can't be had here): the in-memory records it
// keeps. Classes Gson writes as they are use the wire's snake_case names.
package stubs.server

import com.google.gson.JsonObject

/** A user account; a device registering alone gets an unbound one. */
class Account(val id: Int, val createdAt: Long, var chances: Int) {
    var account: String? = null
    var password: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var email: String? = null
    var phone: String? = null
    var levelId = 1
    var expireAt: Long? = null
    var invitedBy: Int? = null
    var lastLoginAt = createdAt
    var nextDrawAt: Long? = null
    var bonusDays = 0
    var bonusExpireAt: Long? = null
    val devices = mutableListOf<Device>()
}

class Device(val id: Int, val userId: Int, val deviceId: String, val createdAt: Long) {
    var name: String? = null
    var type: String? = null
    var model: String? = null
    var appVersion: String? = null
    var lastIp: String? = null
    var lastActiveAt = createdAt
}

/** Subscription, crypto or direct pay order; only StubServer.markOrderPaid sets paidAt. */
class Order(val orderNo: String, val userId: Int, val plan: JsonObject, val createdAt: Long, val expireAt: Long?) {
    var chain: JsonObject? = null
    var payAmount: String? = null
    var paidAt: Long? = null

    fun status(now: Long) = when {
        paidAt != null -> "paid"
        expireAt != null && now > expireAt -> "expired"
        else -> "pending"
    }
}

class UsageLog(
    val id: Int,
    val user_id: Int,
    val device_id: String,
    val server_id: Int,
    val server_name: String,
    val protocol: String,
    val connected_at: String,
) {
    var disconnected_at: String? = null
    var duration = 0L
    var traffic_up = 0L
    var traffic_down = 0L
}

/** status: 0 unused, 1 used, 2 dismissed. */
class LotteryRecord(
    val id: Int,
    val user_id: Int,
    val prize_id: Int,
    val prize_name: String,
    val prize_type: Int,
    val prize_value: Int,
    var status: Int,
    val created_at: String,
    var used_at: String? = null,
)

class InviteRecord(
    val id: Int,
    val inviter_id: Int,
    val invitee_id: Int,
    val invitee_name: String?,
    val reward_days: Int,
    val reward_type: String,
    val status: String,
    val granted_at: String,
    val created_at: String,
)

class ChatSession(val id: Int, @Transient val userId: Int, var status: String)

/** sender_type: 1 user, 2 bot, 3 support agent. */
class ChatMessage(@Transient val sessionId: Int, val id: Int, val content: String, val sender_type: Int, val created_at: String)
