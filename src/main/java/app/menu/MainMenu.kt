/*
 * The splash route: the app's name over the table while AppViewModel.initialize logs in or
 * registers; once the player is loaded it goes on to Home.
 */
package app.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import app.display.scaleFont
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun MainMenu(vm: AppViewModel) {
    LaunchedEffect(vm.config.value) {
        if (vm.config.value != null) vm.navigate(AppViewModel.Scene.Home)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 40.scaleFont().sp)
    }
}
