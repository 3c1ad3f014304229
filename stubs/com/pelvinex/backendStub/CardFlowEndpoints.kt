package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The card flow: POST /card-flow {token, timestamp} opens a flow; on /card-flow/{id}: PUT card stores
 * the card details (the flow is then complete), GET status, POST complete ends the flow.
 */
object CardFlowEndpoints {
    private class Flow(val token: String, val timestamp: String) {
        var card: JSONObject? = null
    }

    private val flows = ConcurrentHashMap<String, Flow>()
    private val FLOW_ACTIONS = setOf("PUT card", "GET status", "POST complete")

    fun register(server: HttpServer) {
        server.createContext("/card-flow") { exchange ->
            val parts = exchange.requestURI.path.trim('/').split('/')
            val action = "${exchange.requestMethod} ${parts.getOrNull(2)}"
            when {
                parts.size == 1 && exchange.requestMethod == "POST" -> open(exchange)
                parts.size == 3 && action in FLOW_ACTIONS -> onFlow(exchange, parts[1], action)
                else -> exchange.replyError(404, "NOT_FOUND", "No such endpoint")
            }
        }
    }

    private fun open(exchange: HttpExchange) {
        val body = exchange.readJson()
        val token = body?.optString("token").orEmpty()
        if (token.isBlank()) return exchange.replyError(400, "INVALID_TOKEN", "Token is missing")
        val id = UUID.randomUUID().toString()
        flows[id] = Flow(token, body?.optString("timestamp").orEmpty())
        exchange.reply(201, JSONObject().put("flowId", id).toString())
    }

    private fun onFlow(exchange: HttpExchange, id: String, action: String) {
        val flow = flows[id] ?: return exchange.replyError(404, "FLOW_NOT_FOUND", "No such card flow")
        when (action) {
            "PUT card" -> {
                flow.card = exchange.readJson()
                exchange.reply(200)
            }
            "GET status" -> exchange.reply(200, JSONObject().put("complete", flow.card != null).toString())
            else -> { // POST complete: the flow ends
                flows.remove(id)
                exchange.reply(200)
            }
        }
    }
}
