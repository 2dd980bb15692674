/*
 * Draws the home screen as a fixed 375 by 812 design, scaled uniformly into the space between the
 * status and navigation bars, then lays interactive pieces over it at design coordinates
 * multiplied by the same scale factor. The caller owns the ring geometry, connection flags, status
 * text and region as state objects, so changing those values moves or switches the ring without
 * this function keeping copies. Navigation taps call the view model first and then the
 * NavController. Badge visibility and the connection timer come from view-model flows collected
 * here, and region taps go back through onRegionClick. Children are placed by absolute offsets
 * inside a BoxWithConstraints, so later ones draw over earlier ones.
 */
package ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.galberen.vpn.R

import kotlin.math.min

/**
 * Runs as an extension of BoxWithConstraintsScope so maxWidth and maxHeight give the space it lays
 * out in, and so the error text at the end can align to the centre of that box.
 */
@Composable
fun BoxWithConstraintsScope.HomeBoxContent(
    viewModel: HomeViewModel,
    navController: NavController,
    serverState: State<HomeUiState>,
    connectedRing: MutableState<Boolean>,
    isConnected: MutableState<Boolean>,
    cx: MutableFloatState,
    cy: MutableFloatState,
    ringRadii: MutableFloatState,
    strokeWidth: MutableFloatState,
    dotCenterX: MutableFloatState,
    dotCenterY: MutableFloatState,
    dotRadius: MutableFloatState,
    startAngle: MutableFloatState,
    sweepAngle: MutableFloatState,
    statusText: State<String>,
    selectedRegion: State<String>,
    onRegionClick: (HotSpot) -> Unit
) {
    val density = LocalDensity.current
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(density).toDp() }
    val navBarHeight = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
    // Height left once both system bar insets are removed; the design is fitted into this band,
    // not the full height.
    val safeHeight = maxHeight - statusBarHeight - navBarHeight
    // Fit the 375x812 design into the safe area and center it
    val scaleW = maxWidth.value / 375f
    val scaleH = safeHeight.value / 812f
    // Taking the smaller ratio keeps the whole design visible. For example, with maxWidth 411 dp
    // and safeHeight 800 dp, scaleW is about 1.096 and scaleH about 0.985, so boxScale is 0.985
    // and the frame is about 369.4 by 800 dp.
    val boxScale = min(scaleW, scaleH)
    val virtualWidthDp = (375.dp * boxScale)
    val virtualHeightDp = (812.dp * boxScale)
    // Leftover width is split evenly; in the example above, (411 - 369.4) / 2 gives an offsetX of
    // about 20.8 dp.
    val offsetX = (maxWidth - virtualWidthDp) / 2
    // Centring happens inside the safe band, so the status bar height is added back to move the
    // frame below it.
    val offsetY = (safeHeight - virtualHeightDp) / 2 + statusBarHeight
    // FillBounds stretches the image to the frame, and the frame keeps the 375 by 812 ratio, so
    // the picture is not distorted.
    Image(
        painter = painterResource(R.drawable.home_fullpage),
        contentDescription = "Home Screen",
        modifier = Modifier.size(virtualWidthDp, virtualHeightDp)
            .offset(offsetX, offsetY),
        contentScale = ContentScale.FillBounds
    )
    // Paints a white band 145 design units tall from design y 670 across the full frame width. It
    // covers that part of the background image before the navigation bar image is drawn on top.
    Box(
        modifier = Modifier.offset(offsetX, offsetY + (670.dp * boxScale))
            .size(virtualWidthDp, (145.dp * boxScale))
            .background(Color.White)
    )
    val lineTop = offsetY + (681.dp * boxScale)
    val lineWidth = virtualWidthDp * 0.91f
    val lineOffsetX = offsetX + (virtualWidthDp - lineWidth) / 2
    Box(
        modifier = Modifier
            .offset(lineOffsetX, lineTop)
            .width(lineWidth)
    ) {
        // FillWidth sets the image height from its own ratio, and the tap row below uses its own
        // aspect ratio to cover the same strip.
        Image(
            painter = painterResource(R.drawable.home_nav_bar),
            contentDescription = "Navigation",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        // collectAsState recomposes this content whenever either badge flow emits, so the badges
        // appear and disappear without the caller passing state in.
        val isFirstBadgeVisible by viewModel.serverListBadgeShown.collectAsState()
        val isSecondBadgeVisible by viewModel.profileBadgeShown.collectAsState()
        val badgeWidth = 18.dp
        val badgeFontSize = 11.sp
        // Red fill shared by both badges.
        val circleColor = Color(0xFFFF3B30)
        // Four equal tap areas laid over the navigation bar image
        Row(
              modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(4.5625f),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This cell consumes taps with no ripple and no action. Because it still has weight 1,
            // the three cells after it stay lined up with their quarters of the bar image.
            Box(
                 modifier = Modifier.weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                    ){}
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                    ){
                        // The view model is called before the route is pushed; both happen on the
                        // same tap.
                        viewModel.navigateToAllServer()
                        navController.navigate(Routes.ALLSERVER)
                    },
                contentAlignment = Alignment.TopEnd
            ) {
                // The badge is placed from the cell's top-end corner and then shifted by fixed dp
                // offsets. These offsets are not multiplied by boxScale, so on very small or large
                // screens the badge moves relative to the scaled image.
                if (isFirstBadgeVisible) {
                    Box(
                        modifier = Modifier
                            .offset((-7).dp, (32).dp)
                            .size(badgeWidth)
                            .background(circleColor, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "1",
                            color = Color.White, fontSize = badgeFontSize, fontWeight = FontWeight.Bold
                        )
                    }
                }

            }
            Box(
                 modifier = Modifier.weight(1f)
                    .fillMaxHeight()
                 .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                 ) { navController.navigate(Routes.SETTINGS) }

            )
            Box(
                 modifier = Modifier
                     .weight(1f)
                     .fillMaxHeight()
                     .clickable(
                         indication = null,
                         interactionSource = remember { MutableInteractionSource() },
                     ){
                    // Same order as the server-list cell: view model first, then navigation to the
                    // profile route.
                    viewModel.navigateToProfile()
                    navController.navigate(Routes.PROFILE)
                    },
                contentAlignment = Alignment.TopEnd
            ) {
                // This badge uses a larger left shift than the first badge, measured from the same
                // top-end corner of its own cell.
                if (isSecondBadgeVisible) {
                    Box(
                        modifier = Modifier
                            .offset((-43).dp, (33).dp)
                              .size(badgeWidth)
                            .background(circleColor, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "1",
                            color = Color.White,
                            fontSize = badgeFontSize,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
    // Nothing ring-related is drawn unless connectedRing is true; isConnected then picks the
    // static image or the spinning arc.
    if (connectedRing.value) {
        // Ring centre, radius and stroke are stored in design units and turned into dp here. For
        // example, cx 187.5 with boxScale 0.985 becomes offsetX plus about 184.7 dp.
        val centerX = offsetX + (cx.floatValue * boxScale).dp
        val centerY = offsetY + (cy.floatValue * boxScale).dp
        val radius = (ringRadii.floatValue * boxScale).dp
        val strokeW = (strokeWidth.floatValue * boxScale).dp
        val diameter = radius * 2f
        val left = centerX - radius
        val top = centerY - radius
        // When connected, the arc is replaced by an image centred on the dot coordinates, with a
        // size of twice dotRadius.
        if (isConnected.value) {
            val dotRadiusDp = (dotRadius.floatValue * boxScale).dp
            val dotDiameter = dotRadiusDp * 2f
            val dotLeft = offsetX + (dotCenterX.floatValue * boxScale).dp - dotRadiusDp
            val dotTop = offsetY + (dotCenterY.floatValue * boxScale).dp - dotRadiusDp
            Box(
                modifier = Modifier
                    .offset(dotLeft, dotTop)
                    .size(dotDiameter)
            ) {
                Image(
                    painter = painterResource(R.drawable.ring_connected),
                    contentDescription = "Connected",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        } else {
            // The transition is only created in this branch, so the rotation animation exists only
            // while the ring is shown and not connected.
            val infiniteTransition = rememberInfiniteTransition(label = "ring")
            // Goes from 0 to 360 degrees in 1500 ms with linear easing, then jumps back to 0,
            // giving one full turn every 1.5 seconds at constant speed.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1500, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "rotation"
            )

            Box(
                modifier = Modifier
                    .offset(left, top)
                    .size(diameter)
            ) {
                // rotate turns the canvas about its centre, which is the ring centre, so the arc
                // spins in place.
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .rotate(rotation)
                ) {
                    // The arc's bounds equal the box, and the stroke is centred on that outline,
                    // so half the stroke width falls outside the box. Only the part set by
                    // startAngle and sweepAngle is painted, with round caps.
                    drawArc(
                        brush = Brush.sweepGradient(
                            0f to Color(0xFF00E5FF),
                            0.25f to Color(0xFFFF79C6).copy(alpha = 0.8f),
                            0.5f to Color(0xFFFF5090),
                            0.75f to Color(0xFF8B5CF6),
                            1f to Color(0xFF00E5FF)
                        ),
                        topLeft = Offset(0f, 0f),
                        size = Size(size.width, size.height),
                        style = Stroke(width = strokeW.toPx(), cap = StrokeCap.Round),
                        startAngle = startAngle.floatValue,
                        sweepAngle = sweepAngle.floatValue,
                        useCenter = false
                    )
                }
            }

        }
    }
    // 连接环上方：连接状态、地区，已连接时显示连接时长（时:分:秒）
    if (statusText.value.isNotEmpty()) {
        // Collected only while status text is showing. The value is treated as milliseconds and
        // turned into whole seconds on the next line.
        val connectionTime by viewModel.connectionTime.collectAsState()
        val seconds = connectionTime / 1000
        // The text column spans the frame width and sits 80 design units above the top of the
        // ring, which is cy minus ringRadii.
        Column(
            modifier = Modifier
                .offset(offsetX, offsetY + ((cy.floatValue - ringRadii.floatValue - 80f) * boxScale).dp)
                .width(virtualWidthDp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(statusText.value, fontSize = (16 * boxScale).sp, fontWeight = FontWeight.Bold)
            Text(selectedRegion.value, fontSize = (14 * boxScale).sp)
            if (isConnected.value) {
                // For example, 3,725,000 ms gives 3725 s, shown as 01:02:05. Hours are not
                // wrapped, so 100 hours shows as 100.
                Text(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60), fontSize = (14 * boxScale).sp)
            }
        }
    }
    // Design-space positions, font sizes and weights for the two labels below. remember keeps them
    // across recompositions, and each is multiplied by boxScale where it is read.
    val connectionTextX = remember { mutableFloatStateOf(18f) }
    val connectionTextY = remember { mutableFloatStateOf(654f) }
    val connectionFontSize = remember { mutableFloatStateOf(21f) }
    val connectionWeight = remember { mutableFloatStateOf(900f) }
    val serverCountryCodeX = remember { mutableFloatStateOf(263f) }
    val serverCountryCodeY = remember { mutableFloatStateOf(654f) }
    val serverCountryCodeFontSize = remember { mutableFloatStateOf(21f) }
    val serverCountryCodeWeight = remember { mutableFloatStateOf(900f) }

    val selectedServer = serverState.value.selectedServer
    // Fallback order: the country name, then a name looked up from the country field, then the
    // server name. Empty strings count as missing, and a missing server or no usable field gives
    // the same fixed text.
    val serverDisplayName = when {
        selectedServer == null -> "\u667a\u80fd\u9009\u62e9"
        !selectedServer.countryName.isNullOrEmpty() -> selectedServer.countryName
        !selectedServer.country.isNullOrEmpty() -> getLocalizedCountryName(selectedServer.country)
        !selectedServer.name.isNullOrEmpty() -> selectedServer.name
        else -> "\u667a\u80fd\u9009\u62e9"
    }
    // A white patch 345 by 50 design units is drawn before both labels, so it hides that area of
    // the background image under them.
    Box(
        modifier = Modifier
        .offset(offsetX + (15.dp * boxScale), offsetY + (648.dp * boxScale))
        .size(345.dp * boxScale, 50.dp * boxScale)
        .background(Color.White)
    )
    // The same horizontal gradient brush fills both label texts.
    val textGradient =
        Brush.horizontalGradient(listOf(Color(0xFF8200FF), Color(0xFF0066FF)))

    Box(
        modifier = Modifier.offset(
            offsetX + (connectionTextX.floatValue * boxScale).dp,
            offsetY + (connectionTextY.floatValue * boxScale).dp
        )
    ) {
        // FontWeight takes an integer, so the float weight state is converted with toInt.
        Text(
            text = "\u9009\u62e9\u7ebf\u8def >",
            style = LocalTextStyle.current.copy(
                brush = textGradient,
                fontSize = (connectionFontSize.floatValue * boxScale).sp,
                fontWeight = FontWeight(connectionWeight.floatValue.toInt())
            )
        )
    }

    val flagSize = 20.dp * boxScale
    // A null server passes null here as well, so getFlagResId decides the flag shown when nothing
    // is selected.
    val flagResId = getFlagResId(selectedServer?.country)
    // The 6 dp gap between flag and name is fixed and does not change with boxScale.
    Row(
        modifier = Modifier.offset(
            offsetX + (serverCountryCodeX.floatValue * boxScale).dp,
            offsetY + (serverCountryCodeY.floatValue * boxScale).dp
        ),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The display name doubles as the flag's content description, and Crop with a circle clip
        // fills the round flag without stretching it.
        Image(
            painter = painterResource(flagResId),
            contentDescription = serverDisplayName,
            modifier = Modifier
                .size(flagSize)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Text(
            text = serverDisplayName,
            style = LocalTextStyle.current.copy(
                brush = textGradient,
                fontSize = (serverCountryCodeFontSize.floatValue * boxScale).sp,
                fontWeight = FontWeight(serverCountryCodeWeight.floatValue.toInt())
            )
        )
    }

    // Hot spots are drawn after the labels, so where they overlap, the hot spot sits on top and
    // gets the tap. Each one is positioned and sized in design units times boxScale.
    hotSpots.forEach { hotspot ->
        Box(
            modifier = Modifier
                .offset(
                    offsetX + (hotspot.left * boxScale).dp,
                    offsetY + (hotspot.top * boxScale).dp
                )
                .size(
                    width = (hotspot.width * boxScale).dp,
                    height = (hotspot.height * boxScale).dp
                )
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                    onRegionClick(hotspot)
                }
        )
    }
    // The error text is the last child, so it draws over everything. It is centred on the whole
    // constraints box rather than the scaled frame, then moved 50 dp down.
    serverState.value.error?.let {
        Text(
            text = it,
            color = Color.Red,
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = 50.dp)
                .background(Color.White.copy(alpha = 0.9f))
                .padding(8.dp)
        )
    }
}
