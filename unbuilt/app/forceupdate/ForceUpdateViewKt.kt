/*
 * Renders a full-screen, centered notice that an update is required, followed by a bordered
 * button. Tapping the button sends a view intent for the app's store listing, limited to the Play
 * Store app. The context is read once during composition and used later by the click handler.
 * Every size passes through DimensionUtils.scaleLinear before becoming dp or a text size.
 */
package app.forceupdate

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velteno.jallalor.R

import f2.t_2

import app.ui.metrics.DimensionUtils

import v0.c2_2

import w1.c0_2

import app.viewmodel.AppViewModel

@Composable
fun ForceUpdateView(
    appViewModel: AppViewModel
) {
    // Read here because composition locals can only be read in composable scope, not inside the
    // click lambda.
    val context = LocalContext.current
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = stringResource(R.string.FULL_UPDATE_REQUIRED),
                color = c2_2.b.i(),
                fontSize = t_2.d(DimensionUtils.scaleLinear(20)),
                fontWeight = c0_2.b.a(),
                textAlign = c2.i_2.b.a()
            )
            // Fixed vertical gap between the message and the button.
            Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(40).dp))
            // Modifier order matters: clip comes before clickable so the press ripple stays inside
            // the shape, and padding comes after clickable so the padded area also takes taps.
            Row(
                modifier = Modifier
                    .clip(a0.g_2.h())
                    .border(
                        width = DimensionUtils.scaleLinear(3).dp,
                        color = c2_2.b.i(),
                        shape = a0.g_2.h()
                    )
                    .clickable {
                        // Opens the store listing in the Play Store app
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The listing is addressed by the app's package id in the query parameter.
                        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.velteno.jallalor")
                        // Limits resolution to the Play Store package, so a browser will not
                        // handle the link.
                        intent.setPackage("com.android.vending")
                        context.startActivity(intent)
                    }
                    .padding(
                        start = DimensionUtils.scaleLinear(32).dp,
                        top = DimensionUtils.scaleLinear(10).dp,
                        end = DimensionUtils.scaleLinear(32).dp,
                        bottom = DimensionUtils.scaleLinear(10).dp
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button label uses the same color, size and weight as the heading above, but
                // sets no text alignment.
                Text(
                    text = stringResource(R.string.UPDATE),
                    color = c2_2.b.i(),
                    fontSize = t_2.d(DimensionUtils.scaleLinear(20)),
                    fontWeight = c0_2.b.a(),
                )
            }
        }
    }
}
