/*
 * Spacing and clipping helpers: Int and Float overloads of a fixed-height spacer, and
 * rounded-corner clips either appended to a given modifier or as a Modifier extension.
 */
package util

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** Small spacing and clipping helpers shared by the screens. */
object ClipModifiers {
    @Composable
    fun spacer(heightDp: Int, modifier: Modifier) = Spacer(modifier.height(heightDp.dp))

    @Composable
    fun verticalSpacer(heightDp: Float, modifier: Modifier = Modifier) = Spacer(modifier.height(heightDp.dp))

    fun roundedClip(radiusDp: Int, modifier: Modifier = Modifier): Modifier =
        modifier.clip(RoundedCornerShape(radiusDp.dp))
}

/**
 * Same clip as roundedClip, but takes a Float dp value and chains as an extension.
 */
fun Modifier.clipRounded(radiusDp: Float): Modifier = clip(RoundedCornerShape(radiusDp.dp))

@Composable
fun verticalSpacer(heightDp: Int) = Spacer(Modifier.height(heightDp.dp))
