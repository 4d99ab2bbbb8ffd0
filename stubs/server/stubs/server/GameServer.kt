// Stand-in for the game's server, which can't be had here: an in-process HTTP server on 127.0.0.1
// (a free port) that answers the app's REST calls from the players it keeps in memory.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velteno.common.network.model.APIError
import com.velteno.common.network.model.APIErrorValue
import com.velteno.common.network.model.Player
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

/**
 * Requests are routed by path, then by method. Each area of the API adds its routes with [route]
 * from its own file (PlayerRoutes: /auth/ and /player); match-making, private rooms, tournaments,
 * ranking and the socket come the same way. A handler returns the object sent back as JSON with
 * 200 (a MockResponse, e.g. a socket upgrade, goes out as it is), or throws [ApiFailure], sent
 * back as the app's APIError body with its status.
 * [clock] gives the time in milliseconds (no-ads expiries are computed from it).
 */
class GameServer(clock: () -> Long = System::currentTimeMillis) {
    internal val gson = Gson()
    internal val store = PlayerStore(clock)
    private val routes = HashMap<String, HashMap<String, (Call) -> Any>>()
    private val web = MockWebServer()

    /** The players held, in registration order, as stored (latest tokens, password as sent). */
    val players: List<Player> get() = store.players()

    /** The matchmaking rooms (MatchRoutes); tests set rooms.timer or drop a player's socket. */
    val rooms = MatchRooms()

    init {
        playerRoutes()
        matchRoutes()
        rankRoutes()
        tournamentRoutes(clock)
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(Call(request))
        }
    }

    fun route(method: String, path: String, handler: (Call) -> Any) {
        routes.getOrPut(path) { HashMap() }[method] = handler
    }

    /**
     * Returns the base URL, e.g. "http://127.0.0.1:40123/". The app's calls use absolute paths
     * ("/player"), so Retrofit keeps only scheme, host and port of it.
     */
    fun start(): String {
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${web.port}/"
    }

    fun shutdown() = web.shutdown()

    private fun answer(call: Call): MockResponse = try {
        val methods = routes[call.path] ?: throw ApiFailure(404, "no route ${call.path}")
        val handler = methods[call.method] ?: throw ApiFailure(405, "${call.method} not allowed on ${call.path}")
        handler(call).let { it as? MockResponse ?: json(200, it) }
    } catch (f: ApiFailure) {
        json(f.status, APIError(APIErrorValue(f.status, f.internalCode, f.message ?: "")))
    } catch (e: Exception) {
        json(500, APIError(APIErrorValue(500, 0, e.toString())))
    }

    private fun json(status: Int, body: Any) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    /** One request: its path without the query, query parameters, access token and JSON body. */
    class Call(val request: RecordedRequest) {
        val method: String = request.method ?: ""
        val path: String = request.requestUrl?.encodedPath ?: ""

        /** The Authorization header as the app sends it (the bare token); "Bearer " is also taken. */
        val token: String? = request.getHeader("Authorization")
            ?.replaceFirst(Regex("^Bearer\\s+", RegexOption.IGNORE_CASE), "")?.trim()?.ifEmpty { null }

        val body: JsonObject by lazy {
            val text = request.body.clone().readUtf8()
            if (text.isBlank()) JsonObject()
            else try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                throw ApiFailure(400, "body is not a JSON object")
            }
        }

        fun query(name: String): String? = request.requestUrl?.queryParameter(name)

        fun has(key: String) = body.has(key) && !body.get(key).isJsonNull

        /** The string under [key]; null when absent, 400 when of another type. */
        fun text(key: String): String? = value(key) { if (it.asJsonPrimitive.isString) it.asString else null }

        fun int(key: String): Int? = value(key) { if (it.asJsonPrimitive.isNumber) it.asInt else null }

        private fun <T> value(key: String, read: (JsonElement) -> T?): T? {
            if (!has(key)) return null
            val element = body.get(key)
            return (if (element.isJsonPrimitive) read(element) else null)
                ?: throw ApiFailure(400, "$key has the wrong type")
        }
    }
}

/** An error answer: [status] is the HTTP status, [internalCode] the app's internal_code. */
class ApiFailure(val status: Int, message: String, val internalCode: Int = 0) : Exception(message)
