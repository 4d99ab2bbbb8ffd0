package app.session

import androidx.lifecycle.viewModelScope
import app.nav.AppViewModel
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class SessionInterceptor : Interceptor, Authenticator {

    /**
     * Called by OkHttp after a 401. Returning null stops the retry.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val originalRequest = response.request
        val originalUrl = originalRequest.url.toString()

        // refreshing the session failed, re-register instead of retrying
        if (originalUrl.contains("/auth/refresh-session")) {
            AppViewModel.instance.viewModelScope.launch {
                AppViewModel.instance.register()
            }
            return null
        }

        // the request was already retried once after a 401, stop here
        if (response.priorResponse != null) {
            return null
        }

        // First try to refresh the session token
        val loginResponse = NetworkService.instance.login()

        
        // If the refresh call itself got a 401, or login returns 404, the app re-registers
        // instead, so a rejected refresh never triggers another refresh. Any other result retries
        // once with the cached token.
        if (loginResponse?.code() == 404) {
            // session could not be refreshed, we may have been deleted, so re-register
            AppViewModel.instance.viewModelScope.launch {
                AppViewModel.instance.register()
            }

            return null
        }

        // Add the new token to the request
        return originalRequest.newBuilder().apply {
            val token = NetworkService.instance.cache.getAccessToken()
            if (token != null) {
                header("Authorization", token)
            }
        }.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // add session to request
        val originalRequest = chain.request()
        val request = originalRequest.newBuilder()

        val token = NetworkService.instance.cache.getAccessToken()
        if (token != null) {
            request.addHeader( "Authorization", token)
        }

        request.addHeader("Platform", "android")
        request.addHeader("Game", "JALLALOR".lowercase())
        // Any .dev or .prod suffix is stripped, so this sends 2.1.7.
        request.addHeader("App-Version", "2.1.7".replace(".dev", "").replace(".prod", ""))

        val newRequest = request.build()

        val response = chain.proceed(newRequest)

        return response
    }
}
