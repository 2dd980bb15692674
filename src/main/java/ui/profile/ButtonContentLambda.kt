/*
 * Draws one of two TextButton variants, picked by the secondary constructor used: a remove button
 * that starts device removal, or a submit-aware button. Both constructors pack their arguments
 * into the same untyped fields, and Content casts them back according to mode.
 */
package ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are untyped slots whose meaning depends on mode, so a slot holding the wrong type
 * would throw ClassCastException during composition.
 */
internal class ButtonContentLambda private constructor(
    private val mode: Int,
    private val modifier: MutableState<*>,
    private val handler: Any?,
    private val invocation: Any?,
    private val text: Any?
) {
    /**
     * Mode 1 slots: modifier is state, handler is onDismiss, invocation is state1, and text is
     * submitted.
     */
    constructor(
        onDismiss: () -> Unit,
        state: MutableState<*>,
        state1: MutableState<*>,
        submitted: MutableState<Boolean>
    ) : this(1, state, onDismiss, state1, submitted)

    /**
     * Mode 0 slots: modifier is showRemoveDialog, handler is scope, invocation is viewModel, and
     * text is device.
     */
    constructor(
        scope: CoroutineScope,
        viewModel: DevicesViewModel,
        device: UserDevice,
        showRemoveDialog: MutableState<UserDevice?>
    ) : this(0, showRemoveDialog, scope, viewModel, device)

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content() {
        when (mode) {
            0 -> {
                // A new handler is built on every recomposition; a click launches removal in scope
                // and clears showRemoveDialog.
                TextButton(
                    onClick = RemoveDeviceClickHandler(
                        handler as CoroutineScope,
                        invocation as DevicesViewModel,
                        text as UserDevice,
                        modifier as MutableState<UserDevice?>
                    )::onClick,
                    colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFE53935))
                ) {
                    Text("移除")
                }
            }
            else -> {
                val submitted = text as MutableState<Boolean>
                // While submitted is true, the button shows a 20 dp spinner and a click calls
                // onDismiss.
                if (submitted.value) {
                    TextButton(onClick = handler as () -> Unit) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                    }
                } else {
                    val state1 = invocation as MutableState<*>
                    // The remember keys are the three state objects, so the lambda is rebuilt only
                    // when one of them is replaced; state1 is used only as a key.
                    val onClick = remember(modifier, state1, submitted) {
                        { (modifier as MutableState<Boolean>).value = true }
                    }
                    TextButton(onClick = onClick) { Text("Edit") }
                }
            }
        }
    }
}
