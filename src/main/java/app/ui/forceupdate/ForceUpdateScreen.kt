/*
 * Shows a full-screen notice that an update is required, with one round Update button that opens
 * the app's Play Store listing. A filling Column centres the message and the button both ways.
 * Every size goes through scale, so the screen adapts to the display.
 */
package app.ui.forceupdate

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun Content(appViewModel: AppViewModel) {
  // The context is captured during composition because the click lambda runs outside composition,
  // where LocalContext cannot be read.
  val context = LocalContext.current

  Box(
    modifier = Modifier.fillMaxSize()
  ) {
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text(
        text = stringResource(R.string.FULL_UPDATE_REQUIRED),
        fontSize = 20.scaleSize().sp,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
      )
      Spacer(modifier = Modifier.height(40.scaleSize().dp))

      // This is a plain lambda so it can be passed straight to clickable. It runs only when the
      // button is tapped.
      val openStore = {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
          Uri.parse("https://play.google.com/store/apps/details?id=com.velteno.jallalor")
        intent.setPackage("com.android.vending")
        context.startActivity(intent)
      }

      // clip comes before clickable, so the press ripple stays inside the circle. padding comes
      // last, so it sits inside the border and the whole padded area can be tapped.
      Row(
        modifier = Modifier
          .clip(CircleShape)
          .border(
            3.scaleSize().dp,
            Color.White,
            CircleShape
          )
          .clickable(onClick = openStore)
          .padding(start = 32.scaleSize().dp, top = 10.scaleSize().dp, end = 32.scaleSize().dp, bottom = 10.scaleSize().dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          text = stringResource(R.string.UPDATE),
          fontSize = 20.scaleSize().sp,
          color = Color.White,
          fontWeight = FontWeight.Bold
        )
      }
    }
  }
}
