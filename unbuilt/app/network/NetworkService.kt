/*
 * Wraps every backend call the app makes and turns each response into a Pair that holds either a
 * decoded value or an APIError. Each suspend method calls the matching NetworkApi function and
 * checks e() on the response. On success it takes a(); on failure it decodes the d() body with the
 * shared gson instance. Any exception is swallowed, so the caller gets the method's default Pair.
 * Calls that change the player publish the result to AppViewModel.instance.playerState, and the
 * token-handling methods read and write the access and refresh tokens held in cache. The lazy
 * properties build apiService on first use through retrofit, which needs okHttpClient and gson.
 */
package app.network

import android.content.ContentResolver
import android.content.Context
import app.settings2.Preferences
import app.settings2.SessionStore
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R
import com.velteno.common.network.model.APIError
import com.velteno.common.network.model.APIErrorValue
import com.velteno.common.network.model.BuyItemRequest
import com.velteno.common.network.model.Game
import com.velteno.common.network.model.LinkRequest
import com.velteno.common.network.model.MatchMakingRequest
import com.velteno.common.network.model.MatchMakingResponse
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.RankResponse
import com.velteno.common.network.model.RefreshRequest
import com.velteno.common.network.model.RefreshResponse
import com.velteno.common.network.model.RegisterRequest
import com.velteno.common.network.model.Tournament
import com.velteno.common.network.model.TournamentRankResponse
import com.velteno.common.network.model.UpdateCountryCodeRequest
import com.velteno.common.network.model.UpdatePictureRequest
import com.velteno.common.network.model.UpdateUsernameColorRequest
import com.velteno.common.network.model.UpdateUsernameRequest
import eh.z_2
import q9.e_2
import q9.f_2
import wh.b0_2
import wh.c0_2
import xh.a_2

/**
 * A single shared instance is reached through getInstance(). Callers must assign the lateinit
 * properties before using any method that touches them.
 */
class NetworkService private constructor() {

    /**
     * These properties are never read in this class, but reading them before they are assigned
     * still throws.
     */
    lateinit var context: Context
    lateinit var contentResolver: ContentResolver

    /**
     * Holds the session tokens. link, register and refreshToken write to it, and deleteAccount
     * clears it. It must be set before any of these run; an unset cache throws inside their try
     * blocks, and the method returns its default result.
     */
    lateinit var cache: SessionStore

    /**
     * Only getPlayer sets this value, and hasCacheExpired reads it. It stays null until the first
     * getPlayer call.
     */
    private var lastFetchTime: Long? = null

    /**
     * One AuthInterceptor object is passed to both a() and b(), so both hooks share the same
     * instance.
     */
    private val okHttpClient: z_2 by lazy {
        val authInterceptor = AuthInterceptor()
        z_2.a_2().a(authInterceptor).b(authInterceptor).c()
    }

    private val gson: e_2 by lazy {
        f_2().c().b()
    }

    /**
     * Built from okHttpClient and gson, so the first access here also builds those two lazy
     * values.
     */
    private val retrofit: c0_2 by lazy {
        c0_2.b_2()
            .c("https://api.backend.example")
            .f(okHttpClient)
            .a(a_2.f(gson))
            .d()
    }

    /**
     * First touched by the first API call, which builds the whole lazy chain.
     */
    private val apiService: NetworkApi by lazy {
        retrofit.b(NetworkApi::class.java)
    }

    /**
     * Returns (tournament, null) on success and (null, error) when the error body decodes. It
     * returns (null, null) if the call throws or no error body is present.
     */
    suspend fun registerTournament(tournamentID: String): Pair<Tournament?, APIError?> {
        var result = Pair<Tournament?, APIError?>(null, null)
        try {
            val response = apiService.registerForTournament(tournamentID)
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                // A null d() leaves result at (null, null), so callers cannot tell this case apart
                // from a network exception.
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    suspend fun updateCountryCode(request: UpdateCountryCodeRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.updateCountryCode(request)
            if (response.e()) {
                result = Pair(response.a(), null)
                // Publishing the returned Player keeps the shared state in step with what the
                // server saved. A null body publishes null here.
                AppViewModel.instance.playerState.value = result.first
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Same flow as updateCountryCode: on success the returned Player replaces playerState.
     */
    suspend fun updatePicture(request: UpdatePictureRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.updatePicture(request)
            if (response.e()) {
                result = Pair(response.a(), null)
                AppViewModel.instance.playerState.value = result.first
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Besides the usual Pair, this warns the user when the stored name differs from the one
     * requested.
     */
    suspend fun updateUsername(request: UpdateUsernameRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.updateUsername(request)
            if (response.e()) {
                val player = response.a()
                result = Pair(player, null)
                // A null player becomes "", which differs from any non-empty requested name, so
                // the warning shows in that case too.
                val username = player?.username ?: ""
                // Example: the request asks for "abc" and the server returns "abc1". The strings
                // differ, so the INAPPROPRIATE_NAME message is shown, but the server's name is
                // still published as the player state.
                if (username != request.username) {
                    AppViewModel.instance.displaySnackMessage(AppViewModel.instance.application.getString(R.string.INAPPROPRIATE_NAME))
                }
                AppViewModel.instance.playerState.value = result.first
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Same success and error handling as the other update calls, including the playerState update.
     */
    suspend fun updateUsernameColor(request: UpdateUsernameColorRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.updateUsernameColor(request)
            if (response.e()) {
                result = Pair(response.a(), null)
                AppViewModel.instance.playerState.value = result.first
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Unlike the update methods, this does not write the returned Player to playerState, so the
     * caller has to publish it if the UI should change.
     */
    suspend fun buyItem(request: BuyItemRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.buyItem(request)
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Reports true when getPlayer has never run. Otherwise it reports true only when more than
     * 60000 ms have passed since that call began.
     */
    fun hasCacheExpired(): Boolean {
        var result = true
        lastFetchTime?.let {
            // Example: a fetch 59000 ms ago gives false and one 61000 ms ago gives true. Exactly
            // 60000 ms gives false because the test is strictly greater.
            result = System.currentTimeMillis() - it > 60000L
        }
        return result
    }

    /**
     * Returns (true, null) only when e() is true. A failed call gives (false, error), or (false,
     * null) when there is no body or the call throws.
     */
    suspend fun deleteAccount(): Pair<Boolean, APIError?> {
        var result = Pair<Boolean, APIError?>(false, null)
        try {
            val response = apiService.deletePlayer()
            if (response.e()) {
                result = Pair(true, null)
                // Local teardown runs in this order: the player state is cleared, login is flagged
                // as required, stored tokens are wiped, and the no-account preference is set.
                AppViewModel.instance.playerState.value = null
                AppViewModel.instance.loginRequired.value = true
                cache.clearTokens()
                Preferences.instance.noAccount = true
            } else {
                response.d()?.let {
                    result = Pair(false, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {

        }
        return result
    }

    /**
     * The fetch time is stamped before the request, so a failed or throwing call still resets the
     * 60000 ms window in hasCacheExpired.
     */
    suspend fun getPlayer(): Pair<Player?, APIError?> {
        lastFetchTime = System.currentTimeMillis()
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.getPlayer()
            if (response.e()) {
                val player = response.a()
                // A non-empty tournamentResults list opens the TournamentResult overlay. This
                // happens before the player state is published.
                player?.tournamentResults?.let {
                    if (it.isNotEmpty()) AppViewModel.instance.showOverlay(AppViewModel.Scene.TournamentResult)
                }
                result = Pair(player, null)
                AppViewModel.instance.playerState.value = result.first
                // Runs after playerState is updated, so it sees the newly fetched player.
                AppViewModel.instance.applyAdFreeEntitlement()
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Plain fetch that returns (games, null), (null, error) or (null, null).
     */
    suspend fun getPrivateGames(): Pair<List<Game>?, APIError?> {
        var result = Pair<List<Game>?, APIError?>(null, null)
        try {
            val response = apiService.getPrivateGames()
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * When playerID is non-null, the player-specific ranking call is used; otherwise the global
     * ranking of size entries is fetched. size defaults to 20.
     */
    suspend fun getRank(size: Int = 20, playerID: String?): Pair<RankResponse?, APIError?> {
        var result = Pair<RankResponse?, APIError?>(null, null)
        try {
            var response: b0_2<RankResponse>? = null
            // response stays null only when playerID is null, which is what sends control to
            // getRanking below.
            playerID?.let {
                response = apiService.getPlayerRanking(size, it)
            }
            if (response == null) {
                response = apiService.getRanking(size)
            }
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    suspend fun getTournament(): Pair<List<Tournament>?, APIError?> {
        var result = Pair<List<Tournament>?, APIError?>(null, null)
        try {
            val response = apiService.getTournaments()
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Mirrors getRank. tournamentID is passed through as given, even when null, to whichever
     * endpoint is chosen.
     */
    suspend fun getTournamentRank(
        size: Int = 20,
        playerID: String?,
        tournamentID: String?
    ): Pair<TournamentRankResponse?, APIError?> {
        var result = Pair<TournamentRankResponse?, APIError?>(null, null)
        try {
            var response: b0_2<TournamentRankResponse>? = null
            playerID?.let {
                response = apiService.getTournamentRanking(size, it, tournamentID)
            }
            // Reached only when playerID is null, so the top-ranking variant is used.
            if (response == null) {
                response = apiService.getTournamentTopRanking(size, tournamentID)
            }
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Always returns false; nothing here depends on its result.
     */
    fun isEnabled(): Boolean {
        return false
    }

    /**
     * On success, the tokens carried on the returned Player are saved to cache before the player
     * is published. Error bodies are read as a string so they can be parsed a second way.
     */
    suspend fun link(request: LinkRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.linkPlayer(request)
            if (response.e()) {
                val player = response.a()
                // A null body leaves the stored tokens untouched, and the result becomes (null,
                // null) with null published to playerState.
                player?.let {
                    cache.accessToken = it.accessToken
                    cache.refreshToken = it.refreshToken
                }
                result = Pair(player, null)
                AppViewModel.instance.playerState.value = result.first
            } else {
                // string() consumes the body, so the text is kept in errorBody for both parsing
                // attempts below.
                val errorBody = response.d()?.string() ?: ""
                // An empty body skips the gson parse and goes straight to the regex fallback,
                // which then yields http and internal codes of -1 and an empty message.
                val apiError = if (errorBody.isNotEmpty()) {
                    gson.i(errorBody, APIError::class.java)
                } else null
                if (apiError != null) {
                    result = Pair(null, apiError)
                } else {
                    // Tentative de parsing manuel de l'erreur
                    val codeRegex = Regex("\"http_code\":(\\d+)")
                    // Each field is pulled independently, so a body with only some fields still
                    // yields a partial error. Example: {"http_code":404} gives httpCode 404,
                    // internalCode -1 and message "".
                    val internalCodeRegex = Regex("\"internal_code\":(\\d+)")
                    val messageRegex = Regex("\"message\":\"(.*?)\"")
                    val code = codeRegex.find(errorBody)?.groupValues?.get(1)?.toIntOrNull() ?: -1
                    val internalCode = internalCodeRegex.find(errorBody)?.groupValues?.get(1)?.toIntOrNull() ?: -1
                    // The lazy match stops at the first quote, so a message containing an escaped
                    // quote is cut short at that point.
                    val message = messageRegex.find(errorBody)?.groupValues?.get(1) ?: ""
                    val fallbackError = APIError(
                        value = APIErrorValue(
                            httpCode = code,
                            internalCode = internalCode,
                            message = message
                        )
                    )
                    result = Pair(null, fallbackError)
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Standard handling: (response, null), (null, error) or (null, null).
     */
    suspend fun match(request: MatchMakingRequest): Pair<MatchMakingResponse?, APIError?> {
        var result = Pair<MatchMakingResponse?, APIError?>(null, null)
        try {
            val response = apiService.startMatchMaking(request)
            if (response.e()) {
                result = Pair(response.a(), null)
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    /**
     * Not a suspend function. It returns the raw response rather than a Pair, and it returns null
     * when either stored token is missing or an exception is thrown.
     */
    fun refreshToken(): b0_2<RefreshResponse>? {
        var result: b0_2<RefreshResponse>? = null
        try {
            val accessToken = cache.accessToken
            val refreshToken = cache.refreshToken
            if (accessToken != null && refreshToken != null) {
                // The current access token is sent along with the refresh token. execute() runs
                // the request directly instead of suspending.
                val response = apiService.refreshSession(RefreshRequest(refreshToken, accessToken)).execute()
                if (response.e()) {
                    response.a()?.let {
                        cache.accessToken = it.accessToken
                        cache.refreshToken = it.refreshToken
                    }
                }
                // The response is returned even when e() is false, so the caller can inspect a
                // failed refresh. The stored tokens change only on success with a non-null body.
                result = response
            }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Registration stores the returned tokens and then loads the full player, so on success the
     * result is whatever getPlayer returns.
     */
    suspend fun register(request: RegisterRequest): Pair<Player?, APIError?> {
        var result = Pair<Player?, APIError?>(null, null)
        try {
            val response = apiService.register(request)
            if (response.e()) {
                response.a()?.let {
                    cache.accessToken = it.accessToken
                    cache.refreshToken = it.refreshToken
                    // getPlayer also sets lastFetchTime, publishes the player and may show the
                    // tournament overlay. A null register body skips all of this and returns
                    // (null, null).
                    result = getPlayer()
                }
            } else {
                response.d()?.let {
                    result = Pair(null, gson.g(it.charStream(), APIError::class.java))
                }
            }
        } catch (e: Exception) {
            // Erreur réseau ou autre
        }
        return result
    }

    companion object {

        /**
         * Defers touching InstanceHolder until the first getInstance() call, and every call
         * returns that same object.
         */
        private val INSTANCE: Lazy<NetworkService> = lazy {
            InstanceHolder.instance
        }

        fun getInstance(): NetworkService = INSTANCE.value

    }

    /**
     * Holds the only NetworkService built through the private constructor.
     */
    private object InstanceHolder {
        val instance = NetworkService()
    }

}
