package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpServer
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * The card's tokens: POST /tokens adds one ({"tokenId", "status"}, as the issuer side would),
 * GET /tokens lists them, PUT /tokens/{tokenId}/status sets a token's status ({"status"}).
 */
object TokenEndpoints {
    fun register(server: HttpServer) {
        val tokens = ConcurrentHashMap<String, JSONObject>()
        server.createContext("/tokens") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/tokens").trim('/')
            val statusPath = Regex("([^/]+)/status").matchEntire(path)
            when {
                path.isEmpty() && exchange.requestMethod == "GET" ->
                    exchange.reply(200, JSONObject().put("tokens", JSONArray(tokens.values)).toString())
                path.isEmpty() && exchange.requestMethod == "POST" -> {
                    val token = exchange.readJson()
                    if (token == null || !token.has("tokenId") || !token.has("status")) {
                        exchange.replyError(400, "INVALID_REQUEST", "tokenId and status are required")
                    } else {
                        tokens[token.getString("tokenId")] = token
                        exchange.reply(201, token.toString())
                    }
                }
                statusPath != null && exchange.requestMethod == "PUT" -> {
                    val token = tokens[statusPath.groupValues[1]]
                    val status = exchange.readJson()?.optString("status").orEmpty()
                    when {
                        token == null -> exchange.replyError(404, "TOKEN_NOT_FOUND", "No such token")
                        status.isEmpty() -> exchange.replyError(400, "INVALID_REQUEST", "status is required")
                        else -> exchange.reply(200, token.put("status", status).toString())
                    }
                }
                else -> exchange.replyError(404, "NOT_FOUND", "No such endpoint")
            }
        }
    }
}
