// okio's zip reader and the lifecycle SavedStateHandlesVM getter are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import android.provider.Settings
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.navigation.NavBackStackEntry
import ui.profile.DevicesViewModel
import okio.internal.EocdRecord
import okio.internal.ZipEntry
import okio.internal.readCentralDirectoryZipEntry
import app.feature.server.SplashViewModel
import okio.ZipFileSystem
import okio.buffer
import okio.Path.Companion.toOkioPath
import app.feature.user.RefreshContinuation
import app.feature.user.ServersUiState
import app.feature.user.ServersViewModel
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.util.Collections

/**
 * Holds a target object and a kind code as a no-argument function. Invoke casts target to the type
 * its kind expects and runs that one action, so a kind paired with a target of another type fails
 * with a ClassCastException.
 */
class ResourceScanTask(
    val target: Any,
    val kind: Int,
) : Function0<Any?> {
    /**
     * Results differ by kind: a File, a saved-state holder, a filtered list, a String, an Int,
     * Unit from the load launches, or a list of classpath roots. Kinds not matched below, such as
     * 3, fall through to the classpath scan.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                val file = (target as DataStoreFactory).produceFile()
                val absolutePath = file.absolutePath
                // The file is produced before the lock is taken; only the bookkeeping of its
                // absolute path is guarded.
                synchronized(DataStoreFactory.lock) {
                    // The check and the insert happen under one shared lock, so two callers racing
                    // on the same path cannot both pass the membership test.
                    if (absolutePath !in DataStoreFactory.activeFiles) {
                        DataStoreFactory.activeFiles.add(absolutePath)
                    } else {
                        // A second registration of the same absolute path throws and leaves the
                        // set unchanged. Nothing in this method removes a path, so an entry stays
                        // until other code clears it.
                        throw IllegalStateException(
                            "There are multiple DataStores active for the same file: $file. You " +
                                "should either maintain your DataStore as a singleton or confirm " +
                                "that there is no two DataStore's active on the same file (by " +
                                "confirming that the scope is cancelled).",
                        )
                    }
                }
                // The produced file is returned only once its path is registered.
                file
            }
            1 -> (target as ViewModelStoreOwner).savedStateHandlesVM
            2 -> filterComposable()
            4 -> {
                val vm = target as DevicesViewModel
                // Reads the device's ANDROID_ID through the view model's content resolver.
                val androidId = Settings.Secure.getString(
                    vm.context.contentResolver,
                    Settings.Secure.ANDROID_ID,
                )
                // A null lookup becomes the empty string, so this branch always returns a non-null
                // String.
                androidId ?: ""
            }
            5 -> launchLoad()
            // Reports the element count of the target list without touching the elements.
            6 -> (target as List<*>).size
            7 -> launchLoad()
            else -> scanClasspath()
        }

    /**
     * Copies, in back stack order, only the entries whose destination navigator is named
     * "composable". An empty back stack gives an empty list.
     */
    private fun filterComposable(): List<NavBackStackEntry> {
        // The State's current value is read once, so later back stack changes are not reflected in
        // the returned list.
        val backStack = (target as State<List<NavBackStackEntry>>).value
        val composables = ArrayList<NavBackStackEntry>()
        for (entry in backStack) {
            if (entry.destination.navigatorName == "composable") {
                composables.add(entry)
            }
        }
        return composables
    }

    /**
     * Collects classpath roots as pairs. Directories become (file system, path) pairs, and jars
     * become (zip file system over the jar, ClasspathRoot.Default) pairs, each in the class
     * loader's resource order.
     */
    private fun scanClasspath(): List<Pair<Any, Any>> {
        val root = target as ClasspathRoot
        val classLoader = root.classLoader
        val fileSystem = root.fileSystem
        val roots = mutableListOf<Pair<Any, Any>>()

        // Class directories reached through file: URLs
        fun addPathRoot(url: URL) {
            val path = File(url.toURI()).toOkioPath()
            roots += fileSystem to path
        }

        // Asking the loader for the empty resource name yields each root it serves. Only file:
        // URLs are kept, so roots with other protocols are skipped.
        for (url in Collections.list(classLoader.getResources(""))) {
            if (url.protocol == "file") {
                addPathRoot(url)
            }
        }

        val jarRoots = mutableListOf<Pair<Any, Any>>()
        // Each jar that has a manifest is found through its manifest URL, which names the jar
        // before the "!" separator.
        for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
            val entry =
                url.toString().takeIf { it.startsWith("jar:file:") }
                    ?.let { urlString ->
                        val suffixStart = urlString.lastIndexOf("!")
                        // Cuts "jar:" from the front and drops everything from the "!" on. For
                        // example, "jar:file:/lib/a.jar!/META-INF/MANIFEST.MF" becomes
                        // "file:/lib/a.jar", which URI.create and File then turn into a path. A
                        // URL with no "!" gives null and is skipped.
                        if (suffixStart != -1) urlString.substring(4, suffixStart) else null
                    }
                    ?.let { URI.create(it) }
                    ?.let(::File)
                    ?.let { it.toOkioPath() }
                    ?.let { jarPath ->
                        fileSystem.openReadOnly(jarPath).use { fileHandle ->
                            // Scan backwards from the end of the file for the end of central directory record
                            var scanOffset = fileHandle.size() - 22
                            // The scan starts 22 bytes before the end, the fixed size of the end
                            // of central directory record, so a shorter file is rejected.
                            if (scanOffset < 0L) {
                                throw IOException("not a zip: size=${fileHandle.size()}")
                            }
                            // The search goes back at most 65536 bytes, the longest comment a
                            // 16-bit length can describe, and never below offset 0. For a
                            // 1000-byte file, the scan runs from 978 down to 0.
                            val stopOffset = maxOf(scanOffset - 65536L, 0L)
                            var record: EocdRecord
                            while (true) {
                                // A fresh buffered source is opened at each candidate offset and
                                // closed in the finally block, so each attempt reads from exactly
                                // that position.
                                val source = fileHandle.source(scanOffset).buffer()
                                try {
                                    if (source.readIntLe() == 101010256) {
                                        // Fields are little-endian unsigned 16-bit values, masked
                                        // with 0xffff so counts above 32767 do not turn negative.
                                        val diskNumber = source.readShortLe().toInt() and 0xffff
                                        val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                        val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                        val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                        // Only single-disk archives are accepted. The entry count
                                        // on this disk must equal the total, and both disk numbers
                                        // must be 0.
                                        if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        // Skips the central directory's byte size, which is not
                                        // needed to read the entries.
                                        source.skip(4L)
                                        // The mask reads the 32-bit offset as unsigned, so offsets
                                        // past 2 GiB stay positive.
                                        val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                        val commentByteCount = source.readShortLe().toInt() and 0xffff
                                        record = EocdRecord(entryCount, centralDirectoryOffset, commentByteCount)
                                        // The comment is read and discarded.
                                        source.readUtf8(commentByteCount.toLong())
                                        break
                                    }
                                } finally {
                                    source.close()
                                }
                                // Steps back one byte after a miss. The error is thrown once the
                                // offset passes stopOffset.
                                scanOffset--
                                if (scanOffset < stopOffset) {
                                    throw IOException("not a zip: end of central directory signature not found")
                                }
                            }

                            // A ZIP64 locator may sit just before the end of central directory record
                            val zip64LocatorOffset = scanOffset - 20
                            // The 20-byte locator can exist only if there is room before the
                            // record. When its signature matches, the ZIP64 record's 64-bit count
                            // and offset replace the 32-bit ones, and the comment length is kept.
                            if (zip64LocatorOffset > 0L) {
                                fileHandle.source(zip64LocatorOffset).buffer().use { locatorSource ->
                                    if (locatorSource.readIntLe() == 117853008) {
                                        val diskWithCentralDir = locatorSource.readIntLe()
                                        val zip64RecordOffset = locatorSource.readLongLe()
                                        // A disk total other than 1, or a nonzero disk number,
                                        // marks a spanned archive.
                                        if (locatorSource.readIntLe() != 1 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        fileHandle.source(zip64RecordOffset).buffer().use { zip64Source ->
                                            val signature = zip64Source.readIntLe()
                                            if (signature != 101075792) {
                                                throw IOException(
                                                    "bad zip: expected 0x" + 101075792.toString(16) +
                                                        " but was 0x" + signature.toString(16),
                                                )
                                            }
                                            // Skips the record size and the two version fields
                                            // that come before the disk numbers.
                                            zip64Source.skip(12L)
                                            val diskNumber = zip64Source.readIntLe()
                                            val diskWithCentralDirStart = zip64Source.readIntLe()
                                            val entryCount = zip64Source.readLongLe()
                                            // The entry count on this disk must equal the total
                                            // count read next.
                                            if (entryCount != zip64Source.readLongLe() ||
                                                diskNumber != 0 ||
                                                diskWithCentralDirStart != 0
                                            ) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            // Skips the central directory size that comes before
                                            // its 64-bit offset.
                                            zip64Source.skip(8L)
                                            val centralDirectoryOffset = zip64Source.readLongLe()
                                            record = EocdRecord(
                                                entryCount,
                                                centralDirectoryOffset,
                                                record.commentByteCount,
                                            )
                                        }
                                    }
                                }
                            }

                            val entries = ArrayList<ZipEntry>()
                            // All entries are read in sequence from one source, because each
                            // central directory entry starts where the previous one ends.
                            fileHandle.source(record.centralDirectoryOffset).buffer().use { source ->
                                for (index in 0L until record.entryCount) {
                                    val zipEntry = source.readCentralDirectoryZipEntry()
                                    // Every local header must lie before the central directory. An
                                    // entry pointing at or past it aborts the whole jar with an
                                    // IOException.
                                    if (zipEntry.offset >= record.centralDirectoryOffset) {
                                        throw IOException("bad zip: local file header offset >= central directory offset")
                                    }
                                    // Class files are left out of the index, but every entry is
                                    // still read to keep the stream aligned.
                                    if (!zipEntry.canonicalPath.name.endsWith(".class", ignoreCase = true)) {
                                        entries.add(zipEntry)
                                    }
                                }
                            }
                            // The kept entries become the index of a read-only zip file system
                            // layered on the jar path in the same file system.
                            ZipFileSystem(jarPath, fileSystem, ZipUtils.buildIndex(entries), null)
                        }.let { it to ClasspathRoot.Default }
                    }
            // Manifest URLs that are not jar:file: URLs, or that lack a "!", give null and add no
            // root. An IOException from a jar is not caught here and ends the whole scan.
            if (entry != null) {
                jarRoots += entry
            }
        }

        // Returns a new list with the directory roots ahead of the jar roots.
        return buildList {
            addAll(roots)
            addAll(jarRoots)
        }
    }

    /**
     * Kind 5 starts the splash load. Any other kind is handled as the servers refresh, so a target
     * of a different type fails the cast.
     */
    fun launchLoad() {
        when (kind) {
            5 -> {
                val viewModel = target as SplashViewModel
                viewModel.startLoading()
            }
            else -> {
                val viewModel = target as ServersViewModel
                // The UI state is reset to a fresh ServersUiState before the refresh coroutine is
                // launched.
                viewModel.mutableState.value = ServersUiState()
                // The refresh runs in the view model's scope, so it is cancelled when the view
                // model is cleared.
                viewModel.viewModelScope.launch(
                    block = RefreshContinuation(viewModel, null) as suspend CoroutineScope.() -> Unit,
                )
            }
        }
    }
}
