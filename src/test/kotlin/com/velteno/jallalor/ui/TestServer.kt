package com.velteno.jallalor.ui

import stubs.server.GameServer

/** One server stand-in for the test JVM; the app's base URL points at it (jallalor.server). */
object TestServer {
    val server: GameServer by lazy {
        GameServer().also { System.setProperty("jallalor.server", it.start()) }
    }
}
