package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/** Analytics sessions, opened by session token or by client credentials; each opening issues a new session token. */
object SessionEndpoints {
    /** The session tokens issued so far. */
    val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun register(server: HttpServer) {
        server.createContext("/analytics/session/token") { it.open("sessionToken") }
        server.createContext("/analytics/session/credentials") {
            it.open("clientId", "clientSecret", "deviceId", "deviceSignature")
        }
    }

    private fun HttpExchange.open(vararg fields: String) {
        val body = readJson()
        if (body == null || fields.any { body.optString(it).isEmpty() }) {
            replyError(400, "MISSING_VALUE", "required: ${fields.joinToString()}")
            return
        }
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        reply(200, JSONObject().put("sessionToken", token).put("timestamp", System.currentTimeMillis()).toString())
    }
}
