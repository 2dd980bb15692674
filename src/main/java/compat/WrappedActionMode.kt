package compat

import android.content.Context
import androidx.appcompat.view.ActionMode as SupportActionMode
import androidx.appcompat.view.SupportActionModeWrapper

/** appcompat's framework ActionMode wrapper, keeping the wrapped mode readable. */
internal class WrappedActionMode(context: Context, val mode: SupportActionMode) :
    SupportActionModeWrapper(context, mode)
