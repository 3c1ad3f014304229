package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpServer
import java.util.concurrent.ConcurrentHashMap

/** /card-info/{app}: PUT stores the app's card info as sent (the issuer side), GET gives it back. */
object CardInfoEndpoints {
    fun register(server: HttpServer) {
        val cardInfo = ConcurrentHashMap<String, String>()
        server.createContext("/card-info/") { exchange ->
            val app = exchange.requestURI.path.removePrefix("/card-info/")
            when (exchange.requestMethod) {
                "PUT" -> {
                    cardInfo[app] = exchange.readBody()
                    exchange.reply(204)
                }
                "GET" -> cardInfo[app]?.let { exchange.reply(200, it) }
                    ?: exchange.replyError(404, "not_found", "No card info for $app")
                else -> exchange.reply(405)
            }
        }
    }
}
