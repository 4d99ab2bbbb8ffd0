/*
 * Holds the state behind an account-linking form: the mode it shows, the typed email and password,
 * and the last result. initForm picks Update or Default from the stored player email and clears
 * the fields. link, override, retrieve and update each check the input and send a LinkRequest
 * through NetworkService with a different third argument (null, "override", "retrieve" or
 * "update"). They then move the mode to Result, or, for link only, to Choice. A private busy flag
 * makes a call return at once while any of the four requests is still pending.
 */
package ui.home.link

import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.NetworkService
import app.util.encoded
import app.nav.AppViewModel
import com.velteno.common.network.model.LinkRequest
import kotlinx.coroutines.launch

class LinkViewModel : ViewModel() {

    /**
     * The view switches on this value: Update comes from a stored email, Choice only from link
     * after code 21, and Result after a handled response.
     */
    enum class LinkMode {
        Default, Update, Choice, Result
    }

    enum class LinkResult {
        SUCCESS, BAD_CREDENTIALS
    }

    /**
     * Assigned inside initForm; when the player state has no email it starts as Default and keeps
     * its value on later calls.
     */
    lateinit var mode: MutableState<LinkMode>

    val email = mutableStateOf("")
    val password = mutableStateOf("")

    /**
     * Null until a handled response sets it, and always set together with mode Result.
     */
    val result = mutableStateOf<LinkResult?>(null)

    val loading = mutableStateOf(false)

    /**
     * Set before each request's coroutine starts and cleared after its response is handled.
     */
    private var busy = false

    init {
        initForm()
    }

    fun initForm() {
        // The mode is only (re)set when the current player has an email value
        AppViewModel.instance.config.value?.email?.let { playerEmail ->
            val form =
                if (playerEmail.isNotEmpty() && playerEmail != "null") {
                    LinkMode.Update
                } else {
                    LinkMode.Default
                }
            // The view reads this state: a later call sets its value rather than replacing it.
            if (::mode.isInitialized) mode.value = form else mode = mutableStateOf(form)
        }
        // Covers a null config or null email on the first call, so mode is initialized before init
        // finishes.
        if (!::mode.isInitialized) mode = mutableStateOf(LinkMode.Default)

        email.value = ""
        password.value = ""
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun stripWhitespace(email: String): String {
        return email.replace("\\s".toRegex(), "")
    }

    /**
     * Re-derives mode from the current config and clears the fields before the overlay is cleared.
     */
    fun signOut() {
        initForm()
        AppViewModel.instance.clearOverlay()
    }

    /**
     * Has no busy guard and changes no state, and the call's outcome is not read here.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            NetworkService.instance.deleteAccount()
        }
    }

    fun link() {
        val pEmail = stripWhitespace(email.value)
        // The stripped email must be non-empty and match the platform email pattern, and the
        // password must be non-empty. Otherwise nothing is sent and no state changes.
        if (!busy && pEmail.isNotEmpty() && isValidEmail(pEmail) && password.value.isNotEmpty()) {
            busy = true
            viewModelScope.launch {
                val requestObj = LinkRequest(
                    pEmail,
                    password.value.encoded(),
                    null
                )
                // A non-null player means success, whatever the error holds.
                val (player, err) = NetworkService.instance.link(requestObj)
                if (player != null) {
                    result.value = LinkResult.SUCCESS
                    mode.value = LinkMode.Result
                } else if (err?.value != null) {
                    if (err.value.internalCode == 23) {
                        result.value = LinkResult.BAD_CREDENTIALS
                        mode.value = LinkMode.Result
                    } else if (err.value.internalCode == 21) {
                        mode.value = LinkMode.Choice
                    }
                }
                // Reached only after the response is handled, so taps made while waiting fall
                // through the guard above.
                busy = false
            }
        }
    }

    /**
     * Uses the same input check and busy guard as link, but sends "override" and maps any non-null
     * error to BAD_CREDENTIALS without checking a code.
     */
    fun override() {
        val pEmail = stripWhitespace(email.value)
        if (!busy && pEmail.isNotEmpty() && isValidEmail(pEmail) && password.value.isNotEmpty()) {
            busy = true
            viewModelScope.launch {
                val requestObj = LinkRequest(
                    pEmail,
                    password.value.encoded(),
                    "override"
                )
                val (player, err) = NetworkService.instance.link(requestObj)
                if (player != null) {
                    result.value = LinkResult.SUCCESS
                    mode.value = LinkMode.Result
                } else if (err != null) {
                    result.value = LinkResult.BAD_CREDENTIALS
                    mode.value = LinkMode.Result
                }
                busy = false
            }
        }
    }

    /**
     * Behaves like override, but the request carries "retrieve".
     */
    fun retrieve() {
        val pEmail = stripWhitespace(email.value)
        if (!busy && pEmail.isNotEmpty() && isValidEmail(pEmail) && password.value.isNotEmpty()) {
            busy = true
            viewModelScope.launch {
                val requestObj = LinkRequest(
                    pEmail,
                    password.value.encoded(),
                    "retrieve"
                )
                val (player, err) = NetworkService.instance.link(requestObj)
                if (player != null) {
                    result.value = LinkResult.SUCCESS
                    mode.value = LinkMode.Result
                } else if (err != null) {
                    result.value = LinkResult.BAD_CREDENTIALS
                    mode.value = LinkMode.Result
                }
                busy = false
            }
        }
    }

    /**
     * Behaves like override, but the request carries "update".
     */
    fun update() {
        val pEmail = stripWhitespace(email.value)
        if (!busy && pEmail.isNotEmpty() && isValidEmail(pEmail) && password.value.isNotEmpty()) {
            busy = true
            viewModelScope.launch {
                val requestObj = LinkRequest(
                    pEmail,
                    password.value.encoded(),
                    "update"
                )
                val (player, err) = NetworkService.instance.link(requestObj)
                if (player != null) {
                    result.value = LinkResult.SUCCESS
                    mode.value = LinkMode.Result
                } else if (err != null) {
                    result.value = LinkResult.BAD_CREDENTIALS
                    mode.value = LinkMode.Result
                }
                busy = false
            }
        }
    }
}
