/*
 * Keeps values in a thread-safe in-memory map with an absolute expiry time, and mirrors a fixed
 * set of keys as Gson JSON in a private SharedPreferences file so they survive a restart. set
 * writes to memory and, for persistent keys, also to disk. get and getOrLoad read memory first and
 * fall back to disk only when memory has no entry, copying a disk hit back into memory. Expired
 * entries are dropped lazily when read, from both layers. init must run before any disk work;
 * until then every disk step quietly does nothing and only the memory cache works.
 */
package com.galberen.vpn.data.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * 缓存管理器
 *
 * 功能:
 * - 内存缓存 + 磁盘持久化
 * - 支持过期时间
 * - 访问时清理过期缓存
 * - 线程安全
 * - 应用重启后数据持久化
 */
object CacheManager {

    /**
     * Keys mirrored to disk; shouldPersist also accepts any key built by Key.siteCategory, such as
     * "site_category_7".
     */
    private val persistentKeys = setOf(
        CacheManager.Key.BANNERS,
        CacheManager.Key.SITE_CATEGORIES,
        "banner_interval"
    )

    @PublishedApi
    internal const val TAG = "CacheManager"

    private const val PREFS_NAME = "cache_manager"

    private const val DISK_PREFIX = "disk_"

    private const val DISK_EXPIRE_SUFFIX = "_expire"

    /**
     * Null until init is called; each disk method returns early while it is null.
     */
    private var prefs: SharedPreferences? = null

    // 使用 Gson 进行序列化
    @PublishedApi
    internal val gson = Gson()

    /**
     * Touched by the public inline functions, which is why it and the other members they use carry
     * PublishedApi.
     */
    @PublishedApi
    internal val cache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * 初始化
     */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 设置缓存
     * @param key 缓存键
     * @param data 缓存数据
     * @param durationMs 过期时间 (毫秒)
     */
    fun <T> set(key: String, data: T, durationMs: Long) {
        // Expiry is an absolute wall-clock time: a call at 1,000,000 with Duration.SHORT gives
        // 1,030,000.
        val expireAt = System.currentTimeMillis() + durationMs
        val entry = CacheEntry(data as Any, expireAt)
        cache[key] = entry

        if (shouldPersist(key)) {
            setDisk(key, data, expireAt)
        }
    }

    @PublishedApi
    internal fun shouldPersist(key: String): Boolean = key in persistentKeys || key.startsWith("site_category_")

    /**
     * Stores the JSON under "disk_" plus the key and the expiry under that name plus "_expire", so
     * "banners" uses "disk_banners" and "disk_banners_expire"; apply writes asynchronously, and a
     * serialization error is only logged, leaving the memory entry in place.
     */
    private fun <T> setDisk(key: String, data: T, expireAt: Long) {
        val sp = prefs ?: return
        try {
            val json = gson.toJson(data)
            sp.edit()
                .putString("$DISK_PREFIX$key", json)
                .putLong("$DISK_PREFIX$key${DISK_EXPIRE_SUFFIX}", expireAt)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "磁盘缓存序列化失败: $key", e)
        }
    }

    /**
     * 获取缓存
     * @param key 缓存键
     * @return 缓存数据 (如果不存在或已过期返回 null)
     */
    inline fun <reified T> get(key: String): T? {
        // 先查内存缓存
        val entry = cache[key]
        if (entry != null) {
            // An expired memory entry is removed from both layers and null is returned without
            // reading disk, since the disk copy carries the same expiry.
            return if (entry.isExpired) {
                // 过期则移除
                cache.remove(key)
                removeDisk(key)
                null
            } else {
                // A stored value of another type yields null but stays cached.
                entry.data as? T
            }
        }

        // 内存未命中, 查磁盘
        if (shouldPersist(key)) {
            // The anonymous TypeToken subclass captures the full reified type, including generic
            // arguments such as List<Banner>, so Gson can rebuild it.
            val diskValue = getDisk<T>(key, object : TypeToken<T>() {}.type)
            return diskValue
        }
        return null
    }

    fun <T> getDisk(key: String, type: Type): T? {
        val sp = prefs ?: return null
        // A missing expiry reads as 0, which is treated as no disk entry.
        val expireAt = sp.getLong("$DISK_PREFIX$key${DISK_EXPIRE_SUFFIX}", 0L)

        if (expireAt == 0L) {
            return null
        }

        // Uses strict greater-than like CacheEntry.isExpired, so a value is still valid at exactly
        // its expiry millisecond.
        if (System.currentTimeMillis() > expireAt) {
            removeDisk(key)
            return null
        }

        val json = sp.getString("$DISK_PREFIX$key", null) ?: return null

        return try {
            val data = gson.fromJson<T>(json, type)
            // 回写内存缓存
            if (data != null) {
                // The memory copy keeps the stored expiry rather than a fresh duration, so both
                // layers expire together.
                cache[key] = CacheEntry(data as Any, expireAt)
            }
            data
        } catch (e: Exception) {
            Log.e(TAG, "磁盘缓存反序列化失败: $key", e)
            // Malformed JSON is deleted so later reads do not parse it again.
            removeDisk(key)
            null
        }
    }

    /**
     * 获取或加载 (带缓存)
     * @param key 缓存键
     * @param durationMs 过期时间 (毫秒)
     * @param loader 加载函数 (仅在无缓存时调用)
     */
    suspend inline fun <reified T : Any> getOrLoad(
        key: String,
        durationMs: Long,
        crossinline loader: suspend () -> T
    ): T? {
        // 尝试从缓存获取
        val entry = cache[key]
        var cached: T? = null
        // Same lookup order as get, but an expired memory entry falls through to the loader
        // instead of returning null.
        if (entry != null) {
            if (!entry.isExpired) {
                cached = entry.data as? T
            } else {
                cache.remove(key)
                removeDisk(key)
            }
        } else if (shouldPersist(key)) {
            val diskValue = getDisk<T>(key, object : TypeToken<T>() {}.type)
            cached = diskValue
        }

        if (cached != null) {
            return cached
        }

        // 缓存未命中, 调用加载函数
        val result = loader()
        if (result != null) {
            set(key, result, durationMs)
        }

        return result
    }

    /**
     * 移除缓存
     */
    fun remove(key: String) {
        cache.remove(key)
        removeDisk(key)
    }

    /**
     * 清空所有缓存
     */
    fun clear() {
        cache.clear()
        // Clears every entry in the cache_manager preferences file, not only the disk-prefixed
        // ones.
        prefs?.edit()?.clear()?.apply()
    }

    /**
     * 清空用户相关缓存
     */
    fun clearUserCache() {
        // None of these keys is in the persistent set, so set never writes them to disk.
        remove(CacheManager.Key.USER_STATUS)
        remove(CacheManager.Key.USER_PROFILE)
        remove(CacheManager.Key.DEVICES)
        remove(CacheManager.Key.INVITE_INFO)
        remove(CacheManager.Key.LOTTERY_INFO)
    }

    /**
     * 移除磁盘缓存
     */
    fun removeDisk(key: String) {
        val sp = prefs ?: return
        sp.edit()
            .remove("$DISK_PREFIX$key")
            .remove("$DISK_PREFIX$key${DISK_EXPIRE_SUFFIX}")
            .apply()
    }

    /**
     * 使缓存失效 (强制下次刷新)
     */
    fun invalidate(key: String) {
        remove(key)
    }

    /**
     * 使指定前缀的所有缓存失效
     */
    fun removeByPrefix(prefix: String) {
        // 先收集要删除的 key
        val keysToRemove = mutableListOf<String>()

        // 查找内存缓存中匹配的 key
        cache.keys.forEach { key ->
            if (key.startsWith(prefix)) {
                keysToRemove.add(key)
            }
        }

        // 删除内存缓存
        keysToRemove.forEach { cache.remove(it) }

        // Memory is cleared before this check, so without init only memory keys are removed.
        val sp = prefs ?: return
        // 查找并删除磁盘缓存
        val diskKeysToRemove = mutableListOf<String>()
        // Matching on "disk_" plus the prefix catches both a value and its expiry companion:
        // prefix "site_category_" removes "disk_site_category_3" and
        // "disk_site_category_3_expire".
        sp.all.keys.forEach { key ->
            if (key.startsWith("$DISK_PREFIX$prefix")) {
                diskKeysToRemove.add(key)
            }
        }

        // Avoids opening an editor when nothing matched.
        if (diskKeysToRemove.isEmpty()) {
            return
        }

        val editor = sp.edit()
        diskKeysToRemove.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * 缓存条目
     */
    @PublishedApi
    internal data class CacheEntry(
        val data: Any,
        val expireAt: Long  // 毫秒时间戳
    ) {
        /**
         * Computed on each read, so an entry becomes expired without any timer.
         */
        val isExpired: Boolean
            get() = System.currentTimeMillis() > expireAt
    }

    // ==================== 预定义缓存键 ====================

    object Key {
        const val USER_STATUS = "user_status"
        const val USER_PROFILE = "user_profile"
        const val BANNERS = "banners"
        const val SITE_CATEGORIES = "site_categories"
        const val SERVERS = "servers"
        const val PLANS = "plans"
        const val DEVICES = "devices"
        const val INVITE_INFO = "invite_info"
        const val LOTTERY_INFO = "lottery_info"

        /** 站点分类缓存键 (按分类ID) */
        fun siteCategory(id: Int) = "site_category_$id"
    }

    // ==================== 预定义过期时间 (毫秒) ====================

    object Duration {
        /** 30 秒 */
        const val SHORT = 30 * 1000L

        /** 1 小时 */
        const val MEDIUM = 60 * 60 * 1000L

        /** 10 分钟 */
        const val LONG = 10 * 60 * 1000L

        /** 30 分钟 */
        const val VERY_LONG = 30 * 60 * 1000L

        /** 1 天 */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
