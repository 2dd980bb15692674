// okio's ZipEntry is internal to okio.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import okio.Path
import okio.Path.Companion.toPath
import okio.internal.ZipEntry

internal object ZipUtils {
    /**
     * Maps each entry's path to it, adding the parent directories that the archive does not list,
     * so that listing a directory of the ZipFileSystem finds its children.
     */
    fun buildIndex(entries: List<ZipEntry>): Map<Path, ZipEntry> {
        val root = "/".toPath()
        val result = mutableMapOf(root to ZipEntry(canonicalPath = root, isDirectory = true))
        for (entry in entries.sortedBy { it.canonicalPath }) {
            // A later entry with the same path replaces the earlier one.
            if (result.put(entry.canonicalPath, entry) != null) continue
            var child = entry
            while (true) {
                val parentPath = child.canonicalPath.parent ?: break
                val parent = result[parentPath]
                if (parent != null) {
                    parent.children += child.canonicalPath
                    break
                }
                val created = ZipEntry(canonicalPath = parentPath, isDirectory = true)
                result[parentPath] = created
                created.children += child.canonicalPath
                child = created
            }
        }
        return result
    }
}
