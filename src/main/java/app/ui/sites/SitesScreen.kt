/*
 * Builds the Compose screens for browsing sites: SitesScreen shows a banner carousel, a category
 * tab row and a four-column grid for the selected category, and CategorySitesScreen shows one
 * category's grid under a top bar. Both collect SitesViewModel's state flow and recompose on every
 * emission. SitesScreen calls loadInitialData once, runs SelectCategoryCoroutine whenever the
 * selected category id changes, and calls refresh on pull. CategorySitesScreen loads its category
 * on entry and clears it on exit. Site clicks pass through the same chain of checks in both
 * screens, ending in LoginAction with the connection state and the dialog flag.
 */
package app.ui.sites

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.SiteCategory
import java.net.URLEncoder
import org.koin.compose.koinInject
import app.data.cache.EndpointManager
import ui.home.HomeViewModel
import ui.profile.LoginAction
import androidx.compose.runtime.MutableState
import app.ui.navigation.Routes
import app.ui.navigation.safeBack
import app.ui.navigation.safeNavigate
import app.theme.AppTheme

/**
 * 全部网站页面
 *
 * 布局:
 *   Banner轮播 (无Banner时显示默认Banner)
 *   分类标签行
 *   当前分类标题 + 网站网格 (每行4列, 可滚动)
 *   支持下拉刷新
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SitesScreen(navController: NavController, viewModel: SitesViewModel, homeViewModel: HomeViewModel = koinInject()) {
    // Each new value emitted by the view model recomposes this screen, so every derived value
    // below is recomputed from the latest state.
    val state by viewModel.state.collectAsState()
    // This index into state.categories goes back to the first tab when a reload leaves it out of
    // range.
    var selectedIndex by remember { mutableStateOf(0) }
    // Kept as a State object rather than a delegated value so the live connection state can be
    // handed to LoginAction unchanged.
    val vpnState = homeViewModel.vpnState.collectAsState()
    // The MutableState itself is kept so that one object both backs showDialog and is passed to
    // LoginAction; writing true into it from there makes the AlertDialog below appear.
    val dialogState = remember { mutableStateOf(false) }
    var showDialog by dialogState
    // Resets a stale index after a reload, for example index 5 with only 3 categories now present
    // becomes 0. While the list is empty the index is left alone, and currentCategory is then
    // null.
    if (state.categories.isNotEmpty() && selectedIndex !in state.categories.indices) selectedIndex = 0
    // getOrNull yields null instead of throwing when categories is empty or the index is out of
    // range, and every use below handles that null.
    val currentCategory = state.categories.getOrNull(selectedIndex)
    // The onRefresh lambda captures the currentCategory of the latest composition, so a pull
    // refreshes whichever tab is shown at that moment.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = state.isRefreshing,
        onRefresh = { viewModel.refresh(currentCategory) }
    )
    // Shown only while showDialog is true. Confirming closes it and then navigates to the server
    // list; cancelling or dismissing just closes it.
    if (showDialog) AlertDialog(
        onDismissRequest = { showDialog = false },
        confirmButton = {
            Button(onClick = {
                showDialog = false
                navController.safeNavigate(Routes.SERVER_LIST)
            }, colors = ButtonDefaults.buttonColors(containerColor = AppTheme.Gold),
                interactionSource = remember { MutableInteractionSource() }) {
                Text("查看套餐", color = Color.Black)
            }
        },
        dismissButton = {
            TextButton(onClick = { showDialog = false },
                interactionSource = remember { MutableInteractionSource() }) { Text("取消") }
        },
        title = { Text("提示") },
        text = { Text("该网站需要会员才能访问") }
    )

    // Keyed on Unit, so this runs once each time the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadInitialData() }
    // Sites are cached per category id; a null id or an id with no entry yet gives an empty grid
    // rather than an error.
    val sites = state.categorySitesMap[currentCategory?.id] ?: emptyList()
    // Keyed on the id rather than the index, so it reruns when the user picks another tab and also
    // when categories first arrive and the id moves from null to a real value.
    LaunchedEffect(currentCategory?.id) {
        SelectCategoryCoroutine(currentCategory, viewModel)()
    }

    // The pullRefresh modifier sits on this outer Box so the gesture works anywhere on the screen
    // and the indicator can overlay the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .pullRefresh(pullRefreshState)
    ) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        // Banner轮播
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        ) {
            if (state.banners.isNotEmpty()) {
                // The interval is floored at 8000 ms: a configured 3000 becomes 8000, while 12000
                // stays 12000.
                BannerCarousel(
                    banners = state.banners,
                    intervalMillis = maxOf(state.bannerInterval, 8000),
                    onBannerClick = { banner ->
                        try {
                            // The target is picked in order. A numeric linkUrl such as "42" opens
                            // the site detail for id 42, any other linkUrl opens the in-app
                            // browser with that URL, and a null linkUrl falls back to the image
                            // URL. URLs are percent-encoded so their slashes stay inside a single
                            // route segment.
                            val route = banner.linkUrl?.toIntOrNull()?.let { Routes.siteDetail(it) }
                                ?: banner.linkUrl?.let { "browser/${java.net.URLEncoder.encode(it, "UTF-8")}" }
                                ?: "browser/${java.net.URLEncoder.encode(banner.imageUrl, "UTF-8")}"
                            navController.safeNavigate(route)
                        } catch (_: Exception) {
                            // If building or navigating the route throws, the banner's image URL
                            // is opened in the in-app browser instead.
                            navController.safeNavigate("browser/${java.net.URLEncoder.encode(banner.imageUrl, "UTF-8")}")
                        }
                    }
                )
            } else {
                // Placeholder used whenever the banner list is empty, whether it has not loaded
                // yet or the server returned none.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFFF5F6F8))
                ) {
                    DefaultBanner()
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 分类标签
        if (state.categories.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color(0xFFF5F6F8))
                    .padding(vertical = 8.dp)
            ) {
                // Selecting a tab only changes the local index; any loading for the new category
                // follows from the LaunchedEffect keyed on the category id.
                CategoryTabRow(
                    categories = state.categories,
                    selectedIndex = selectedIndex,
                    onCategorySelected = { index ->
                        selectedIndex = index
                    }
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // 分类标题 + 网站列表
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(
                    Color(0xFFF5F6F8),
                    RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomEnd = 36.dp, bottomStart = 36.dp)
                )
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
        ) {
        // The spinner replaces the grid only when nothing is cached for this category, so a reload
        // of an already-filled category keeps showing the old sites.
        if (state.isLoading && sites.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                // 分类标题
                currentCategory?.let { category ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 色块颜色取分类的iconColor, 解析失败时用默认色
                        val barColor = try {
                            // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
                            // throws on anything else, so a malformed iconColor falls into the
                            // catch and gets the fixed red.
                            Color(android.graphics.Color.parseColor(category.iconColor))
                        } catch (_: Exception) {
                            Color(0xFFFF6B6B)
                        }
                        Box(
                            modifier = Modifier
                                .width(4.dp)
                                .height(18.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(barColor)
                        )
                        Spacer(Modifier.width(8.dp))
                        // The badge test is a plain substring check on the name, so any name
                        // containing either text gets the "18" mark.
                        Text("${category.name}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        // 成人分类显示"18"标记
                        if (category.name.contains("成人") || category.name.contains("18")) {
                            Spacer(Modifier.width(8.dp))
                            Box(
                                modifier = Modifier
                                    .background(Color(0xFFFF4757), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                Text("18", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))

                // 网站网格
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    // SitesGrid lays out plain Columns and Rows rather than a lazy list, so every
                    // row is composed and this Box's verticalScroll scrolls the whole grid.
                    SitesGrid(
                        sites = sites,
                        onSiteClick = { site ->
                            // 内置原生页面的网站
                            val deployedNative = setOf("全部网站", "VPN工具", "服务器", "连接管理", "资源下载", "成为会员", "个人中心", "邀请好友")
                            if (site.name in deployedNative) {
                                // Names in the fixed set open app screens instead of web pages;
                                // "全部网站" maps to null, so clicking it does nothing, and three
                                // names share the server list route.
                                val route = when (site.name) {
                                    "全部网站" -> null
                                    "VPN工具", "服务器", "连接管理" -> Routes.SERVER_LIST
                                    "资源下载" -> Routes.DOWNLOAD
                                    "成为会员" -> Routes.MEMBERSHIP
                                    "个人中心" -> Routes.USERCENTER
                                    "邀请好友" -> Routes.INVITE
                                    else -> null
                                }
                                route?.let { navController.safeNavigate(it) }
                            } else if (site.isNative && site.id > 0) {
                                // A native site is sent to the detail route only with a positive
                                // id; a native site with id 0 or less falls through to the next
                                // checks.
                                navController.safeNavigate(Routes.siteDetail(site.id))
                            } else if (site.jumpType == 1) {
                                // jumpType 1 opens the detail route without the positive-id check
                                // used by the branch above.
                                navController.safeNavigate(Routes.siteDetail(site.id))
                            } else {
                                // 外部网站 → 未连接时弹出提示; 已连接时记录点击并在内置浏览器打开
                                @Suppress("UNCHECKED_CAST")
                                LoginAction(viewModel, site, navController, vpnState, dialogState as MutableState<Any?>, 2)()
                            }
                        }
                    )
                }
            }
        }
        }
    }
        // Declared after the Column so it draws on top of it, pinned to the top centre of the
        // outer Box.
        androidx.compose.material.pullrefresh.PullRefreshIndicator(
            refreshing = state.isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = Color(0xFF667EEA)
        )
    }
}

/**
 * 默认Banner - 无Banner数据时显示
 *
 *   横向渐变背景 (#FF6B35 → #FF8F00), 高度160
 *   → 内容居中: "全球资源/上门服务" (28sp bold white)
 *        + "官方认证，安全可靠" (white opa0.9, 14sp)
 */
@Composable
fun DefaultBanner() {
    // The fixed 160 dp height makes this placeholder taller than the 140 dp area used by
    // BannerCarousel.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .background(
                Brush.horizontalGradient(
                    colors = listOf(Color(0xFFFF6B35), Color(0xFFFF8F00))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("全球资源", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
            Text("上门服务", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
            Spacer(Modifier.height(8.dp))
            Text("官方认证，安全可靠", fontSize = 14.sp, color = Color.White.copy(alpha = 0.9f))
        }
    }
}

/**
 * 分类标签行
 *
 *   宽度足够时平铺显示, 否则横向滚动
 *   选中: Bold 文字, 橙色渐变背景, 显示图标
 *   未选中: 常规文字, 透明背景, 灰色描边
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CategoryTabRow(
    categories: List<SiteCategory>,
    selectedIndex: Int,
    onCategorySelected: (Int) -> Unit,
    endpointManager: EndpointManager = koinInject()
) {
    // When no base URL has been chosen, the first entry of apiHosts is used. An empty apiHosts
    // would make first() throw.
    val baseUrl = endpointManager.baseUrl ?: EndpointManager.apiHosts.first()

    // BoxWithConstraints exposes the width left after the 16 dp side padding, and that width
    // drives the choice between a weighted row and a scrolling row.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        // Worked example with a maxWidth of 328 dp and 5 categories: textCount 4, spacerCount 3,
        // totalGaps 48+36 = 84, singleCellWidth (328-36-24-84)/4 = 46, fixedItemWidth 46*2+12 =
        // 104, which is above 72, and contentWidth 104*4+36+24+84 = 560, which exceeds 328, so the
        // scrolling branch is used.
        val availableWidth = maxWidth
        val gap = 12.dp
        val iconSize = 36.dp
        // Counts every category except the first one; the layout math below always assumes four
        // items of actualItemWidth.
        val textCount = categories.drop(1).size
        val spacerCount = textCount - 1
        val totalGaps = 4 * gap + spacerCount * gap
        val singleCellWidth = (availableWidth - iconSize - 2 * gap - totalGaps) / textCount
        val fixedItemWidth = singleCellWidth * 2 + gap
        val minItemWidth = 72.dp
        // Item width never drops below 72 dp, however narrow the screen or however many categories
        // there are.
        val actualItemWidth = if (fixedItemWidth < minItemWidth) minItemWidth else fixedItemWidth
        val contentWidth = actualItemWidth * 4 + iconSize + 2 * gap + totalGaps
        val needsScroll = contentWidth > availableWidth

        /* ---- 渲染逻辑：平铺模式 vs 可滚动模式 ---- */
        if (!needsScroll) {
            /* 平铺模式：选中显示图标+名称并占双倍宽度，未选中仅显示名称 */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In the flat layout the selected tab has weight 2 and the others weight 1. With 4
                // tabs, the selected one gets 2/5 of the width left after the three 12 dp gaps,
                // and the others get 1/5 each.
                categories.forEachIndexed { index, category ->
                    val isSelected = selectedIndex == index
                    val weight = if (isSelected) 2f else 1f
                    Box(
                        modifier = Modifier
                            .weight(weight)
                            .height(50.dp)
                            .clip(RoundedCornerShape(25.dp))
                            .let { mod ->
                                if (isSelected) {
                                    mod.background(
                                        Brush.horizontalGradient(
                                            listOf(Color(0xFFFF7F50), Color(0xFFFFA07A))
                                        )
                                    )
                                } else {
                                    mod.background(Color.Transparent)
                                        .border(1.dp, Color.LightGray, RoundedCornerShape(25.dp))
                                }
                            }
                            .clickable {
                                onCategorySelected(index)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // At most two children per line keeps the icon and the name side by side,
                        // and the name may still wrap to a second line through maxLines = 2.
                        androidx.compose.foundation.layout.FlowRow(
                            maxItemsInEachRow = 2,
                            verticalArrangement = Arrangement.Center,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier.padding(horizontal = 4.dp)
                        ) {
                            /* 选中分类显示图标，未选中仅显示名称文本 */
                            if (isSelected && category.icon != null) {
                                // The icon is shown only on the selected tab, and its path goes
                                // through resolveIconUrl with the same base URL as the site icons.
                                AsyncImage(
                                    model = coil.request.ImageRequest.Builder(LocalContext.current)
                                        .data(resolveIconUrl(category.icon, baseUrl))
                                        .crossfade(true)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp).clip(RoundedCornerShape(2.dp)),
                                    contentScale = ContentScale.Fit
                                )
                                Spacer(Modifier.width(2.dp))
                            }
                            Text(
                                category.name,
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected) Color(0xFF1A0A00) else Color(0xFF3D3530),
                                maxLines = 2
                            )
                        }
                    }
                }
            }
        } else {
            /* 可滚动模式：LazyRow横向滚动 */
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = gap),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In the scrolling layout every tab has the same actualItemWidth, so selecting a
                // tab changes its colours and icon but not its size.
                itemsIndexed(categories) { index, category ->
                    val isSelected = selectedIndex == index
                    Box(
                        modifier = Modifier
                            .width(actualItemWidth)
                            .height(50.dp)
                            .clip(RoundedCornerShape(25.dp))
                            .let { mod ->
                                if (isSelected) {
                                    mod.background(
                                        Brush.horizontalGradient(
                                            listOf(Color(0xFFFF7F50), Color(0xFFFFA07A))
                                        )
                                    )
                                } else {
                                    mod.background(Color.Transparent)
                                        .border(1.dp, Color.LightGray, RoundedCornerShape(25.dp))
                                }
                            }
                            .clickable {
                                onCategorySelected(index)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        androidx.compose.foundation.layout.FlowRow(
                            maxItemsInEachRow = 2,
                            verticalArrangement = Arrangement.Center,
                            horizontalArrangement = Arrangement.Center,
                            modifier = Modifier.padding(horizontal = 4.dp)
                        ) {
                            /* 选中且有图标时显示 */
                            if (isSelected && category.icon != null) {
                                AsyncImage(
                                    model = coil.request.ImageRequest.Builder(LocalContext.current)
                                        .data(resolveIconUrl(category.icon, baseUrl))
                                        .crossfade(true)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp).clip(RoundedCornerShape(2.dp)),
                                    contentScale = ContentScale.Fit
                                )
                                Spacer(Modifier.width(2.dp))
                            }
                            Text(
                                category.name,
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected) Color(0xFF1A0A00) else Color(0xFF3D3530),
                                maxLines = 2
                            )
                        }
                    }
                }
            }
        }
    }
}


/**
 * 网站网格 - 每行4列, 不足4个用空白补齐
 */
@Composable
fun SitesGrid(
    sites: List<Site>,
    onSiteClick: (Site) -> Unit
) {
    // Rows are 16 dp apart; an empty site list produces an empty Column with no rows.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp) // 行间距16
    ) {
        // chunked(4) splits the list into rows, so 10 sites give rows of 4, 4 and 2.
        sites.chunked(4).forEach { rowSites ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp), // 12dp间距
                verticalAlignment = Alignment.Top
            ) {
                rowSites.forEach { site ->
                    Box(modifier = Modifier.weight(1f)) {
                        SiteItem(
                            site = site,
                            onClick = { onSiteClick(site) }
                        )
                    }
                }
                // The filler Spacers take the same weight as a site cell. A short last row
                // therefore keeps its cells at quarter width, aligned with the rows above: a row
                // of 2 adds 2 spacers.
                repeat(4 - rowSites.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * 网站项
 *
 *   VStack {
 *       48×48, 圆角11
 *
 *       背景色: iconBgColor (为空时 #667EEA, 解析失败也用 #667EEA)
 *
 *       图标显示:
 *         有可用图标URL → 网络图片 (Crop), 加载失败时显示名称前两字
 *         无 → 名称前两字 @18sp, bold, white
 *
 *     12sp 名称, 最大宽度70, 单行, 超出省略
 *   }
 */
@Composable
fun SiteItem(
    site: Site,
    onClick: () -> Unit,
    endpointManager: EndpointManager = koinInject()
) {
    // A null iconBgColor uses the default string, and an unparsable one throws into the catch, so
    // both cases end with the same colour.
    val bgColor = try {
        Color(android.graphics.Color.parseColor(site.iconBgColor ?: "#667EEA"))
    } catch (_: Exception) {
        Color(0xFF667EEA)
    }
    // When no base URL has been chosen, the first API host is used, as in CategoryTabRow and
    // BannerCarousel.
    val baseUrl = endpointManager.baseUrl ?: EndpointManager.apiHosts.first()
    val resolvedIconUrl = resolveIconUrl(site.icon, baseUrl)

    Column(
        modifier = Modifier
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 48×48 图标框 - 圆角11
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(bgColor),
            contentAlignment = Alignment.Center
        ) {
            if (resolvedIconUrl != null) {
                // 网络图标, 加载失败时回退为名称前两字
                var loadFailed by remember(resolvedIconUrl) { mutableStateOf(false) }
                if (!loadFailed) {
                    val imageRequest = ImageRequest.Builder(LocalContext.current)
                        .data(resolvedIconUrl)
                        .crossfade(true)
                        .diskCachePolicy(CachePolicy.DISABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .build()
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = site.name,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(11.dp)),
                        contentScale = ContentScale.Crop,
                        onError = { loadFailed = true }
                    )
                } else {
                    Text(
                        text = site.name.take(2),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // 无图标 → 名称前两字, 18sp bold, white
                Text(
                    text = site.name.take(2),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // 名称 - 12sp, 最大宽度70, 单行省略
        Text(
            site.name,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 70.dp)
        )
    }
}

/**
 * 完整URL原样返回, 以"/"开头的路径拼接到baseUrl, 其他情况返回null
 */
fun resolveIconUrl(source: String?, baseUrl: String): String? {
    // Null, empty and whitespace-only sources all return null, which callers treat as "no image".
    val path = source?.takeIf { it.isNotBlank() } ?: return null
    return when {
        // Absolute http and https URLs are returned unchanged.
        path.startsWith("http://") || path.startsWith("https://") -> path
        // The path is appended to baseUrl with no slash handling, so a baseUrl ending in "/" plus
        // "/img/a.png" gives a double slash. A relative path without a leading slash, such as
        // "img/a.png", returns null.
        path.startsWith("/") -> baseUrl + path
        else -> null // 不是有效的URL或路径
    }
}

/**
 * 自动轮播Banner
 *
 * - 按intervalMillis自动切换页面
 * - HorizontalPager, 圆角16, 高度140
 * - 多于一张时显示切换器: 当前页16dp宽紫色, 其他6dp宽灰色
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BannerCarousel(
    banners: List<Banner>,
    intervalMillis: Int = 10000,
    onBannerClick: (Banner) -> Unit,
    endpointManager: EndpointManager = koinInject()
) {
    // pageCount is a lambda, so the pager reads the current banners.size whenever it needs the
    // count.
    val pagerState = rememberPagerState(pageCount = { banners.size })
    val baseUrl = endpointManager.baseUrl ?: EndpointManager.apiHosts.first()

    // 自动轮播
    LaunchedEffect(pagerState, intervalMillis) {
        // The loop runs until this composable leaves composition or intervalMillis changes, which
        // cancels and restarts it. The delay is not reset by manual swipes, so the next
        // auto-advance may come sooner after one.
        while (true) {
            kotlinx.coroutines.delay(intervalMillis.toLong())
            // The modulo wraps the last page back to the first: with 3 banners, page 2 goes to
            // page 0. It requires a non-empty list, which SitesScreen ensures by calling this only
            // when banners is not empty.
            val nextPage = (pagerState.currentPage + 1) % banners.size
            pagerState.animateScrollToPage(nextPage)
        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 轮播区域
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .clip(RoundedCornerShape(16.dp))
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val banner = banners[page]
                val fullImageUrl = when {
                    banner.imageUrl.startsWith("http://") -> banner.imageUrl
                    banner.imageUrl.startsWith("/") -> baseUrl + banner.imageUrl
                    else -> banner.imageUrl
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { onBannerClick(banner) }
                ) {
                    val context = LocalContext.current
                    // Remembering the request per URL keeps recompositions, such as indicator
                    // animations, from building a new ImageRequest for the same image.
                    val bannerRequest = remember(fullImageUrl) {
                        coil.request.ImageRequest.Builder(context)
                            .data(fullImageUrl)
                            .crossfade(true)
                            .diskCachePolicy(coil.request.CachePolicy.DISABLED)
                            .memoryCachePolicy(coil.request.CachePolicy.ENABLED)
                            .build()
                    }
                    AsyncImage(
                        model = bannerRequest,
                        contentDescription = banner.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        // 切换器 - 当前页16dp宽紫色, 其他6dp宽灰色
        if (banners.size > 1) {
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One indicator per banner, each animating its own width between 6 dp and 16 dp
                // over 300 ms as the current page changes.
                repeat(banners.size) { index ->
                    val isSelected = pagerState.currentPage == index
                    val width by animateDpAsState(
                        targetValue = if (isSelected) 16.dp else 6.dp,
                        animationSpec = tween(300),
                        label = "indicator"
                    )
                    Box(
                        modifier = Modifier
                            .size(width = width, height = 6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(
                                if (isSelected) Color(0xFF8200FF) // 紫色
                                else Color(0xFFCCCCCC) // 灰色
                            )
                    )
                }
            }
        }
    }
}

/**
 * 分类网站页面
 *
 *   加载指定分类的网站, 以网格显示; 离开页面时清空分类网站数据
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategorySitesScreen(categoryId: Int, navController: NavController, viewModel: SitesViewModel, homeViewModel: HomeViewModel = koinInject()) {
    // Reads the same view model state as SitesScreen but shows categorySites, not the per-category
    // map used there.
    val state by viewModel.state.collectAsState()
    val vpnState = homeViewModel.vpnState.collectAsState()
    val dialogState = remember { mutableStateOf(false) }
    var showDialog by dialogState
    // Same membership dialog as SitesScreen, driven by this screen's own dialogState.
    if (showDialog) AlertDialog(
        onDismissRequest = { showDialog = false },
        confirmButton = {
            Button(onClick = {
                showDialog = false
                navController.safeNavigate(Routes.SERVER_LIST)
            }, colors = ButtonDefaults.buttonColors(containerColor = AppTheme.Gold),
                interactionSource = remember { MutableInteractionSource() }) {
                Text("查看套餐", color = Color.Black)
            }
        },
        dismissButton = {
            TextButton(onClick = { showDialog = false },
                interactionSource = remember { MutableInteractionSource() }) { Text("取消") }
        },
        title = { Text("提示") },
        text = { Text("该网站需要会员才能访问") }
    )
    // Reruns whenever categoryId changes while the screen stays in composition.
    LaunchedEffect(categoryId) { viewModel.loadCategorySites(categoryId) }
    // Clearing on exit means the next visit to this screen starts from an empty list instead of
    // briefly showing the previous category's sites.
    DisposableEffect(Unit) { onDispose { viewModel.clearCategorySites() } }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("分类网站") },
                navigationIcon = {
                    TextButton(onClick = { navController.safeBack() },
                        contentPadding = PaddingValues(0.dp),
                        interactionSource = remember { MutableInteractionSource() }) {
                        Icon(Icons.Default.ArrowBack, null, tint = AppTheme.Gold)
                        Spacer(Modifier.width(4.dp))
                        Text("返回", color = AppTheme.Gold)
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
        // Unlike SitesScreen, the spinner hides the grid whenever isLoading is set, even if sites
        // are already shown.
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.error != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error ?: "加载失败", color = Color(0xFFDC3C3C))
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = { viewModel.loadCategorySites(categoryId) },
                        interactionSource = remember { MutableInteractionSource() }) { Text("重试") }
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // Site clicks follow the same order of checks as in SitesScreen, and the two
                // copies must be changed together to keep the screens consistent.
                SitesGrid(
                    sites = state.categorySites,
                    onSiteClick = { site ->
                        val deployedNative = setOf("全部网站", "VPN工具", "服务器", "连接管理", "资源下载", "成为会员", "个人中心", "邀请好友")
                        if (site.name in deployedNative) {
                            val route = when (site.name) {
                                "全部网站" -> null
                                "VPN工具", "服务器", "连接管理" -> Routes.SERVER_LIST
                                "资源下载" -> Routes.DOWNLOAD
                                "成为会员" -> Routes.MEMBERSHIP
                                "个人中心" -> Routes.USERCENTER
                                "邀请好友" -> Routes.INVITE
                                else -> null
                            }
                            route?.let { navController.safeNavigate(it) }
                        } else if (site.isNative && site.id > 0) {
                            navController.safeNavigate(Routes.siteDetail(site.id))
                        } else if (site.jumpType == 1) {
                            navController.safeNavigate(Routes.siteDetail(site.id))
                        } else {
                            // Without a connection this shows the same dialog as SitesScreen, and
                            // its confirm button leads to the server list.
                            @Suppress("UNCHECKED_CAST")
                            LoginAction(viewModel, site, navController, vpnState, dialogState as MutableState<Any?>, 2)()
                        }
                    }
                )
            }
        }
        }  // inner Box end
    }
}
