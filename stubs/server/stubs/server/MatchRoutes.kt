// Stand-in for the game's server, which can't be had here: matchmaking (POST /game/match-making)
// and the game socket (GET /game/socket, a WebSocket upgrade). It seats players in rooms, sends
// find / start / resume / disconnect, relays each action to the room's other players and keeps it
// in the room's history; when a room's timer runs out (or on the host's "fill") free seats become
// AI seats, which the host's app drives. It plays no cards itself. Private rooms (match-making with
// private=true; listed by GET /game/private?mm=1) seat a joiner as waiting ("is_waiting") until the
// room's master answers with a "join" action; they fill only on the master's "fill". A client's
// close is answered with a close; a player who leaves a room not yet started loses the seat, and
// a room left empty is dropped with its timer.
package stubs.server

import com.velteno.common.network.model.MatchMakingResponse
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

/** The rooms of one server; [timer] is the wait in seconds sent in "find" before free seats fill. */
class MatchRooms(var timer: Int = 2) {
    inner class Room(val id: String, val title: String? = null, val owner: String? = null) {
        val seats = ArrayList<Map<String, Any>>()
        val sockets = HashMap<String, WebSocket>()
        val history = ArrayList<Map<String, Any>>()
        var seed = 0L
        var started = false
        var countdown: TimerTask? = null
        val master get() = seats.firstOrNull()?.get("id") as? String ?: owner ?: ""
        val private get() = owner != null
    }

    val rooms = ArrayList<Room>()
    private val clock = Timer("rooms", true)
    private var opened = 0

    @Synchronized fun open(): Room = rooms.lastOrNull { !it.private && !it.started && it.seats.size < 4 }
        ?: Room("room${++opened}").also { rooms.add(it) }

    @Synchronized fun openPrivate(title: String?, owner: String): Room =
        Room("room${++opened}", title ?: "", owner).also { rooms.add(it) }

    @Synchronized fun room(id: String?) = rooms.firstOrNull { it.id == id }

    @Synchronized internal fun send(room: Room, event: Map<String, Any>, except: String? = null, gson: com.google.gson.Gson) =
        room.sockets.filterKeys { it != except }.values.forEach { it.send(gson.toJson(event)) }

    @Synchronized internal fun fill(room: Room, gson: com.google.gson.Gson) {
        if (room.started) return
        room.seats.removeAll { it["is_waiting"] == true }
        while (room.seats.size < 4) room.seats.add(mapOf("id" to "ai${room.seats.size}", "username" to "AI ${room.seats.size}", "ia" to true, "score" to 0))
        room.started = true
        room.seed = (1L..1_000_000L).random()
        send(room, start(room, "start"), gson = gson)
    }

    internal fun start(room: Room, event: String) =
        mapOf("event" to event, "players" to room.seats, "seed" to room.seed, "master" to room.master, "id" to room.id)

    internal fun later(seconds: Int, block: () -> Unit) = clock.schedule(seconds * 1000L) { block() }
}

internal fun GameServer.matchRoutes() {
    route("POST", "/game/match-making") { call ->
        val session = store.session(call.token)
        val room = if (call.body.has("private") && call.body.get("private").asBoolean)
            rooms.openPrivate(call.text("title"), store.view(session).id) else rooms.open()
        MatchMakingResponse(socketUrl(call, room))
    }

    route("GET", "/game/private") { call ->
        store.session(call.token)
        synchronized(rooms) {
            rooms.rooms.filter { it.private && !it.started }.map {
                mapOf("id" to it.id, "title" to it.title, "master" to it.master, "host" to socketUrl(call, it),
                    "slots" to 4, "is_private" to true, "players" to it.seats.filter { s -> s["is_waiting"] != true })
            }
        }
    }

    route("GET", "/game/socket") { call ->
        val player = store.view(store.session(call.token))
        val room = rooms.room(call.query("room")) ?: throw ApiFailure(404, "no room")
        val resumeIndex = call.request.getHeader("Index")
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(rooms) {
                room.sockets[player.id] = webSocket
                val seat = mapOf("id" to player.id, "username" to player.username, "country_code" to player.countryCode,
                    "score" to player.score, "picture" to player.picture, "user_color" to player.usernameColor, "ia" to false)
                if (room.started) {
                    // A player of a started room comes back: the room's events so far, then the
                    // others learn the seat is played again.
                    if (room.seats.any { it["id"] == player.id }) {
                        webSocket.send(gson.toJson(rooms.start(room, "resume") + ("history" to room.history)))
                        rooms.send(room, mapOf("event" to "connect", "player" to player.id), player.id, gson)
                    } else webSocket.close(4000, "room started")
                    return@synchronized
                }
                if (resumeIndex != null) { webSocket.close(4000, "nothing to resume"); return@synchronized }
                if (room.seats.none { it["id"] == player.id })
                    room.seats.add(if (room.private && player.id != room.master) seat + ("is_waiting" to true) else seat)
                find(room)
                if (room.private) return@synchronized
                if (room.seats.size == 4) rooms.fill(room, gson)
                else if (room.seats.size == 1) room.countdown = rooms.later(rooms.timer) { rooms.fill(room, gson) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(rooms) {
                @Suppress("UNCHECKED_CAST")
                // Whole numbers stay whole when relayed (the app reads "card", "color"... as Int).
                val message = relayGson.fromJson(text, Map::class.java) as Map<String, Any>
                when (val action = message["action"] as? String) {
                    "fill" -> if (player.id == room.master) rooms.fill(room, gson)
                    "join" -> if (player.id == room.master) {
                        // The master's answer to a waiting joiner: seated, or sent away.
                        val joiner = message["player_id"] as? String
                        val index = room.seats.indexOfFirst { it["id"] == joiner && it["is_waiting"] == true }
                        if (index < 0) return@synchronized
                        val allowed = message["is_allowed"] == true
                        if (allowed) room.seats[index] = room.seats[index] - "is_waiting" else room.seats.removeAt(index)
                        room.sockets[joiner]?.send(gson.toJson(mapOf("event" to "join", "is_allowed" to allowed)))
                        if (!allowed) room.sockets.remove(joiner)
                        find(room)
                    }
                    "end", "next" -> {}
                    null -> {}
                    else -> {
                        // The seat is the sender's, or the AI seat the host plays for ("ia").
                        val sender = message["ia"] as? String ?: player.id
                        val seat = room.seats.indexOfFirst { it["id"] == sender }
                        val index = (message["index"] as? Number)?.toInt() ?: room.history.size
                        val event = message - "action" - "game" - "ia" + mapOf("event" to action, "player" to sender, "index" to index)
                        if (action != "react") {
                            val entry = hashMapOf<String, Any>("e" to action, "p" to seat, "i" to index)
                            (message["card"] as? Number)?.let { entry["c"] = it.toInt() }
                            (message["color"] as? Number)?.let { entry["k"] = it.toInt() }
                            (message["bid"] as? Number)?.let { entry["b"] = it.toInt() }
                            (message["pos"] as? Number)?.let { entry["po"] = it.toInt() }
                            room.history.add(entry)
                        }
                        rooms.send(room, event, player.id, gson)
                    }
                }
            }

            /** The seats to the room's seated players; a waiting joiner hears only the master's answer. */
            private fun find(room: MatchRooms.Room) {
                val waiting = room.seats.filter { it["is_waiting"] == true }.map { it["id"] }
                val event = gson.toJson(mapOf("event" to "find", "players" to room.seats, "timer" to rooms.timer))
                room.sockets.filterKeys { it !in waiting }.values.forEach { it.send(event) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
                left(webSocket)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = left(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = left(webSocket)

            private fun left(webSocket: WebSocket) = synchronized(rooms) {
                if (room.sockets[player.id] !== webSocket) return@synchronized
                room.sockets.remove(player.id)
                if (!room.started) {
                    room.seats.removeAll { it["id"] == player.id }
                    if (room.seats.isEmpty()) { room.countdown?.cancel(); rooms.rooms.remove(room) } else find(room)
                } else {
                    val master = room.seats.firstOrNull { it["ia"] == false && room.sockets.containsKey(it["id"]) }?.get("id") ?: room.master
                    rooms.send(room, mapOf("event" to "disconnect", "player" to player.id, "master" to master), gson = gson)
                }
            }
        })
    }
}

private val relayGson = com.google.gson.GsonBuilder().setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE).create()

private fun socketUrl(call: GameServer.Call, room: MatchRooms.Room) =
    "ws://127.0.0.1:${call.request.requestUrl!!.port}/game/socket?room=${room.id}"
