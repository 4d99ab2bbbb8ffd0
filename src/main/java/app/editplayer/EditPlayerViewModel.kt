/*
 * State of the edit-player popup: the name being typed (sent when the popup closes), the avatars
 * (the free ones and those bought) and name colours (white and those bought) the player may pick,
 * each pick sent to the server at once; the server's answer becomes the config the header shows.
 */
package app.editplayer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.nav.AppViewModel
import app.session.NetworkService
import com.velteno.common.network.model.UpdatePictureRequest
import com.velteno.common.network.model.UpdateUsernameColorRequest
import com.velteno.common.network.model.UpdateUsernameRequest
import kotlinx.coroutines.launch

class EditPlayerViewModel : FlagsViewModel() {
    /** True while the popup shows the flag list instead of the editor. */
    val dialogVisible = mutableStateOf(false)
    val name = mutableStateOf("")
    val selectedAvatar = mutableStateOf("")
    val selectedNameColor = mutableStateOf("")
    var avatars by mutableStateOf(listOf<String>())
        private set
    var nameColors by mutableStateOf(listOf<String>())
        private set

    fun onScreenShown() {
        val config = AppViewModel.instance.config.value
        val owned = config?.items.orEmpty()
        name.value = config?.username ?: ""
        selectedAvatar.value = config?.picture ?: ""
        selectedNameColor.value = config?.usernameColor?.ifEmpty { DEFAULT_NAME_COLOR } ?: DEFAULT_NAME_COLOR
        // The shop sells p25 and up, so the avatars below are the free ones.
        avatars = (1 until FIRST_SHOP_AVATAR).map { "p$it" } + owned.filter { AVATAR.matches(it) }
        nameColors = listOf(DEFAULT_NAME_COLOR) + owned.filter { it.startsWith("nc_") && it != DEFAULT_NAME_COLOR }
        loadFlags()
    }

    fun onNameChanged(value: String) {
        name.value = value
    }

    fun onAvatarSelected(avatar: String) {
        selectedAvatar.value = avatar
        viewModelScope.launch { NetworkService.instance.updatePicture(UpdatePictureRequest(avatar)) }
    }

    fun onNameColorSelected(color: String) {
        selectedNameColor.value = color
        viewModelScope.launch { NetworkService.instance.updateUsernameColor(UpdateUsernameColorRequest(color)) }
    }

    /** Sends the typed name when it differs from the player's; the server refuses an empty one. */
    fun onScreenHidden() {
        val config = AppViewModel.instance.config.value ?: return
        val typed = name.value.trim()
        if (typed != config.username) {
            viewModelScope.launch { NetworkService.instance.updateUsername(UpdateUsernameRequest(typed)) }
        }
    }

    fun release() {
        dialogVisible.value = false
        pendingFlag.value = null
    }

    companion object {
        const val FIRST_SHOP_AVATAR = 25
        const val DEFAULT_NAME_COLOR = "nc_white"
        private val AVATAR = Regex("p\\d+")
    }
}
