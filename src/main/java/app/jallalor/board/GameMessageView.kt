/*
 * The game message over the board (a capot, waiting for the other players): the view model's
 * message in a small dark box at the centre of the screen, shifted down by offset dp (up when
 * negative).
 */
package app.jallalor.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.display.scaleSize
import app.gameboard.coroutines.GameViewModel
import app.nav.AppViewModel

@Composable
fun GameMessageView(appViewModel: AppViewModel, gameViewModel: GameViewModel, offset: Int) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = gameViewModel.message.value ?: "",
            modifier = Modifier
                .offset(y = offset.dp)
                .background(Color.Black.copy(alpha = 0.8F), RoundedCornerShape(10.dp))
                .padding(horizontal = scaleSize(20).dp, vertical = scaleSize(10).dp),
            color = Color.White,
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
