/*
 * Holds the Compose state behind an account-linking form and sends link requests with
 * NetworkService. reset chooses the starting mode from the app config and clears the inputs. link,
 * override, retrieve and update share one flow: a guarded check of the inputs, an encrypted
 * request in viewModelScope, and a mapping of the reply onto status and mode. The loading flag
 * allows only one request at a time.
 */
package link

import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.SecureText
import app.model.LinkRequest
import app.nav.AppViewModel
import app.session.NetworkService
import kotlinx.coroutines.launch

class LinkViewModel : ViewModel() {

    /**
     * These modes drive the screen: link can move to Choice or Result, and the other requests can
     * move only to Result.
     */
    enum class LinkMode {
        Default,
        Update,
        Choice,
        Result
    }

    enum class LinkStatus {
        SUCCESS,
        BAD_CREDENTIALS
    }

    /**
     * Assigned by reset. If the config is not loaded or reports no linked email, mode starts as
     * Default.
     */
    lateinit var mode: MutableState<LinkMode>
    val email = mutableStateOf("")
    val password = mutableStateOf("")
    /**
     * viewModelScope runs on the main dispatcher, so this plain flag is read and written on one
     * thread.
     */
    private var loading = false
    /**
     * This stays null until a request sets it; reset does not clear it.
     */
    val status = mutableStateOf<LinkStatus?>(null)

    init {
        // This call must run in init because mode is lateinit, and reading it before reset assigns
        // it would throw.
        reset()
    }

    private fun reset() {
        // A missing config or a null email both lead to Default through the else branch.
        val linkedEmail = AppViewModel.instance.config.value?.getLinkedEmail()
        if (linkedEmail != null) {
            // The literal string "null" counts as no linked email, the same as an empty string.
            mode = if (linkedEmail.isNotEmpty() && linkedEmail != "null") {
                mutableStateOf(LinkMode.Update)
            } else {
               mutableStateOf(LinkMode.Default)
            }
        } else {
            mode = mutableStateOf(LinkMode.Default)
        }
        email.value = ""
        password.value = ""
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * status is not cleared here, so it keeps the last outcome after signing out.
     */
    fun signOut() {
        reset()
        AppViewModel.instance.clearOverlay()
    }

    fun link() {
        if (loading) return
        // If the email is empty or invalid, or the password is empty, the method returns without
        // changing any state.
        if (email.value.isNotEmpty()) {
            if (isValidEmail(email.value)) {
                if (password.value.isNotEmpty()) {
                    loading = true
                    viewModelScope.launch {
                        // The password is encrypted before sending, and a null third field makes
                        // this the plain link request. The reply is a pair of account and failure.
                        val (account, failure) = NetworkService.instance.linkAccount(LinkRequest(email.value, SecureText.encryptText(password.value), null))
                        if (account != null) {
                            status.value = LinkStatus.SUCCESS
                            mode.value =LinkMode.Result
                        } else if (failure != null) {
                            // Only codes 23 and 21 change the screen; any other failure code
                            // leaves mode and status as they were.
                            if (failure.error.code == 23) {
                                status.value = LinkStatus.BAD_CREDENTIALS
                                mode.value = LinkMode.Result
                            }  else if (failure.error.code == 21) {
                                // Code 21 moves to Choice without setting status, and from there
                                // override or retrieve can be sent.
                                mode.value = LinkMode.Choice
                            }
                        }
                        loading = false
                    }
                }
            }
        }
    }

    /**
     * This works like link but sends "override", and any failure, whatever its code, becomes
     * BAD_CREDENTIALS.
     */
    fun override() {
        if (loading) return
        if (email.value.isNotEmpty()) {
            if (isValidEmail(email.value)) {
                if (password.value.isNotEmpty()) {
                    loading = true
                    viewModelScope.launch {
                        val result = NetworkService.instance.linkAccount(LinkRequest(email.value, SecureText.encryptText(password.value), "override"))
                        if (result.first != null) {
                            status.value = LinkStatus.SUCCESS
                            mode.value = LinkMode.Result
                        } else if (result.second != null) {
                            status.value = LinkStatus.BAD_CREDENTIALS
                            mode.value = LinkMode.Result
                        }
                        loading = false
                    }
                }
            }
        }
    }

    /**
     * This works like override but sends "retrieve".
     */
    fun retrieve() {
        if (loading) return
        if (email.value.isNotEmpty()) {
            if (isValidEmail(email.value)) {
                if (password.value.isNotEmpty()) {
                    loading = true
                    viewModelScope.launch {
                        val result = NetworkService.instance.linkAccount(LinkRequest(email.value, SecureText.encryptText(password.value), "retrieve"))
                        if (result.first != null) {
                            status.value = LinkStatus.SUCCESS
                            mode.value = LinkMode.Result
                        } else if (result.second != null) {
                            status.value = LinkStatus.BAD_CREDENTIALS
                            mode.value = LinkMode.Result
                        }
                        loading = false
                    }
                }
            }
        }
    }

    /**
     * This works like override but sends "update"; reset starts in Update mode when an email is
     * already linked.
     */
    fun update() {
        if (loading) return
        if (email.value.isNotEmpty()) {
            if (isValidEmail(email.value)) {
                if (password.value.isNotEmpty()) {
                    loading = true
                    viewModelScope.launch {
                        val result = NetworkService.instance.linkAccount(LinkRequest(email.value, SecureText.encryptText(password.value), "update"))
                        if (result.first != null) {
                            status.value = LinkStatus.SUCCESS
                            mode.value = LinkMode.Result
                        } else if (result.second != null) {
                            status.value = LinkStatus.BAD_CREDENTIALS
                            mode.value = LinkMode.Result
                        }
                        loading = false
                    }
                }
            }
        }
    }
}
