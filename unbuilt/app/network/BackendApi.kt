/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Almost every call is a suspend
 * function returning Response, so callers read the status code and body themselves instead of
 * relying on an exception for an HTTP error. Player profile changes all go to PUT /player and
 * differ only in the request body type, each returning the updated Player. refreshSession is the
 * one plain function, returning a Call that can be executed synchronously or enqueued outside a
 * coroutine. Paths begin with a slash, so Retrofit resolves them from the host root rather than
 * below any path in the base URL.
 */
package app.network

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

interface BackendApi {
  /**
   * Same endpoint as getRanking, with the player_id parameter added.
   */
  @GET("/player/ranking")
  suspend fun getPlayerRanking(@Query("size") size: Int, @Query("player_id") playerID: String): Response<RankResponse>

  @GET("/player/ranking")
  suspend fun getRanking(@Query("size") size: Int): Response<RankResponse>

  @GET("/player")
  suspend fun getPlayer(): Response<Player>

  /**
   * The server tells these PUT requests apart only by the fields in each body.
   */
  @PUT("/player")
  suspend fun updateUsernameColor(@Body request: UpdateUsernameColorRequest): Response<Player>

  @PUT("/player")
  suspend fun updatePicture(@Body request: UpdatePictureRequest): Response<Player>

  @PUT("/player")
  suspend fun updateUsername(@Body request: UpdateUsernameRequest): Response<Player>

  @PUT("/player")
  suspend fun updateCountryCode(@Body request: UpdateCountryCodeRequest): Response<Player>

  @PUT("/player")
  suspend fun buyItem(@Body request: BuyItemRequest): Response<Player>

  /**
   * Takes no parameters, so the target player is decided by the request headers alone.
   */
  @DELETE("/player")
  suspend fun deletePlayer(): Response<Player>

  @POST("/player/link")
  suspend fun linkPlayer(@Body request: LinkRequest): Response<Player>

  /**
   * The mm=1 query is fixed in the relative URL and is sent on every call.
   */
  @GET("/game/private?mm=1")
  suspend fun getPrivateGames(): Response<List<Game>>

  @POST("/game/match-making")
  suspend fun startMatchMaking(@Body request: MatchMakingRequest): Response<MatchMakingResponse>

  @GET("/tournament")
  suspend fun getTournaments(): Response<List<Tournament>>

  /**
   * The tournament id travels as a query parameter, and the POST has no body.
   */
  @POST("/tournament/register")
  suspend fun registerForTournament(@Query("tournament_id") tournamentID: String): Response<Tournament>

  @GET("/tournament/ranking")
  suspend fun getTournamentRanking(
    @Query("size") size: Int,
    @Query("player_id") playerID: String,
    @Query("tournament_id") tournamentID: String
  ): Response<TournamentRankResponse>

  @GET("/tournament/ranking")
  suspend fun getTournamentTopRanking(
    @Query("size") size: Int,
    @Query("tournament_id") tournamentID: String?
  ): Response<TournamentRankResponse>

  @POST("/auth/register")
  suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

  /**
   * Returns a Call instead of suspending, so a caller must execute or enqueue it explicitly.
   */
  @POST("/auth/refresh-session")
  fun refreshSession(@Body request: RefreshRequest): Call<RefreshResponse>
}
