// Stand-in for the app's backend API server, which can't be had here. It answers every call of
// ApiService (plus GET health) on 127.0.0.1 from in-memory state that starts from seed.json.
// Orders stay unpaid until a test calls markOrderPaid.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/** Answered as {code, message, data: null}; http is the HTTP status (401 for a bad token). */
class ApiError(val code: Int, message: String, val http: Int = 200) : Exception(message)

private const val HOUR = 3_600_000L
private const val DAY = 24 * HOUR
private const val GB = 1024.0 * 1024 * 1024

private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
private fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key)
private fun JsonObject.list(key: String) = getAsJsonArray(key).map { it.asJsonObject }.toMutableList()

private fun iso(ms: Long) = Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString()

/**
 * The token handed out by login and device register travels back as "Authorization: Bearer <token>".
 * Seed data is read from [seedFile] (system property stub.seed, else stubs/server/seed.json from the
 * working directory); [random] picks lottery prizes.
 */
class StubServer(
    seedFile: File = File(System.getProperty("stub.seed") ?: "stubs/server/seed.json"),
    private val random: Random = Random.Default,
) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val levels = seed.list("levels").associateBy { it.int("id") }
    private val lottery = seed.obj("lottery")
    private val crypto = seed.obj("crypto")
    private var lastId = 0
    private lateinit var http: HttpServer

    val plans = seed.list("plans").onEach { it.add("level", levels[it.int("level_id")]) }
    val servers = seed.list("servers")
    val categories = seed.list("site_categories")
    val sites = seed.list("sites")
    val banners = seed.list("banners")
    val accounts = linkedMapOf<Int, Account>()
    val tokens = mutableMapOf<String, Device>()
    val orders = linkedMapOf<String, Order>()
    val usage = mutableListOf<UsageLog>()
    val draws = mutableListOf<LotteryRecord>()
    val invites = mutableListOf<InviteRecord>()
    val chats = mutableListOf<ChatSession>()
    val messages = mutableListOf<ChatMessage>()
    val installs = mutableSetOf<String>()
    val events = mutableListOf<JsonObject>()
    /** Raw `reports` strings from POST api/user/report, oldest first. */
    val reports = mutableListOf<String>()

    val port get() = http.address.port
    /** For Retrofit. EndpointManager appends "/health" itself, so it takes this without the last slash. */
    val baseUrl get() = "http://127.0.0.1:$port/"

    /** Listens on 127.0.0.1:[port]; 0 takes any free port. */
    fun start(port: Int = 0): StubServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** The only way an order gets paid: extends its account per the plan. False if unknown or not pending. */
    @Synchronized
    fun markOrderPaid(orderNo: String): Boolean {
        val order = orders[orderNo] ?: return false
        if (order.status(now()) != "pending") return false
        order.paidAt = now()
        extend(accounts.getValue(order.userId), order.plan.int("level_id"), order.plan.int("duration_days") * DAY)
        return true
    }

    private fun now() = System.currentTimeMillis()

    private fun nextId() = ++lastId

    // ── HTTP ──

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.split('/').filter { it.isNotEmpty() }.joinToString("/")
        val (status, answer) = try {
            if (path == "health") {
                200 to mapOf("status" to "ok")
            } else {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                    val (k, v) = it.split('=', limit = 2)
                    URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
                }
                200 to envelope(200, "success", synchronized(this) { route(ex, ex.requestMethod, path, query, body) })
            }
        } catch (e: ApiError) {
            e.http to envelope(e.code, e.message.orEmpty(), null)
        } catch (e: Exception) {
            400 to envelope(400, "Bad request: ${e.message}", null)
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun envelope(code: Int, message: String, data: Any?) = mapOf("code" to code, "message" to message, "data" to data)

    private fun route(ex: HttpExchange, method: String, path: String, q: Map<String, String>, b: JsonObject): Any? {
        val seg = path.split('/')
        val user by lazy { caller(ex) }
        return when ("$method $path") {
            "POST api/account/login" -> login(b)
            "POST api/device/register" -> registerDevice(b)
            "POST api/account/bind" -> bind(user.first, b)
            "GET api/user/status" -> userJson(user.first, user.second)
            "GET api/user/profile" -> profile(user.first)
            "PUT api/user/profile" -> updateProfile(user.first, b)
            "POST api/user/password" -> changePassword(user.first, b)
            "POST api/user/devices/check" -> checkDevices(user.first)
            "POST api/user/devices" -> registerUserDevice(user.first, b)
            "GET api/user/devices" -> devices(user.first)
            "GET api/plans" -> plans.filter { it.bool("is_active") }
            "POST api/subscription" -> subscribe(user.first, b)
            "GET api/servers" -> serversData(user.first)
            "GET api/user/traffic-stats" -> trafficStats(user.first)
            "POST api/user/report-usage" -> reportUsage(user.first, user.second, b)
            "GET api/user/usage-logs" -> usage.filter { it.user_id == user.first.id }.reversed()
            "GET api/banners" -> banners.filter { it.bool("is_active") }.sortedBy { it.int("sort_order") }
            "POST api/user/report" -> { caller(ex); reports += b.str("reports") ?: throw ApiError(400, "reports required"); null }
            "GET api/user/invite" -> inviteInfo(user.first)
            "POST api/user/invite/apply" -> applyInviteCode(user.first, b)
            "GET api/user/invite/records" -> invites.filter { it.inviter_id == user.first.id }.reversed()
            "GET api/check-update" -> checkUpdate(q)
            "POST api/chat/session" -> chatSession(user.first)
            "GET api/chat/messages" -> chatMessages(user.first, q)
            "POST api/chat/send" -> sendChat(user.first, b)
            "POST api/chat/transfer" -> transfer(user.first, b)
            "GET api/crypto/chains" -> mapOf("chains" to crypto.list("chains"), "exchange_rate" to crypto.get("exchange_rate"))
            "POST api/crypto/order" -> cryptoOrder(user.first, b)
            "GET api/crypto/order/status" -> cryptoStatus(user.first, q)
            "POST api/pay/create" -> payOrder(user.first, b)
            "GET api/pay/status" -> myOrder(user.first, q).let {
                mapOf("order_no" to it.orderNo, "status" to it.status(now()), "plan_name" to it.plan.str("name"))
            }
            "GET api/lottery/info" -> lotteryInfo(user.first)
            "POST api/lottery/draw" -> draw(user.first)
            "GET api/lottery/records" -> lotteryRecords(user.first)
            "POST api/lottery/activate" -> activatePrize(user.first, b)
            "POST api/lottery/dismiss-bonus" -> dismissBonus(user.first)
            "GET api/notification/active" -> seed.obj("notification")
            "POST api/tracking/install" -> trackInstall(b)
            "POST api/tracking/event" -> { events += b; null }
            "GET api/sites/categories" -> categories.filter { it.bool("is_active") }.sortedBy { it.int("sort_order") }
            else -> when {
                method == "DELETE" && seg.size == 4 && path.startsWith("api/user/devices/") -> removeDevice(user.first, seg[3].toInt())
                method == "GET" && seg.size == 3 && seg[1] == "config" -> config(seg[2])
                method == "GET" && seg.size == 4 && path.startsWith("api/sites/categories/") -> categorySites(seg[3].toInt())
                method == "POST" && seg.size == 4 && seg[1] == "sites" && seg[3] == "click" -> click(seg[2].toInt())
                else -> throw ApiError(404, "No such endpoint: $method /$path", 404)
            }
        }
    }

    /** The account and device behind the request's bearer token; refreshes the device's last activity. */
    private fun caller(ex: HttpExchange): Pair<Account, Device> {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val device = tokens[token] ?: throw ApiError(401, "Not logged in", 401)
        device.lastActiveAt = now()
        device.lastIp = ex.remoteAddress.address.hostAddress
        return accounts.getValue(device.userId) to device
    }

    // ── Accounts and devices ──

    private fun isMember(a: Account) = (a.expireAt ?: 0) > now()

    private fun level(a: Account) = levels.getValue(if (isMember(a)) a.levelId else 1)

    private fun maxDevices(a: Account) = level(a).int("max_devices")

    private fun displayId(id: Int) = "${100000 + id}"

    private fun inviteCode(a: Account) = (a.id * 7919L + 46656).toString(36).uppercase()

    /** Adds [ms] of membership at [levelId], counted from the current expiry if still running. */
    private fun extend(a: Account, levelId: Int, ms: Long) {
        a.levelId = if (isMember(a)) maxOf(a.levelId, levelId) else levelId
        a.expireAt = maxOf(now(), a.expireAt ?: 0) + ms
    }

    private fun findDevice(deviceId: String) = accounts.values.flatMap { it.devices }.find { it.deviceId == deviceId }

    private fun addDevice(a: Account, deviceId: String) = Device(nextId(), a.id, deviceId, now()).also { a.devices += it }

    private fun requireDeviceId(b: JsonObject) = b.str("device_id")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "device_id required")

    private fun authData(a: Account, d: Device): Any {
        a.lastLoginAt = now()
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = d
        return mapOf("user" to userJson(a, d), "token" to token)
    }

    private fun registerDevice(b: JsonObject): Any {
        val deviceId = requireDeviceId(b)
        val device = findDevice(deviceId) ?: run {
            val a = Account(accounts.size + 1, now(), lottery.int("chances")).also { accounts[it.id] = it }
            b.str("invite_code")?.let { code -> accounts.values.find { it !== a && inviteCode(it) == code } }?.let { grantInvite(it, a) }
            addDevice(a, deviceId)
        }
        b.str("device_model")?.let { device.model = it }
        return authData(accounts.getValue(device.userId), device)
    }

    private fun login(b: JsonObject): Any {
        val a = accounts.values.find { it.account != null && it.account == b.str("account") && it.password == b.str("password") }
            ?: throw ApiError(400, "Wrong account or password")
        val deviceId = requireDeviceId(b)
        val old = findDevice(deviceId)
        if (old != null && old.userId != a.id) {
            accounts.getValue(old.userId).devices.remove(old)
            tokens.values.removeIf { it === old }
        }
        return authData(a, a.devices.find { it.deviceId == deviceId } ?: addDevice(a, deviceId))
    }

    private fun bind(a: Account, b: JsonObject): Any? {
        if (a.account != null) throw ApiError(409, "Account already bound")
        val name = b.str("account")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        if (name.length < 3 || password.length < 6) throw ApiError(400, "Account needs 3+ characters, password 6+")
        if (accounts.values.any { it.account == name }) throw ApiError(409, "Account name taken")
        a.account = name
        a.password = password
        b.str("phone")?.let { a.phone = it }
        return null
    }

    private fun changePassword(a: Account, b: JsonObject): Any? {
        if (a.account == null) throw ApiError(400, "Bind an account first")
        if (b.str("old_password") != a.password) throw ApiError(400, "Old password is wrong")
        val password = b.str("new_password").orEmpty()
        if (password.length < 6) throw ApiError(400, "Password needs 6+ characters")
        a.password = password
        return null
    }

    private fun updateProfile(a: Account, b: JsonObject): Any? {
        b.str("nickname")?.let { a.nickname = it }
        b.str("avatar")?.let { a.avatar = it }
        b.str("email")?.let { a.email = it }
        b.str("phone")?.let { a.phone = it }
        return null
    }

    private fun commonJson(a: Account) = mapOf(
        "id" to a.id, "display_id" to displayId(a.id), "account" to a.account, "nickname" to a.nickname,
        "avatar" to a.avatar, "email" to a.email, "phone" to a.phone, "is_bound" to (a.account != null),
        "expire_at" to a.expireAt?.let(::iso), "invite_code" to inviteCode(a), "created_at" to iso(a.createdAt),
    )

    private fun userJson(a: Account, d: Device) = commonJson(a) + mapOf(
        "device_id" to d.deviceId, "is_vip" to (isMember(a) && a.levelId > 1), "level_id" to level(a).int("id"),
        "trial_claimed" to false, "last_login_at" to iso(a.lastLoginAt),
    )

    private fun profile(a: Account): Any {
        val quota = level(a).int("monthly_traffic")
        val used = monthBytes(a)
        return commonJson(a) + mapOf(
            "level" to level(a), "is_expired" to (a.expireAt?.let { it <= now() } ?: false),
            "days_remaining" to if (isMember(a)) ((a.expireAt!! - now() + DAY - 1) / DAY).toInt() else 0,
            "monthly_traffic" to quota, "monthly_traffic_used" to used, "monthly_traffic_used_gb" to used / GB,
            "traffic_percent" to if (quota > 0) used / GB * 100 / quota else 0.0,
            "max_devices" to maxDevices(a), "current_devices" to a.devices.size,
            "invite_count" to invites.count { it.inviter_id == a.id },
        )
    }

    private fun checkDevices(a: Account): Any? {
        if (a.devices.size > maxDevices(a)) throw ApiError(403, "Device limit exceeded: ${a.devices.size} of ${maxDevices(a)}")
        return null
    }

    private fun registerUserDevice(a: Account, b: JsonObject): Any? {
        val deviceId = requireDeviceId(b)
        val d = a.devices.find { it.deviceId == deviceId } ?: run {
            if (findDevice(deviceId) != null) throw ApiError(409, "Device belongs to another account")
            if (a.devices.size >= maxDevices(a)) throw ApiError(403, "Device limit reached: ${maxDevices(a)}")
            addDevice(a, deviceId)
        }
        b.str("device_name")?.let { d.name = it }
        b.str("device_type")?.let { d.type = it }
        b.str("device_model")?.let { d.model = it }
        b.str("app_version")?.let { d.appVersion = it }
        return null
    }

    private fun devices(a: Account) = mapOf(
        "devices" to a.devices.map { d ->
            mapOf(
                "id" to d.id, "user_id" to d.userId, "device_id" to d.deviceId, "device_name" to d.name,
                "device_type" to d.type, "device_model" to d.model, "app_version" to d.appVersion,
                "is_online" to usage.any { it.device_id == d.deviceId && it.disconnected_at == null },
                "last_ip" to d.lastIp, "last_active_at" to iso(d.lastActiveAt), "created_at" to iso(d.createdAt),
            )
        },
        "max_devices" to maxDevices(a), "count" to a.devices.size, "is_paid_member" to isMember(a),
        "is_bound" to (a.account != null), "bound_account" to a.account,
    )

    private fun removeDevice(a: Account, id: Int): Any? {
        val d = a.devices.find { it.id == id } ?: throw ApiError(404, "Device not found")
        a.devices.remove(d)
        tokens.values.removeIf { it === d }
        return null
    }

    // ── Plans and orders ──

    private fun plan(id: Int) = plans.find { it.int("id") == id && it.bool("is_active") } ?: throw ApiError(404, "Plan not found")

    private fun newOrder(prefix: String, a: Account, plan: JsonObject, ttl: Long?): Order {
        val no = prefix + (100000 + orders.size + 1)
        return Order(no, a.id, plan, now(), ttl?.let { now() + it }).also { orders[no] = it }
    }

    private fun myOrder(a: Account, q: Map<String, String>) =
        orders[q["order_no"]]?.takeIf { it.userId == a.id } ?: throw ApiError(404, "Order not found")

    private fun subscribe(a: Account, b: JsonObject): Any {
        val plan = plan(b.int("plan_id"))
        val order = newOrder("SUB", a, plan, null)
        return mapOf(
            "order" to mapOf("order_no" to order.orderNo, "amount" to plan.get("price"), "status" to order.status(now())),
            "plan" to plan,
        )
    }

    private fun payOrder(a: Account, b: JsonObject): Any {
        val plan = plan(b.int("plan_id"))
        if (seed.getAsJsonArray("pay_methods").none { it.asString == b.str("pay_method") }) throw ApiError(400, "Unknown pay method")
        val order = newOrder("PAY", a, plan, null)
        return mapOf("order_no" to order.orderNo, "pay_url" to "${baseUrl}pay/${order.orderNo}")
    }

    private fun cryptoOrder(a: Account, b: JsonObject): Any {
        val plan = plan(b.int("plan_id"))
        val chain = crypto.list("chains").find { it.str("chain_code") == b.str("chain_code") } ?: throw ApiError(400, "Unknown chain")
        val rate = crypto.get("exchange_rate").asDouble
        val order = newOrder("USDT", a, plan, crypto.int("order_minutes") * 60_000L)
        order.chain = chain
        order.payAmount = String.format(Locale.ROOT, "%.2f", plan.get("price").asDouble / rate)
        return mapOf(
            "order_no" to order.orderNo, "chain_code" to chain.str("chain_code"), "chain_name" to chain.str("chain_name"),
            "pay_address" to chain.str("pay_address"), "pay_amount" to order.payAmount, "currency" to crypto.str("currency"),
            "exchange_rate" to rate, "original_price" to plan.get("price"), "expire_at" to iso(order.expireAt!!),
            "expire_seconds" to ((order.expireAt - now()) / 1000).toInt(),
        )
    }

    private fun cryptoStatus(a: Account, q: Map<String, String>): Any {
        val order = myOrder(a, q)
        val chain = order.chain ?: throw ApiError(404, "Not a crypto order")
        val status = order.status(now())
        return mapOf(
            "order_no" to order.orderNo, "status" to status, "chain_code" to chain.str("chain_code"),
            "pay_address" to chain.str("pay_address"), "pay_amount" to order.payAmount,
            "confirmations" to if (status == "paid") chain.int("required_confirmations") else 0,
            "required_confirmations" to chain.int("required_confirmations"), "expire_at" to order.expireAt?.let(::iso),
            "expire_seconds" to maxOf(0L, ((order.expireAt ?: 0) - now()) / 1000).toInt(),
        )
    }

    // ── Servers and traffic ──

    private fun serversData(a: Account): Any {
        val member = isMember(a)
        val view = servers.map { s ->
            s.deepCopy().apply {
                val online = usage.count { it.server_id == s.int("id") && it.disconnected_at == null }
                addProperty("online_users", online)
                addProperty("load_percent", minOf(100, online * 100 / maxOf(1, s.int("capacity"))))
                // Non-members see VIP lines but not their credentials.
                if (!member && !s.bool("is_free")) add("protocols", JsonObject())
            }
        }
        return mapOf(
            "free_servers" to view.filter { it.bool("is_free") }, "vip_servers" to view.filter { !it.bool("is_free") },
            "is_member" to member, "recommended_protocol" to seed.str("recommended_protocol"),
        )
    }

    private fun bytes(log: UsageLog) = log.traffic_up + log.traffic_down

    private fun monthBytes(a: Account): Long {
        val month = YearMonth.now(ZoneOffset.UTC).toString()
        return usage.filter { it.user_id == a.id && it.connected_at.startsWith(month) }.sumOf(::bytes)
    }

    /** connect opens a log (refused on VIP lines without membership or with the month's quota used up), disconnect closes it. */
    private fun reportUsage(a: Account, d: Device, b: JsonObject): Any? {
        val server = servers.find { it.int("id") == b.int("server_id") } ?: throw ApiError(404, "Server not found")
        val deviceId = b.str("device_id") ?: d.deviceId
        val action = b.str("action").orEmpty()
        if (action == "connect") {
            if (!server.bool("is_free") && !isMember(a)) throw ApiError(403, "This line needs a membership")
            if (monthBytes(a) >= level(a).int("monthly_traffic") * GB) throw ApiError(403, "Monthly traffic used up")
        }
        val log = usage.lastOrNull { it.device_id == deviceId && it.server_id == server.int("id") && it.disconnected_at == null }
            ?: UsageLog(
                nextId(), a.id, deviceId, server.int("id"), server.str("name").orEmpty(),
                b.str("protocol") ?: seed.str("recommended_protocol").orEmpty(), iso(now()),
            ).also { usage += it }
        log.traffic_up += b.get("traffic_up")?.asLong ?: 0
        log.traffic_down += b.get("traffic_down")?.asLong ?: 0
        if (action == "disconnect") {
            log.disconnected_at = iso(now())
            log.duration = (now() - Instant.parse(log.connected_at).toEpochMilli()) / 1000
        }
        return null
    }

    private fun trafficStats(a: Account): Any {
        val quota = level(a).int("monthly_traffic")
        val used = monthBytes(a) / GB
        val logs = usage.filter { it.user_id == a.id }
        val today = LocalDate.now(ZoneOffset.UTC)
        return mapOf(
            "monthly_quota" to quota, "monthly_used" to used, "monthly_remain" to maxOf(0.0, quota - used),
            "used_percent" to if (quota > 0) used * 100 / quota else 0.0, "total_used" to logs.sumOf(::bytes) / GB,
            "reset_at" to YearMonth.now(ZoneOffset.UTC).plusMonths(1).atDay(1).atStartOfDay(ZoneOffset.UTC).toInstant().toString(),
            "daily_stats" to (6 downTo 0).map { today.minusDays(it.toLong()).toString() }.map { day ->
                mapOf("date" to day, "traffic" to logs.filter { it.connected_at.startsWith(day) }.sumOf(::bytes))
            },
            "server_stats" to logs.groupBy { it.server_name }.map { (name, l) -> mapOf("server_name" to name, "traffic" to l.sumOf(::bytes)) },
        )
    }

    // ── Invites ──

    private fun bonusLive(a: Account) = a.bonusDays > 0 && (a.bonusExpireAt ?: 0) > now()

    private fun clearBonus(a: Account, status: Int) {
        a.bonusDays = 0
        a.bonusExpireAt = null
        draws.filter { it.user_id == a.id && it.prize_type == 5 && it.status == 0 }.forEach { it.status = status; it.used_at = iso(now()) }
    }

    /** Both sides get membership days; a live lottery invite bonus adds its days to the inviter's. */
    private fun grantInvite(inviter: Account, invitee: Account) {
        val cfg = seed.obj("invite")
        invitee.invitedBy = inviter.id
        extend(invitee, cfg.int("reward_level_id"), cfg.int("invitee_reward_days") * DAY)
        var days = cfg.int("inviter_reward_days")
        if (bonusLive(inviter)) days += inviter.bonusDays.also { clearBonus(inviter, 1) }
        extend(inviter, cfg.int("reward_level_id"), days * DAY)
        invites += InviteRecord(
            nextId(), inviter.id, invitee.id, invitee.nickname ?: displayId(invitee.id), days, "days", "granted",
            iso(now()), iso(now()),
        )
    }

    private fun applyInviteCode(a: Account, b: JsonObject): Any? {
        val code = b.str("invite_code")?.trim()?.uppercase()
        val inviter = accounts.values.find { inviteCode(it) == code } ?: throw ApiError(404, "Invite code not found")
        if (inviter === a) throw ApiError(400, "That is your own invite code")
        if (a.invitedBy != null) throw ApiError(409, "An invite code was already used")
        grantInvite(inviter, a)
        return null
    }

    private fun inviteInfo(a: Account): Any {
        val cfg = seed.obj("invite")
        val mine = invites.filter { it.inviter_id == a.id }
        val link = cfg.str("link_base") + inviteCode(a)
        return mapOf(
            "invite_code" to inviteCode(a), "invite_link" to link, "total_invites" to mine.size,
            "successful_invites" to mine.count { it.status == "granted" }, "total_reward_days" to mine.sumOf { it.reward_days },
            "inviter_reward_days" to cfg.int("inviter_reward_days"), "invitee_reward_days" to cfg.int("invitee_reward_days"),
            "share_text" to cfg.str("share_text").orEmpty().replace("{code}", inviteCode(a)).replace("{link}", link),
            "poster_bg_url" to "",
        )
    }

    // ── Lottery ──

    /** Draws come back [lottery] chances at a time, interval_minutes after the last one ran out. */
    private fun refill(a: Account) {
        if (a.chances <= 0 && (a.nextDrawAt ?: Long.MAX_VALUE) <= now()) {
            a.chances = lottery.int("chances")
            a.nextDrawAt = null
        }
    }

    private fun lotteryInfo(a: Account): Any {
        refill(a)
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        return mapOf(
            "prizes" to lottery.list("prizes").sortedBy { it.int("sort_order") },
            "recent_records" to draws.filter { it.prize_type != 1 }.takeLast(10).reversed().map {
                mapOf("display_id" to displayId(it.user_id).replaceRange(2, 4, "**"), "prize_name" to it.prize_name)
            },
            "today_winners" to draws.count { it.prize_type != 1 && it.created_at.startsWith(today) },
            "total_vip_hours" to draws.filter { it.prize_type == 3 }.sumOf { it.prize_value },
            "interval_minutes" to lottery.int("interval_minutes"), "can_draw" to (a.chances > 0),
            "next_draw_time" to a.nextDrawAt?.let(::iso),
        )
    }

    /** Type 1 nothing, 2 one more draw, 3 VIP hours (given at once), 4 discount coupon, 5 invite bonus days for 24 h. */
    private fun draw(a: Account): Any {
        refill(a)
        if (a.chances <= 0) throw ApiError(400, "No draws left, next at ${a.nextDrawAt?.let(::iso)}")
        a.chances--
        val prizes = lottery.list("prizes")
        var roll = random.nextInt(prizes.sumOf { it.int("probability") })
        val prize = prizes.first { p -> (roll < p.int("probability")).also { roll -= p.int("probability") } }
        val type = prize.int("type")
        val record = LotteryRecord(
            nextId(), a.id, prize.int("id"), prize.str("name").orEmpty(), type, prize.int("value"),
            if (type == 4 || type == 5) 0 else 1, iso(now()),
        )
        if (record.status == 1) record.used_at = record.created_at
        when (type) {
            2 -> a.chances++
            3 -> extend(a, lottery.int("vip_level_id"), record.prize_value * HOUR)
            5 -> {
                clearBonus(a, 2)
                a.bonusDays = record.prize_value
                a.bonusExpireAt = now() + DAY
            }
        }
        draws += record
        if (a.chances <= 0) a.nextDrawAt = now() + lottery.int("interval_minutes") * 60_000L
        return mapOf(
            "prize" to prize, "coupon_id" to record.id.takeIf { record.status == 0 }, "auto_activated" to (type == 3),
            "next_draw_time" to a.nextDrawAt?.let(::iso),
        )
    }

    private fun lotteryRecords(a: Account) = mapOf(
        "records" to draws.filter { it.user_id == a.id }.reversed(),
        "invite_bonus_days" to if (bonusLive(a)) a.bonusDays else 0,
        "invite_bonus_expire_at" to a.bonusExpireAt?.takeIf { bonusLive(a) }?.let(::iso),
    )

    /** Uses an unused prize: a coupon is marked used, an invite bonus turns into membership days now. */
    private fun activatePrize(a: Account, b: JsonObject): Any? {
        val record = draws.find { it.id == b.int("record_id") && it.user_id == a.id } ?: throw ApiError(404, "Prize not found")
        if (record.status != 0) throw ApiError(400, "Prize already used")
        if (record.prize_type == 5) {
            if (!bonusLive(a)) throw ApiError(400, "Invite bonus expired")
            extend(a, lottery.int("vip_level_id"), record.prize_value * DAY)
            a.bonusDays = 0
            a.bonusExpireAt = null
        }
        record.status = 1
        record.used_at = iso(now())
        return null
    }

    private fun dismissBonus(a: Account): Any? {
        if (!bonusLive(a)) throw ApiError(400, "No invite bonus to dismiss")
        clearBonus(a, 2)
        return null
    }

    // ── Chat ──

    private fun chatSession(a: Account) = chats.lastOrNull { it.userId == a.id } ?: ChatSession(nextId(), a.id, "bot").also {
        chats += it
        messages += ChatMessage(it.id, nextId(), seed.obj("chat").str("greeting").orEmpty(), 2, iso(now()))
    }

    private fun mySession(a: Account, id: Int) = chats.find { it.id == id && it.userId == a.id } ?: throw ApiError(404, "Chat session not found")

    private fun chatMessages(a: Account, q: Map<String, String>): Any {
        val session = mySession(a, q["session_id"]?.toIntOrNull() ?: 0)
        val after = q["last_id"]?.toIntOrNull() ?: 0
        return messages.filter { it.sessionId == session.id && it.id > after }
    }

    /** Stores the user's message and a reply picked by keyword from the seed's chat replies. */
    private fun sendChat(a: Account, b: JsonObject): Any {
        val session = mySession(a, b.int("session_id"))
        val content = b.str("content")?.trim().orEmpty()
        if (content.isEmpty()) throw ApiError(400, "Empty message")
        val chat = seed.obj("chat")
        val message = ChatMessage(session.id, nextId(), content, 1, iso(now())).also { messages += it }
        val reply = chat.list("replies").find { r -> r.getAsJsonArray("keywords").any { content.contains(it.asString, true) } }
            ?.str("reply") ?: chat.str("fallback").orEmpty().replace("{text}", content)
        messages += ChatMessage(session.id, nextId(), reply, 2, iso(now()))
        return mapOf("message" to message, "bot_reply" to reply)
    }

    private fun transfer(a: Account, b: JsonObject): Any? {
        val session = mySession(a, b.int("session_id"))
        if (session.status != "human") {
            session.status = "human"
            messages += ChatMessage(session.id, nextId(), seed.obj("chat").str("transfer").orEmpty(), 3, iso(now()))
        }
        return null
    }

    // ── Content, config, update and tracking ──

    private fun categorySites(id: Int): Any {
        val category = categories.find { it.int("id") == id && it.bool("is_active") } ?: throw ApiError(404, "Category not found")
        val list = sites.filter { it.int("category_id") == id && it.bool("is_active") }.sortedBy { it.int("sort_order") }
        return mapOf("category" to category, "sites" to list)
    }

    private fun click(id: Int): Any? {
        val site = sites.find { it.int("id") == id } ?: throw ApiError(404, "Site not found")
        site.addProperty("click_count", site.int("click_count") + 1)
        return null
    }

    private fun config(key: String): Any {
        val value = seed.obj("config").str(key) ?: throw ApiError(404, "No config $key")
        return mapOf("config_key" to key, "config_value" to value)
    }

    private fun checkUpdate(q: Map<String, String>): Any {
        val code = q["version_code"]?.toIntOrNull() ?: throw ApiError(400, "version_code required")
        val u = seed.obj("update")
        return mapOf(
            "need_update" to (code < u.int("latest_version_code")), "force" to (code < u.int("min_version_code")),
            "latest_version" to u.str("latest_version"), "latest_version_code" to u.int("latest_version_code"),
            "download_url" to u.str("download_url"), "changelog" to u.str("changelog"),
        )
    }

    private fun trackInstall(b: JsonObject): Any {
        val deviceId = requireDeviceId(b)
        val t = seed.obj("tracking")
        return mapOf(
            "channel" to t.str("channel"), "channel_id" to t.int("channel_id"),
            "ref_user_id" to (findDevice(deviceId)?.let { accounts.getValue(it.userId).invitedBy } ?: 0),
            "is_new" to installs.add(deviceId),
        )
    }
}

/** Starts the stand-in alone: port from the first argument, default 8080. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in API server on ${server.baseUrl}")
}
