/*
 * Draws the solo play button face: a logo image above a label, stacked in a column inside the
 * caller's box. The image, gap and text sizes all pass through DimensionUtils.scaleFontSize before
 * becoming dp or sp.
 */
package app.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.metrics.DimensionUtils
import com.velteno.jallalor.R

/**
 * Renders the solo play button content for the home screen.
 */
object HomeSoloButtonContent {

    @Composable
    fun render(boxScope: BoxScope) {
        // Entering the given BoxScope lets the column run in that box's scope, so callers such as
        // HomeViewComposables pass their own receiver.
        with(boxScope) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.e()
            ) {
                // The logo has a null contentDescription, leaving the text below as the readable
                // meaning; width and height use the same scaled 100, so the image stays square.
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = null,
                    modifier = Modifier.size(
                        DimensionUtils.scaleFontSize(100).dp,
                        DimensionUtils.scaleFontSize(100).dp
                    )
                )
                Spacer(modifier = Modifier.height(DimensionUtils.scaleFontSize(8).dp))
                Text(
                    text = stringResource(R.string.SOLO_PLAY),
                    color = Color.i(),
                    fontSize = DimensionUtils.scaleFontSize(18).sp,
                    fontWeight = FontWeight.a()
                )
            }
        }
    }
}
