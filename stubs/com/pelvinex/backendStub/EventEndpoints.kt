package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpServer
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** Analytics event batches, accepted under a session token that SessionEndpoints issued. */
object EventEndpoints {
    /** The batches accepted so far. */
    val batches: MutableList<JSONObject> = CopyOnWriteArrayList()

    fun register(server: HttpServer) {
        server.createContext("/analytics/events") { exchange ->
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
            val batch = exchange.readJson()
            when {
                token !in SessionEndpoints.tokens -> exchange.replyError(401, "UNKNOWN_SESSION", "unknown session token")
                batch == null -> exchange.replyError(400, "NOT_JSON", "the batch is not a JSON object")
                else -> {
                    batches.add(batch)
                    exchange.reply(200)
                }
            }
        }
    }
}
