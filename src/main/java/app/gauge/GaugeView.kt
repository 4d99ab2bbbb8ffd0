/*
 * Draws a horizontal gauge: a dark rounded box with a white border, a coloured fill whose width is
 * value/total of the box width, and a bold white label showing the value. An invisible copy of the
 * label is laid out first to measure its width in dp, and that width is stored in remembered
 * state. Once the width is known, the visible label goes inside the fill at its right end when the
 * unfilled space is too narrow for it; otherwise it goes just after the fill. Until that
 * measurement is written, no visible label is drawn.
 */
package app.gauge

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.metrics.scaleLinear

@Composable
fun GaugeView(value: Int, total: Int, color: Color, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Zero means the label has not been measured yet. Both visible label branches require a width
    // above zero, so they stay hidden until the invisible label writes its width.
    val trackWidthDp = remember(value) { mutableStateOf(0f) }

    Surface(
        modifier = modifier.border(
            width = 1.scaleLinear().dp,
            color = Color.White,
            shape = RoundedCornerShape(10.dp)
        ),
        shape = RoundedCornerShape(10.dp),
        color = Color.DarkGray
    ) {
        BoxWithConstraints {
            // Both sizes are read as plain dp floats, and the fill uses the full box height.
            val boxWidth = maxWidth.value
            val boxHeight = maxHeight.value
            // value * 100.0 makes this a Double, so the integer division does not truncate. For
            // example, value 30 and total 120 give 25.0, so a 200 dp box gets a 50 dp fill and 150
            // dp left empty.
            val progressPercent = value * 100.0 / total
            val progressWidth = progressPercent * boxWidth / 100
            val emptyWidth = boxWidth - progressWidth

            Row {
                //progress bar (fill value)
                Surface(
                    modifier = Modifier.size(progressWidth.dp, boxHeight.dp),
                    color = color
                ) {
                    Box(modifier = Modifier.fillMaxWidth()) {
                        when{
                            trackWidthDp.value > 0 ->{
                                // With a 60 dp label and only 40 dp unfilled, the label cannot fit
                                // after the fill, so it is drawn inside it, aligned to the right
                                // end.
                                if((emptyWidth < trackWidthDp.value)){
                                    Text(
                                        text = " $value ",
                                        modifier = Modifier.align(Alignment.CenterEnd),
                                        color = Color.White,
                                        fontSize = 20.scaleLinear().sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }

                    }
                }

                when{
                    trackWidthDp.value > 0 ->{
                        // This condition is the exact complement of the one inside the fill, so
                        // exactly one visible label is shown once the width is measured.
                        if(emptyWidth >= trackWidthDp.value){
                            Text(
                                text = " $value ",
                                color = Color.White,
                                fontSize = 20.scaleLinear().sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            // invisible label, laid out once to measure its width in dp
            when{
                // The label is measured only while the width is still 0, then it leaves the
                // composition. The width is remembered per value, so a new value is measured
                // again.
                trackWidthDp.value == 0f -> {
                    // alpha(0f) hides the label but keeps it in layout, so onGloballyPositioned
                    // still reports its real pixel size.
                    Text(
                        text = " $value ",
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            if (trackWidthDp.value == 0f) {
                                // The pixel width is divided by the screen density to give dp, the
                                // same unit as emptyWidth. For example, 180 px at density 3 gives
                                // 60 dp.
                                trackWidthDp.value =
                                    coordinates.size.width / context.resources.displayMetrics.density
                            }
                        }.alpha(0f),
                        fontSize = 20.scaleLinear().sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

    }
}
