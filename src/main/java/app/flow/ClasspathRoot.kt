package app.flow

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

/** A class loader whose class directories and jars are read through [fileSystem]. */
class ClasspathRoot(val classLoader: ClassLoader, val fileSystem: FileSystem) {
    companion object {
        /** The root inside each opened jar. */
        val Default: Path = "/".toPath()
    }
}
