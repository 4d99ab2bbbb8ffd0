/*
 * Shows a tappable recommendation card for another app, built from appViewModel.sceneData, and
 * draws nothing when that value is null. The card shows the app's icon, found by drawable name,
 * next to the app's name and a fixed description. An analytics event is logged once when the view
 * appears. Tapping opens the app's store listing. All sizes are multiplied by a screen scale
 * factor.
 */
package ui.reco

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import app.ads.Analytics
import app.nav.AppViewModel
import app.core.ScreenScale
import com.velteno.jallalor.R

@Composable
fun RecoView(appViewModel: AppViewModel, modifier: Modifier) {
    // The scale is remembered once per composition, so a later change to ScreenScale's scale is
    // not picked up until this view leaves composition and comes back.
    val scale = remember { ScreenScale.instance.scale }
    val context = LocalContext.current

    // The key is constant, so the effect runs once when the view enters composition and never on
    // recomposition, which means one logged event per appearance.
    LaunchedEffect(true) {
        Analytics.logScreenView("reco_view", "RecoView")
    }

    val reco = appViewModel.sceneData.value
    if (reco != null) {
        Surface(modifier = modifier
            .clip(RoundedCornerShape(20*scale.dp))
            .clickable {
                // The market URI is tried first. If no installed activity handles it,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // package id as an https page instead.
                try {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${reco.packageName}")
                        )
                    )
                } catch (e: android.content.ActivityNotFoundException) {
                    // no store app installed: fall back to the web store page
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=${reco.packageName}")
                        )
                    )
                }
            },
            color = Color.White.copy(alpha = 0.75f))
        {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(vertical = 25*scale.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                )
                {
                    Row {
                        Spacer(modifier = Modifier.width(12*scale.dp))

                        // reco.image must name a drawable in this app's package, because
                        // getIdentifier turns "@drawable/<name>" into that resource's id at
                        // runtime.
                        Image(painter = painterResource(
                            context.resources.getIdentifier(
                                "@drawable/" + reco.image, null,
                                context.packageName)
                        ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(40 * scale.dp, 40 * scale.dp)
                                .clip(RoundedCornerShape(10 * scale.dp)))
                    }

                    // fillMaxWidth makes the name take all the width left after the spacer and
                    // icon, so the text is centred in that remaining space and wraps to at most
                    // two lines.
                    Text(text = reco.name,
                        color = Color.Black,
                        fontSize = (16*scale).sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        modifier = Modifier.fillMaxWidth())
                }

                Spacer(modifier = Modifier.height(2*scale.dp))

                Text(text = stringResource(R.string.RECO_DESC),
                    color = Color.Black,
                    fontSize = (11*scale).sp,
                    fontWeight = FontWeight.Bold)
            }
        }
    }
}
