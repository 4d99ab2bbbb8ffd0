/*
 * Builds the help screen: a one-tab bar above the help content, with the selected tab index kept
 * in remembered state. A tap on a tab writes its index back into that state, and only index 0
 * shows the normal help page. HelpWebView wraps an Android WebView that takes its HTML as a string
 * instead of a URL.
 */
package settings.help

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.display.scaleSize
import app.nav.AppViewModel
import app.settings.ui.SettingsViewModel
import app.common.ui.OptionSelector
import com.velteno.jallalor.R

@Composable
fun SettingsHelpView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
	// Starts on the first tab; remember keeps the choice across recompositions but not across
	// configuration changes.
	val selectedIndex = remember { mutableStateOf(0) }

	Column (
		modifier = Modifier.fillMaxWidth(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		Spacer(modifier = Modifier.height(16.scaleSize().dp))
		OptionSelector(
			items = listOf(stringResource(R.string.DEFAULT_RULE_TITLE)),
			selectedIndex = selectedIndex.value,
			hTitle = 20.scaleSize().toInt(),
			background = appViewModel.background.value,
			selectedBackground = appViewModel.background.value,
			selectColor = appViewModel.background.value,
			textColor = Color.White,
			onSelectedIndexChanged = { selectedIndex.value = it },
		)
		Spacer(modifier = Modifier.height(16.scaleSize().dp))
		// With a single tab, any other index would leave the area below the bar empty.
		if(selectedIndex.value == 0) {
			SettingsHelpNormalView(appViewModel, settingsViewModel)
		}
	}
}

@Composable
fun HelpWebView(html: String, modifier: Modifier = Modifier) {
	AndroidView(
		factory = { context ->
			WebView(context).apply {
				layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
				)
				webViewClient = HelpWebViewClient()
				// The factory runs only when the view is first created and there is no update
				// block, so a later html value does not reload the page.
				loadData(html, "text/html; charset=utf-8", "UTF-8")
			}
		},
		modifier = modifier,
	)
}
