package app.feature.user

import androidx.compose.runtime.Composable

/**
 * Only sectionIndex reaches signalIndicatorGradient, and changedFlags plays no part in the call.
 */
@Composable
private fun ServersScreenRecompose(sectionIndex: Int, changedFlags: Int) {
    signalIndicatorGradient(sectionIndex)
}
