/*
 * A segmented control: one rounded bar holding a segment per label, the selected one filled.
 * background draws the bar's outline and the labels of the other segments, selectedBackground
 * fills the selected segment, selectColor draws the lines between segments and textColor the
 * selected segment's label. hTitle is the label size (callers pass it already scaled). A tap on a
 * segment passes its index to onSelectedIndexChanged; the caller keeps the selection.
 */
package app.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun OptionSelector(
    items: List<String>,
    selectedIndex: Int,
    hTitle: Int,
    background: Color,
    selectedBackground: Color,
    selectColor: Color,
    textColor: Color,
    onSelectedIndexChanged: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .clip(CircleShape)
            .border(2.dp, background, CircleShape)
    ) {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                Box(modifier = Modifier.fillMaxHeight().width(1.dp).background(selectColor))
            }
            Text(
                text = item,
                modifier = Modifier
                    .background(if (index == selectedIndex) selectedBackground else Color.Transparent)
                    .clickable { onSelectedIndexChanged(index) }
                    .padding(horizontal = (hTitle * 0.6f).dp, vertical = (hTitle * 0.3f).dp),
                color = if (index == selectedIndex) textColor else background,
                fontSize = (hTitle * 0.8f).sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
