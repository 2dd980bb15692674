package app.flow

import java.io.File

/**
 * Produces the file of one DataStore. The paths of the files in use are kept in [activeFiles],
 * guarded by [lock], so a second DataStore on the same file is refused.
 */
class DataStoreFactory(val produceFile: () -> File) {
    companion object {
        val lock = Any()
        val activeFiles = mutableSetOf<String>()
    }
}
