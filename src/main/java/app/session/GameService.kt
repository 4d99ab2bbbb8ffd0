/*
 * Declares the Retrofit endpoints of the game backend: session refresh, player profile,
 * tournaments, rankings, matchmaking, private games, account deletion and linking. All calls
 * except refreshSession are suspend functions returning a Response, so callers must check the
 * status and body themselves. refreshSession returns a Call, which the caller must execute or
 * enqueue. Several paths are declared more than once, with the overloads differing only in query
 * parameters or request body type.
 */
package app.session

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
import com.velteno.common.network.model.RegisterResponse
import com.velteno.common.network.model.Tournament
import com.velteno.common.network.model.TournamentRankResponse
import com.velteno.common.network.model.UpdateCountryCodeRequest
import com.velteno.common.network.model.UpdatePictureRequest
import com.velteno.common.network.model.UpdateUsernameColorRequest
import com.velteno.common.network.model.UpdateUsernameRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface GameService {
    // refresh session token
    @POST("/auth/refresh-session")
    fun refreshSession(@Body request: RefreshRequest): Call<RefreshResponse>

    @GET("/tournament")
    suspend fun fetchTournaments(): Response<List<Tournament>>

    @GET("/player")
    suspend fun fetchPlayer(): Response<Player>

    /**
     * The tournament id is sent as a query parameter with no body, and the registered Tournament
     * comes back.
     */
    @POST("/tournament/register")
    suspend fun registerTournament(@Query("tournament_id") tournamentID: String): Response<Tournament>

    @GET("/player/ranking") // ?size=10 & player_id=1234,1234
    suspend fun fetchPlayerRanking(@Query("size") size: Int, @Query("player_id") playerID: String?): Response<RankResponse>

    @GET("/player/ranking") // ?size=10
    suspend fun fetchPlayerRanking(@Query("size") size: Int): Response<RankResponse>

    /**
     * As with player ranking, a null playerID drops player_id and leaves only size and
     * tournament_id.
     */
    @GET("/tournament/ranking") // ?size=10 & player_id=1234,1234 & tournament_id=1234,1234
    suspend fun fetchTournamentRankingForPlayer(@Query("size") size: Int, @Query("player_id") playerID: String?, @Query("tournament_id") tournamentID: String): Response<TournamentRankResponse>

    @GET("/tournament/ranking") // ?size=10 & tournament_id=1234,1234
    suspend fun fetchTournamentRanking(@Query("size") size: Int, @Query("tournament_id") tournamentID: String): Response<TournamentRankResponse>

    /**
     * The PUT /player overloads are chosen by the static type of the request body, so each update
     * model has its own entry.
     */
    @PUT("/player")
    suspend fun updatePlayer(@Body request: UpdateCountryCodeRequest): Response<Player>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: UpdateUsernameRequest): Response<Player>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: UpdateUsernameColorRequest): Response<Player>

    @PUT("/player")
    suspend fun updatePlayer(@Body request: UpdatePictureRequest): Response<Player>

    @POST("/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    /**
     * The mm=1 query is fixed in the path, so every private game fetch sends it.
     */
    @GET("/game/private?mm=1")
    suspend fun fetchPrivateGames(): Response<List<Game>>

    @POST("/game/match-making")
    suspend fun startMatchmaking(@Body request: MatchMakingRequest): Response<MatchMakingResponse>

    @DELETE("/player")
    suspend fun deletePlayer(): Response<Player>

    // CROSS-PLATFORM
    @POST("/player/link")
    suspend fun linkPlayer(@Body request: LinkRequest): Response<Player>

    /**
     * The ads update shares PUT /player with the profile updates above and returns the same
     * Player.
     */
    @PUT("/player")
    suspend fun updatePlayer(@Body request: BuyItemRequest): Response<Player>
}
