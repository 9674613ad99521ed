package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** Covers a scene while it loads: the promoted app's icon and a text. */
@Composable
internal fun FullscreenAdLoadingScreen(appIcon: String?, text: String) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        appIcon?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(96.dp)) }
        BasicText(text, style = TextStyle(color = Color.White, fontSize = 18.sp))
    }
}
