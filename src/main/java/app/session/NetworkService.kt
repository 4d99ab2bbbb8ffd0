/*
 * Wraps a Retrofit game API in a process-wide singleton, so the app gets each server call as a
 * suspend function returning a Pair of result and parsed APIError. The Gson parser, OkHttp client,
 * Retrofit instance and service proxy are built lazily, in a chain, on the first API call. One
 * SessionInterceptor serves as both interceptor and authenticator. Several calls write their
 * result into AppViewModel's config, and the token calls read and write the SessionStore in cache,
 * which must be assigned before those calls run. getPlayer records a refresh time that isStale
 * compares against a one-minute window.
 */
package app.session

import android.content.ContentResolver
import android.content.Context
import android.app.Application
import app.nav.AppViewModel
import app.settings2.SessionStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.velteno.common.network.model.APIError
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
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so the only instance is the one reached through the companion's
 * instance.
 */
class NetworkService private constructor() {

    /**
     * The JVM initializes this object once, on first access, so exactly one NetworkService is
     * created per process.
     */
    private object Holder {
        val instance = NetworkService()
    }

    companion object {
        /**
         * The lazy adds a synchronized first read on top of Holder's one-time initialization, and
         * both give the same object.
         */
        val instance: NetworkService by lazy { Holder.instance }
    }

    /**
     * These three are assigned from outside after getting the instance, and reading any of them
     * before assignment throws UninitializedPropertyAccessException. Only cache is read in this
     * class, by link, deleteAccount, login and register, whose catch blocks turn that exception
     * into their normal failure result.
     */
    lateinit var context: Context
    lateinit var contentResolver: ContentResolver
    lateinit var cache: SessionStore

    /**
     * The parser is lenient, so slightly malformed JSON is still read. The same instance decodes
     * successful bodies through the converter and error bodies in each method's error branch.
     */
    private val gson: Gson by lazy {
        GsonBuilder().setLenient().create()
    }

    private val httpClient: OkHttpClient by lazy {
        // One SessionInterceptor instance is passed to both addInterceptor and authenticator, so
        // both receive the same object.
        val sessionInterceptor = SessionInterceptor()
        OkHttpClient.Builder()
            .addInterceptor(sessionInterceptor)
            .authenticator(sessionInterceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            // The server is a setting: -Djallalor.server=<url> (or System.setProperty before the
            // first call) overrides the built-in address.
            .baseUrl(System.getProperty("jallalor.server") ?: "https://api.cardgame.example")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * The first read of client builds the whole chain: retrofit first, then httpClient and gson.
     * Nothing is built until the first API method runs.
     */
    private val client: GameService by lazy {
        retrofit.create(GameService::class.java)
    }

    /**
     * This stays null until getPlayer first runs, and only getPlayer writes it.
     */
    private var lastRefreshTime: Long? = null

    /**
     * This is always false, and nothing in this class changes it.
     */
    val isOffline: Boolean get() = false

    /**
     * If getPlayer has never run, the result is stale. Example: a last refresh at 1_000 ms and a
     * current time of 61_001 ms gives 60_001 > 60_000, so the data is stale. At exactly 60_000 ms
     * elapsed it still counts as fresh.
     */
    fun isStale(): Boolean {
        val last = lastRefreshTime ?: return true
        return (System.currentTimeMillis() - last) > 60_000
    }

    /**
     * Every call here returns (data, null) when isSuccessful, (null, parsed error) when errorBody()
     * is non-null, and (null, null) when errorBody() is null or anything throws, including the error-body
     * parse.
     */
    suspend fun updateCountryCode(request: UpdateCountryCodeRequest): Pair<Player?, APIError?> {
        try {
            // updateCountryCode, updatePicture, updateUsername, updateUsernameColor and buyItem
            // all call client.updatePlayer, each with its own request type, and share the same
            // result handling.
            val response = client.updatePlayer(request)
            if (response.isSuccessful) {
                // config is written only on success, and may be set to null if the body is null.
                AppViewModel.instance.config.value = response.body()
                return Pair(response.body(), null)
            }

            // This is reached only for a non-successful response. charStream reads the error body
            // as text for Gson.
            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? =
                    gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updatePicture(request: UpdatePictureRequest): Pair<Player?, APIError?> {
        try {
            val response = client.updatePlayer(request)
            if (response.isSuccessful) {
                AppViewModel.instance.config.value = response.body()
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? =
                    gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updateUsername(request: UpdateUsernameRequest): Pair<Player?, APIError?> {
        try {
            val response = client.updatePlayer(request)
            if (response.isSuccessful) {
                // A null body or a null username becomes "". That differs from any non-empty
                // requested name, so it also shows the message. Example: a request for "Ava"
                // answered with "Guest7" shows the message, and a request answered with "Ava" does
                // not.
                val responseTitle = response.body()?.username ?: ""
                // The server replaced the requested name
                if (responseTitle != request.username) {
                    // The message text comes from the app's string resources, through the
                    // Application held by AppViewModel. It is shown before config is replaced.
                    AppViewModel.instance.displaySnackMessage(
                        AppViewModel.instance.getApplication<Application>().getString(com.velteno.jallalor.R.string.INAPPROPRIATE_NAME)
                    )
                }
                AppViewModel.instance.config.value = response.body()
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? =
                    gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updateUsernameColor(request: UpdateUsernameColorRequest): Pair<Player?, APIError?> {
        try {
            val response = client.updatePlayer(request)
            if (response.isSuccessful) {
                AppViewModel.instance.config.value = response.body()
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? =
                    gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun buyItem(request: BuyItemRequest): Pair<Player?, APIError?> {
        try {
            val response = client.updatePlayer(request)
            if (response.isSuccessful) {
                // Unlike the other updatePlayer callers, a successful purchase leaves AppViewModel
                // config untouched. The returned Player goes only to the caller.
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getPlayer(): Pair<Player?, APIError?> {
        // The time is stamped before the request, so a failed or cancelled fetch still makes
        // isStale report fresh for the next minute.
        lastRefreshTime = System.currentTimeMillis()
        try {
            val response = client.fetchPlayer()
            if (response.isSuccessful) {
                val data = response.body()
                // Only a non-null, non-empty tournamentResults list opens the TournamentResult
                // overlay. A null body gives a null list here, which skips the overlay but still
                // sets config to null below.
                val tournaments = data?.tournamentResults
                // The result overlay is set before config is replaced, and applyNoAdsEntitlements
                // runs only after config holds the new data.
                if (!tournaments.isNullOrEmpty()) {
                    AppViewModel.instance.setOverlay(AppViewModel.Scene.TournamentResult)
                }
                AppViewModel.instance.config.value = data
                AppViewModel.instance.applyNoAdsEntitlements()
                return Pair(data, null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getPrivateGames(): Pair<List<Game>?, APIError?> {
        try {
            val response = client.fetchPrivateGames()
            if (response.isSuccessful) {
                // A successful response with a null body also gives (null, null), which looks the
                // same as a swallowed exception. An empty list comes back as an empty list with a
                // null error.
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getRank(size: Int = 20, playerID: String?): Pair<RankResponse?, APIError?> {
        try {
            // A null playerID selects the overload without a player id, and otherwise the id is
            // sent along with size. size defaults to 20, but because it comes before playerID,
            // callers must name playerID to use the default.
            val response = playerID?.let {
                client.fetchPlayerRanking(size, it)
            } ?: client.fetchPlayerRanking(size)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getTournament(): Pair<List<Tournament>?, APIError?> {
        try {
            val response = client.fetchTournaments()
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getTournamentRank(size: Int = 20, playerID: String?, tournamentID: String): Pair<TournamentRankResponse?, APIError?> {
        try {
            // With a playerID, the per-player ranking call is made. Without one, the general
            // ranking for the tournament is fetched. tournamentID and size are sent in both cases.
            val response = playerID?.let {
                client.fetchTournamentRankingForPlayer(size, it, tournamentID)
            } ?: client.fetchTournamentRanking(size, tournamentID)

            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun link(request: LinkRequest): Pair<Player?, APIError?> {
        try {
            val response = client.linkPlayer(request)
            if (response.isSuccessful) {
                val data = response.body()
                // Tokens from the linked Player replace the stored ones. With a null body the
                // stored tokens are kept, but config is still set to null.
                data?.let { player ->
                    cache.setAccessToken(player.accessToken)
                    cache.setRefreshToken(player.refreshToken)
                }
                AppViewModel.instance.config.value = data
                return Pair(data, null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    /**
     * This returns a Boolean rather than data. It is true only on success, false with an APIError
     * when the error body parses, and false with null in every other case.
     */
    suspend fun deleteAccount(): Pair<Boolean, APIError?> {
        try {
            val response = client.deletePlayer()
            if (response.isSuccessful) {
                // Local state is torn down only on success: the player first, then the tokens.
                AppViewModel.instance.config.value = null
                cache.clearTokens()
                return Pair(true, null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(false, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(false, null)
    }

    suspend fun match(request: MatchMakingRequest): Pair<MatchMakingResponse?, APIError?> {
        try {
            val response = client.startMatchmaking(request)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    // Blocking token refresh; stores the new tokens on success
    fun login(): Response<RefreshResponse>? {
        try {
            // Both the stored access token and the stored refresh token are required. If either is
            // missing, null comes back without any request being sent.
            val accessToken = cache.getAccessToken() ?: return null
            val refreshToken = cache.getRefreshToken() ?: return null
            // This is not a suspend function: execute() runs the request on the calling thread, so
            // it must not be called from Android's main thread. Any exception here, including
            // cache not yet being assigned, ends in the null return below.
            val response = client.refreshSession(RefreshRequest(refreshToken = refreshToken, accessToken = accessToken)).execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    cache.setAccessToken(body.accessToken)
                    cache.setRefreshToken(body.refreshToken)
                }
            }
            // The response is returned even when it is not successful, so the caller can inspect the
            // failure; tokens are only replaced on success with a body.
            return response
        } catch (e: Exception) {
            // Ignore
        }
        return null
    }

    suspend fun register(request: RegisterRequest): Pair<Player?, APIError?> {
        try {
            val response = client.register(request)
            if (response.isSuccessful) {
                val body = response.body()
                // The tokens from the body are stored first, and then getPlayer fetches the full
                // Player. Its result, together with its config update and refresh stamp, becomes
                // this method's result. A successful response with a null body skips this and ends
                // at (null, null).
                if (body != null) {
                    cache.setAccessToken(body.accessToken)
                    cache.setRefreshToken(body.refreshToken)
                    // A CancellationException rethrown by getPlayer is caught by this method's
                    // catch and becomes (null, null).
                    return getPlayer()
                }
            } else {
                val responseBody = response.errorBody()
                if (responseBody != null) {
                    val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                    return Pair(null, errorResponse)
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun registerTournament(tournamentID: String): Pair<Tournament?, APIError?> {
        try {
            // Only the tournament id is sent. The returned Tournament goes to the caller without
            // touching config.
            val response = client.registerTournament(tournamentID)
            if (response.isSuccessful) {
                return Pair(response.body(), null)
            }

            val responseBody = response.errorBody()
            if (responseBody != null) {
                val errorResponse: APIError? = gson.fromJson(responseBody.charStream(), APIError::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }
}
