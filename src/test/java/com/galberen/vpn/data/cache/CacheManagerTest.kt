/*
 * Exercises CacheManager directly: which keys are written to disk as well as memory, how expired
 * entries are dropped, and whether getOrLoad calls its loader only on a miss. setUp initialises
 * CacheManager with the application context and then clears it, so each test starts with empty
 * stores.
 */
package com.galberen.vpn.data.cache

import androidx.test.core.app.ApplicationProvider
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    /**
     * Gson needs the full generic type to read a List<String> back from disk, because the element
     * type is erased at runtime.
     */
    private val listType = object : TypeToken<List<String>>() {}.type

    @Before
    fun setUp() {
        CacheManager.init(ApplicationProvider.getApplicationContext())
        CacheManager.clear()
    }

    @Test
    fun persistentKeysGoToDiskAndOthersStayInMemory() {
        CacheManager.set(CacheManager.Key.BANNERS, listOf("a", "b"), CacheManager.Duration.LONG)
        // siteCategory(3) builds the key "site_category_3", which is read back as that literal
        // string below.
        CacheManager.set(CacheManager.Key.siteCategory(3), listOf("c"), CacheManager.Duration.LONG)
        CacheManager.set(CacheManager.Key.SERVERS, listOf("s"), CacheManager.Duration.LONG)

        // Banner and site-category keys are persisted. SERVERS stays in memory only, so getDisk
        // returns null for it while get still finds it.
        assertEquals(listOf("a", "b"), CacheManager.getDisk<List<String>>(CacheManager.Key.BANNERS, listType))
        assertEquals(listOf("c"), CacheManager.getDisk<List<String>>("site_category_3", listType))
        assertNull(CacheManager.getDisk<List<String>>(CacheManager.Key.SERVERS, listType))
        assertEquals(listOf("s"), CacheManager.get<List<String>>(CacheManager.Key.SERVERS))
    }

    @Test
    fun staleEntryIsDroppedFromMemoryAndDisk() {
        // A negative duration makes the entry expire as soon as it is written, and it is then
        // missing from both memory and disk.
        CacheManager.set(CacheManager.Key.BANNERS, listOf("old"), -1L)

        assertNull(CacheManager.get<List<String>>(CacheManager.Key.BANNERS))
        assertNull(CacheManager.getDisk<List<String>>(CacheManager.Key.BANNERS, listType))
    }

    @Test
    fun getOrLoadCallsLoaderOnlyOnMiss() = runBlocking {
        var loads = 0
        // The second call finds the cached value, so the loader runs once and the counter ends at
        // 1.
        repeat(2) { CacheManager.getOrLoad(CacheManager.Key.PLANS, CacheManager.Duration.SHORT) { loads++; "plans" } }
        assertEquals(1, loads)

        // After invalidation the next getOrLoad misses and loads again.
        CacheManager.invalidate(CacheManager.Key.PLANS)
        CacheManager.getOrLoad(CacheManager.Key.PLANS, CacheManager.Duration.SHORT) { loads++; "plans" }
        assertEquals(2, loads)
    }
}
