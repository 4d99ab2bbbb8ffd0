package app.session

import app.session.model.AdsData
import app.session.model.AdsRequest
import app.session.model.AvatarRequest
import app.session.model.CountryRequest
import app.session.model.LinkRequest
import app.session.model.MatchmakingRequest
import app.session.model.MatchmakingResponse
import app.session.model.NameRequest
import app.session.model.PlayerRankingResponse
import app.session.model.GarreVo
import app.session.model.RefreshRequest
import app.session.model.RegisterRequest
import app.session.model.RegisterResponse
import app.session.model.SessionResponse
import app.session.model.Tournament
import app.session.model.TournamentRankingResponse
import app.session.model.UsernameColorRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * refreshSession returns a Call, not a suspend function, so it can be run synchronously from
 * OkHttp's Authenticator. The other endpoints are suspend functions returning Response, so HTTP
 * errors arrive as a status code rather than as thrown exceptions.
 */
interface GameService {
    // refresh session token
    @POST("/auth/refresh-session")
    fun refreshSession(@Body request: RefreshRequest): Call<SessionResponse>

    @GET("/tournament")
    suspend fun fetchTournaments(): Response<List<Tournament>>

    @GET("/player")
    suspend fun fetchPlayer(): Response<AdsData>

    @POST("/tournament/register")
    suspend fun registerTournament(@Query("tournament_id") tournamentID: String): Response<Tournament>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null playerID sends the same
     * request as the overload below. Several ids go in one comma-joined string.
     */
    @GET("/player/ranking") // ?size=10 & player_id=1234,1234
    suspend fun fetchPlayerRanking(@Query("size") size: Int, @Query("player_id") playerID: String?): Response<PlayerRankingResponse>

    @GET("/player/ranking") // ?size=10
    suspend fun fetchPlayerRanking(@Query("size") size: Int): Response<PlayerRankingResponse>

    /**
     * tournamentID is required here, while playerID may be null, in which case it is dropped from
     * the query.
     */
    @GET("/tournament/ranking") // ?size=10 & player_id=1234,1234 & tournament_id=1234,1234
    suspend fun fetchTournamentRankingForPlayer(@Query("size") size: Int, @Query("player_id") playerID: String?, @Query("tournament_id") tournamentID: String): Response<TournamentRankingResponse>

    @GET("/tournament/ranking") // ?size=10 & tournament_id=1234,1234
    suspend fun fetchTournamentRanking(@Query("size") size: Int, @Query("tournament_id") tournamentID: String): Response<TournamentRankingResponse>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: CountryRequest): Response<AdsData>

    /**
     * All updatePlayer overloads hit PUT /player. Only the body type decides which fields are
     * serialized, so each request class must carry just the fields it changes.
     */
    @PUT("/player")
    suspend fun updatePlayer(@Body request: NameRequest): Response<AdsData>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: UsernameColorRequest): Response<AdsData>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: AvatarRequest): Response<AdsData>

    @POST("/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    /**
     * mm=1 is fixed in the relative URL and sent on every call.
     */
    @GET("/game/private?mm=1")
    suspend fun fetchPrivateGames(): Response<List<GarreVo>>

    @POST("/game/match-making")
    suspend fun startMatchmaking(@Body request: MatchmakingRequest): Response<MatchmakingResponse>

    // CROSS-PLATFORM
    @POST("/player/link")
    suspend fun linkPlayer(@Body request: LinkRequest): Response<AdsData>

    /**
     * The ads update shares PUT /player with the profile updates above and returns the same
     * AdsData.
     */
    @PUT("/player")
    suspend fun updatePlayer(@Body request: AdsRequest): Response<AdsData>
}
