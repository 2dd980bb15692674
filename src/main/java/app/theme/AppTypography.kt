package app.theme

import androidx.compose.material3.Typography

object AppTypography {
    /** Material 3's default type scale. */
    val typography = Typography()
}
