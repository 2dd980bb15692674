/*
 * Renders the About card as three settings rows, for version, user agreement and privacy policy,
 * with a divider between each pair and the same horizontal padding on all three. Each row's click
 * goes to a shared EmptyCallback whose invoke does nothing, so tapping these rows triggers no
 * action.
 */
package ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.runtime.Composable

/**
 * about内容
 */
internal class AboutCardContent(private val padding: Float) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The version row has a fixed subtitle string and sets isDestructive to false; the other
        // two rows pass a null subtitle.
        settingsItem(
            icon = Icons.Default.Info,
            title = "版本信息",
            subtitle = "v1.0.0",
            horizontalPadding = padding,
            isDestructive = false,
            onClick = EmptyCallback.onVersionClick
        )
        
        settingsDivider()
        
        settingsItem(
            icon = Icons.Default.Description,
            title = "用户协议",
            subtitle = null,
            horizontalPadding = padding,
            onClick = EmptyCallback.onAgreementClick
        )
        
        settingsDivider()
        
        settingsItem(
            icon = Icons.Default.PrivacyTip,
            title = "隐私政策",
            subtitle = null,
            horizontalPadding = padding,
            onClick = EmptyCallback.onPrivacyClick
        )
    }
}
