/*
 * Shows the RESUMING string resource as bold-weighted styled text inside a Box that has a
 * background color, and the Box's content alignment positions the text.
 */
package common.ui.resume

import app.ui.metrics.DimensionUtils
import c2.TextAlign
import com.velteno.jallalor.R
import d0.Text
import f0.Composable
import f2.sp
import o1.stringResource
import app.zindex.Alignment
import app.zindex.Modifier
import s.background
import v.Box
import v.l
import v0.Color
import w1.FontWeight

@Composable
fun ResumeView() {
    Box(
        modifier = Modifier
            .l()
            .background(Color.b.a()),
        contentAlignment = Alignment.a.c()
    ) {
        Text(
            text = stringResource(R.string.RESUMING),
            color = Color.b.i(),
            fontSize = DimensionUtils.scale(20).sp,
            fontWeight = FontWeight.b.e(),
            textAlign = TextAlign.b.a()
        )
    }
}
