/*
 * Builds the usage statistics screen: UsageScreen collects the view model's UI state, asks it to
 * load usage on entering composition, and hands each new state to a lazy list. The two card
 * composables only supply rounded full-width Card containers around separately defined content.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.chat.ui.LazyColumnContentLambda
import com.galberen.vpn.data.model.TrafficStats
import com.galberen.vpn.data.model.UsageLog

/**
 * 使用统计卡片 / Traffic stats card
 */
@Composable
fun TrafficStatsCard(
    stats: TrafficStats
) {
    // Corners are 16dp, rounder than the 12dp log cards.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp)
    ) {
        with(TrafficStatsCardContent(stats)) { invoke() }
    }
}
/**
 * 使用记录项目 / Usage log item
 */
@Composable
fun UsageLogCard(
    log: UsageLog
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        with(UsageLogCardLambda(log)) { Content() }
    }
}
/**
 * 使用统计页面 / Usage Screen
 */
@Composable
fun UsageScreen(
    navController: NavController,
    viewModel: UsageViewModel
) {
    // Each emission of uiStateFlow recomposes the screen with the new state.
    val uiState by viewModel.uiStateFlow.collectAsState()

    // 进入页面加载数据 / Load data when entering the page
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into composition, not on recomposition;
        // leaving and returning starts a new load.
        viewModel.loadUsage()
    }

    Scaffold(
        topBar = { AppBarIconContent(2, navController) },
    ) { padding ->
        UsageScreenContent(uiState, padding)
    }
}
/**
 * 使用统计列表 / Usage list: traffic stats, then the logs or the empty notice.
 */
@Composable
fun UsageScreenContent(state: UsageUiState, padding: PaddingValues = PaddingValues()) {
    // The State holder lets the list content read current.value and see the newest state.
    val current = rememberUpdatedState(state)
    // Scaffold padding is applied first, then a 16dp horizontal inset, so items clear the top bar
    // and keep side margins.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = LazyColumnContentLambda(current, 1)
    )
}
