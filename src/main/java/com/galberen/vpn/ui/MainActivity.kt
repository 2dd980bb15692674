/*
 * Sets up a light status bar, then hands the screen content to the composable held in
 * NavigationLambdas.content.
 */
package com.galberen.vpn.ui

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import navigation.NavigationLambdas

class MainActivity : ComponentActivity() {
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // White status bar with dark icons
    window.statusBarColor = android.graphics.Color.WHITE
    // Plain assignment replaces any other visibility flags previously set on the decor view.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    setContent(content = NavigationLambdas.content)
  }
}
