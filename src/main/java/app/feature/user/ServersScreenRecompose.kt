package app.feature.user

import androidx.compose.runtime.Composable

/**
 * Only sectionIndex reaches SignalIndicatorGradient, and changedFlags plays no part in the call.
 */
@Composable
private fun ServersScreenRecompose(sectionIndex: Int, changedFlags: Int) {
    SignalIndicatorGradient(sectionIndex)
}
