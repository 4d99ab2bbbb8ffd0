/*
 * Chooses a bundled help page by the device's primary locale and shows it in a padded web view.
 * Only the language code "fr" selects the French page; every other language, or no locale at all,
 * gets English.
 */
package settings.help

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.os.ConfigurationCompat
import app.nav.AppViewModel
import app.settings.ui.SettingsViewModel

@Composable
fun SettingsHelpNormalView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
	val lang = ConfigurationCompat.getLocales(LocalContext.current.resources.configuration)[0]?.language ?: ""
	// The leading slash makes the resource path absolute from the classpath root, and readText
	// pulls the whole page into one string.
	val html = if (lang == "fr") {
		{}.javaClass.getResource("/assets/help_fr.html").readText()
	} else {
		{}.javaClass.getResource("/assets/help_en.html").readText()
	}
	HelpWebView(html = html, modifier = Modifier
		.fillMaxWidth()
		.padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
	)
}
