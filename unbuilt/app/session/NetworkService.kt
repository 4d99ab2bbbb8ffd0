package app.session

import android.content.ContentResolver
import android.content.Context
import app.model.AdsData
import app.model.AdsMeta
import app.model.AdsRequest
import app.model.CountryCodeRequest
import app.model.LinkRequest
import app.model.MatchmakingRequest
import app.model.MatchmakingResponse
import app.model.PictureRequest
import app.model.PlayerRankingResponse
import app.model.PrivateGame
import app.model.RefreshRequest
import app.model.RegisterRequest
import app.model.SessionResponse
import app.model.Tournament
import app.model.TournamentRankingResponse
import app.model.UsernameColorRequest
import app.model.UsernameRequest
import app.nav.AppViewModel
import app.storage.TokenCache
import dg.z_2
import s8.e_2
import s8.f_2
import tg.b0_2
import tg.c0_2
import ug.a_2

class NetworkService private constructor() {

    /**
     * The holder defers construction until instance is first read.
     */
    private object Holder {
        val instance = NetworkService()
    }

    companion object {
        val instance: NetworkService by lazy { Holder.instance }
    }

    /**
     * Must be assigned before use; an unset cache throws inside the try blocks, so link, login and
     * register then silently report failure.
     */
    lateinit var context: Context
    lateinit var contentResolver: ContentResolver
    lateinit var cache: TokenCache

    private val gson: e_2 by lazy {
        f_2().c().b()
    }

    private val httpClient: z_2 by lazy {
        // One SessionInterceptor instance is passed to both a and b, so both receive the same
        // object.
        val sessionInterceptor = SessionInterceptor()
        z_2.a_2()
            .a(sessionInterceptor)
            .b(sessionInterceptor)
            .c()
    }

    private val retrofit: c0_2 by lazy {
        c0_2.b_2()
            .c("https://api.cardgame.example")
            .f(httpClient)
            .a(a_2.f(gson))
            .d()
    }

    /**
     * First access builds retrofit, httpClient and gson in turn, each only once.
     */
    private val client: GameService by lazy {
        retrofit.b(GameService::class.java)
    }

    private var lastRefreshTime: Long? = null

    /**
     * Always false.
     */
    val isOffline: Boolean get() = false

    fun isStale(): Boolean {
        // Never fetched in this process means stale.
        val last = lastRefreshTime ?: return true
        // Stale only after strictly more than 60,000 ms: with a refresh at 1,000,000 ms, 1,060,000
        // is still fresh and 1,060,001 is stale.
        return (System.currentTimeMillis() - last) > 60_000
    }

    /**
     * Every call here returns (data, null) when e() is true, (null, parsed error) when d() is
     * non-null, and (null, null) when d() is null or anything throws, including the error-body
     * parse.
     */
    suspend fun updateCountryCode(request: CountryCodeRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.updateCountryCode(request)
            if (response.e()) {
                // config is written only on e(), and may be set to null if the body is null.
                AppViewModel.instance.config.value = response.a()
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? =
                    gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updatePicture(request: PictureRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.updatePicture(request)
            if (response.e()) {
                AppViewModel.instance.config.value = response.a()
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? =
                    gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updateUsername(request: UsernameRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.updateUsername(request)
            if (response.e()) {
                // A null body or null username becomes "", which differs from any non-empty
                // requested name and so also shows the message.
                val responseTitle = response.a()?.username ?: ""
                // The server replaced the requested name
                if (responseTitle != request.username) {
                    AppViewModel.instance.displaySnackMessage(
                        AppViewModel.instance.getAppContext().getString(com.velteno.jallalor.R.string.INAPPROPRIATE_NAME)
                    )
                }
                AppViewModel.instance.config.value = response.a()
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? =
                    gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun updateUsernameColor(request: UsernameColorRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.updateUsernameColor(request)
            if (response.e()) {
                AppViewModel.instance.config.value = response.a()
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? =
                    gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun buyItem(request: AdsRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.buyItem(request)
            if (response.e()) {
                // Unlike the profile updates, a successful purchase leaves config unchanged.
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getPlayer(): Pair<AdsData?, AdsMeta?> {
        // The timestamp is taken before the request, so a failed or throwing fetch still counts as
        // a refresh and keeps isStale() false for the next minute.
        lastRefreshTime = System.currentTimeMillis()
        try {
            val response = client.fetchPlayer()
            if (response.e()) {
                val data = response.a()
                val tournaments = data?.tournamentResults
                // Navigation is requested before config is replaced, and applyNoAdsEntitlements
                // runs only after config holds the new data.
                if (!tournaments.isNullOrEmpty()) {
                    AppViewModel.instance.navigate(AppViewModel.Scene.TournamentResult)
                }
                AppViewModel.instance.config.value = data
                AppViewModel.instance.applyNoAdsEntitlements()
                return Pair(data, null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getPrivateGames(): Pair<List<PrivateGame>?, AdsMeta?> {
        try {
            val response = client.fetchPrivateGames()
            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getRank(size: Int = 20, playerID: String?): Pair<PlayerRankingResponse?, AdsMeta?> {
        try {
            // A null playerID selects the general ranking; otherwise the player-specific ranking
            // is fetched with the same size.
            val response = playerID?.let {
                client.fetchPlayerRanking(size, it)
            } ?: client.fetchRanking(size)
            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getTournament(): Pair<List<Tournament>?, AdsMeta?> {
        try {
            val response = client.fetchTournaments()
            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun getTournamentRank(size: Int = 20, playerID: String?, tournamentID: String?): Pair<TournamentRankingResponse?, AdsMeta?> {
        try {
            // tournamentID is passed through as given, including null.
            val response = playerID?.let {
                client.fetchTournamentRankingForPlayer(size, it, tournamentID)
            } ?: client.fetchTournamentRanking(size, tournamentID)

            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun link(request: LinkRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.linkPlayer(request)
            if (response.e()) {
                val data = response.a()
                // Tokens are saved before config changes; a null body skips saving but still sets
                // config to null.
                data?.let { player ->
                    cache.saveAccessToken(player.accessToken)
                    cache.saveRefreshToken(player.refreshToken)
                }
                AppViewModel.instance.config.value = data
                return Pair(data, null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun match(request: MatchmakingRequest): Pair<MatchmakingResponse?, AdsMeta?> {
        try {
            val response = client.startMatchmaking(request)
            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    // Blocking token refresh; stores the new tokens on success
    fun login(): b0_2<SessionResponse>? {
        try {
            // Both tokens are required; if either is missing no request is made and null is
            // returned.
            val accessToken = cache.getAccessToken() ?: return null
            val refreshToken = cache.getRefreshToken() ?: return null
            val response = client.refreshSession(RefreshRequest(token = refreshToken, accessToken = accessToken)).d()
            if (response.e()) {
                val body = response.a()
                if (body != null) {
                    cache.saveAccessToken(body.accessToken)
                    cache.saveRefreshToken(body.refreshToken)
                }
            }
            // The response is returned even when e() is false, so the caller can inspect the
            // failure; tokens are only replaced on e() with a body.
            return response
        } catch (e: Exception) {
            // Ignore
        }
        return null
    }

    suspend fun register(request: RegisterRequest): Pair<AdsData?, AdsMeta?> {
        try {
            val response = client.register(request)
            // A successful response with a null body falls through to Pair(null, null) without
            // saving tokens.
            if (response.e()) {
                val body = response.a()
                if (body != null) {
                    cache.saveAccessToken(body.accessToken)
                    cache.saveRefreshToken(body.refreshToken)
                    // The caller receives the getPlayer() result, not the registration body, so
                    // lastRefreshTime and config are updated here too.
                    return getPlayer()
                }
            } else {
                val responseBody = response.d()
                if (responseBody != null) {
                    val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                    return Pair(null, errorResponse)
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }

    suspend fun registerTournament(tournamentID: String?): Pair<Tournament?, AdsMeta?> {
        try {
            val response = client.registerTournament(tournamentID)
            if (response.e()) {
                return Pair(response.a(), null)
            }

            val responseBody = response.d()
            if (responseBody != null) {
                val errorResponse: AdsMeta? = gson.h(responseBody.a(), AdsMeta::class.java)
                return Pair(null, errorResponse)
            }
        } catch (e: Exception) {
            // Ignore
        }
        return Pair(null, null)
    }
}
