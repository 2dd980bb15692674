package app.fragment

import androidx.fragment.app.Fragment

/** Every value of [variant] builds the same exception. */
internal abstract class FragmentStateException(
    @Suppress("UNUSED_PARAMETER") variant: Int,
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
