/*
 * Adds shared headers to outgoing requests and answers OkHttp's authentication challenges.
 * intercept attaches Authorization when a token exists, along with Platform, Game and App-Version.
 * On a challenge, authenticate gives up and re-registers in the background when the failing
 * request was the refresh itself or the last refresh returned 404. Otherwise it retries once with
 * the current token, if that token differs from the rejected one. Returning null makes OkHttp hand
 * the failed response back to the caller.
 */
package app.network

import androidx.lifecycle.lifecycleScope
import app.viewmodel.AppViewModel
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class NetworkProxy : Interceptor, Authenticator {
  override fun authenticate(route: Route?, response: Response): Request? {
    if (response.request.url.toString().contains("/auth/refresh-session")) {
      // the refresh request itself failed: register again instead of retrying
      AppViewModel.instance.lifecycleScope.launch {
        AppViewModel.instance.register()
      }
      return null
    }
    val account = AccountRepository.instance
    if (account.lastRefresh?.code() == 404) {
      // the last refresh returned 404: register again
      AppViewModel.instance.lifecycleScope.launch {
        AppViewModel.instance.register()
      }
      return null
    }
    val token = account.authToken.value
    // Retrying with the token that was just rejected would only repeat the 401.
    if (token == null || token == response.request.header("Authorization")) {
      return null
    }
    val newRequestBuilder = response.request.newBuilder()
    account.authToken.value?.let {
      // header replaces the rejected Authorization value instead of adding a second one.
      newRequestBuilder.header("Authorization", it)
    }
    return newRequestBuilder.build()
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    val newRequestBuilder = chain.request().newBuilder()
    AccountRepository.instance.authToken.value?.let {
      // addHeader appends, so an Authorization header already on the request would stay alongside
      // this one.
      newRequestBuilder.addHeader("Authorization", it)
    }
    newRequestBuilder.addHeader("Platform", "android")
    newRequestBuilder.addHeader("Game", "JALLALOR".lowercase())
    val version = "2.1.19".replace(".dev", "").replace(".prod", "")
    newRequestBuilder.addHeader("App-Version", version)
    return chain.proceed(newRequestBuilder.build())
  }
}
