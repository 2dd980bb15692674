/*
 * Base runtime exception that carries the Fragment it concerns alongside its message.
 */
package app.fragment

import androidx.fragment.app.Fragment

internal abstract class FragmentException(val fragment: Fragment, message: String?) : RuntimeException(message)
