package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.BubbleOverlayConfig
import io.adn.sdk.internal.domain.model.ad.CloseConfig
import io.adn.sdk.internal.domain.model.ad.CtaConfig
import io.adn.sdk.internal.domain.model.ad.PrivacyConfig
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.utils.noRippleClickable
import io.adn.sdk.internal.ui.utils.optionalContentDescription
import io.adn.sdk.internal.ui.utils.positionBubble
import kotlinx.coroutines.delay

private val ControlBackground = Color(0xCC000000)
private val CountdownBackground = Color(0xCC616161)
private val CtaBackground = Color(0xFF1E88E5)
private val MutedBackground = Color(0xCCC62828)

@Composable
private fun Label(text: String, modifier: Modifier = Modifier, background: Color = ControlBackground) {
    BasicText(
        text = text,
        style = TextStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold),
        modifier = modifier.background(background, RoundedCornerShape(8.dp)).padding(horizontal = 16.dp, vertical = 10.dp),
    )
}

/**
 * Top-right close control: the seconds left while the countdown runs (grey), then "Close".
 */
@Composable
internal fun BoxScope.CloseButton(
    countdown: LifecycleCountdown,
    config: CloseConfig,
    onCloseClick: () -> Unit,
    icon: Int?,
    onCloseIconClick: () -> Unit,
    closeIconContentDescription: String?,
) {
    LaunchedEffect(countdown) { countdown.run() }
    val remaining by countdown.remainingMs.collectAsState()
    val modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).optionalContentDescription(closeIconContentDescription)
    if (remaining > 0) {
        Label(((remaining + 999) / 1000).toString(), modifier, CountdownBackground)
    } else {
        Label("Close", modifier.noRippleClickable(onClick = onCloseClick))
    }
}

@Composable
internal fun BoxScope.CtaButton(config: CtaConfig, promotedApp: AdPromotedApp?, onClick: () -> Unit) {
    Label(
        text = config.text ?: promotedApp?.name?.let { "Get $it" } ?: "Install",
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp).noRippleClickable(onClick = onClick),
        background = CtaBackground,
    )
}

@Composable
internal fun BoxScope.PrivacyButton(config: PrivacyConfig, onClick: () -> Unit) {
    Label("Privacy", Modifier.align(Alignment.BottomStart).padding(16.dp).noRippleClickable(onClick = onClick))
}

/** The promoted app's store card, shown after [delay] seconds; a dismissable one can be hidden. */
@Composable
internal fun BoxScope.StoreOverlay(
    delay: Int,
    isDismissable: Boolean,
    onStoreClick: () -> Unit,
    promotedApp: AdPromotedApp,
    ctaConfig: CtaConfig,
) {
    var visible by remember { mutableStateOf(delay <= 0) }
    LaunchedEffect(delay) {
        delay(delay * 1000L)
        visible = true
    }
    if (!visible) return
    Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp)) {
        Label(
            text = listOfNotNull(promotedApp.name, ctaConfig.text ?: "Install").joinToString("  ·  "),
            modifier = Modifier.noRippleClickable(onClick = onStoreClick),
            background = CtaBackground,
        )
        if (isDismissable) {
            Label("x", Modifier.align(Alignment.TopEnd).noRippleClickable { visible = false })
        }
    }
}

/** A speech bubble at the tap position that leads to the promoted app. */
@Composable
internal fun BubbleOverlay(
    position: ClickPosition,
    app: AdPromotedApp,
    config: BubbleOverlayConfig,
    text: String?,
    onClick: () -> Unit,
    onHide: () -> Unit,
) {
    Box(Modifier.noRippleClickable(onClick = onHide)) {
        BasicText(
            text = listOfNotNull(app.name, text ?: "Install").joinToString("\n"),
            style = TextStyle(color = Color.Black, fontSize = 16.sp),
            modifier = Modifier.positionBubble(position)
                .background(Color.White, BubbleShape(12.dp, 10.dp))
                .padding(16.dp)
                .noRippleClickable(onClick = onClick),
        )
    }
}

/** Speaker toggle, "Sound" or "Muted" (red); [setMute] gets the new muted state. */
@Composable
internal fun MuteButton(
    visible: Boolean,
    isMuted: Boolean,
    setMute: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    color: Color = Color.White,
) {
    if (!visible) return
    Box(
        modifier = modifier.height(size)
            .background(if (isMuted) MutedBackground else ControlBackground, RoundedCornerShape(size / 2))
            .noRippleClickable { setMute(!isMuted) }.padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(if (isMuted) "Muted" else "Sound", style = TextStyle(color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold))
    }
}
