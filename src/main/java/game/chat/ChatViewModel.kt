/*
 * Holds observable chat state: label text, an enabled flag, and two alpha values that start fully
 * transparent.
 */
package game.chat

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class ChatViewModel : ViewModel() {
	val text = mutableStateOf("")
	val enabled = mutableStateOf(true)
	val iconAlpha = mutableStateOf(0f)
	private val labelAlpha = mutableStateOf(0f)

	fun reset() {
	}
}
