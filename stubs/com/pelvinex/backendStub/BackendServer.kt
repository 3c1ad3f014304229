// Stand-in for the SDK's backend, which can't be had here: one small HTTP server on 127.0.0.1 that
// serves the endpoints the SDK's HTTP parts call, keeps what it is sent in memory and answers from it.
// Run: BackendServer.main(arrayOf(port)), or BackendServer.start(port) in-process.
package com.pelvinex.backendStub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

object BackendServer {
    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        SessionEndpoints.register(server)
        EventEndpoints.register(server)
        CardFlowEndpoints.register(server)
        CardInfoEndpoints.register(server)
        TokenEndpoints.register(server)
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8080)
        println("backend stand-in on http://127.0.0.1:${server.address.port}")
    }
}

fun HttpExchange.readBody(): String = requestBody.readBytes().toString(Charsets.UTF_8)

/** The body as a JSON object, or null when it is not one. */
fun HttpExchange.readJson(): JSONObject? = try {
    JSONObject(readBody())
} catch (e: Exception) {
    null
}

fun HttpExchange.reply(status: Int, body: String = "") {
    val bytes = body.toByteArray(Charsets.UTF_8)
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) responseBody.write(bytes)
    close()
}

/** An error answer: {"code": code, "message": message}. */
fun HttpExchange.replyError(status: Int, code: String, message: String) =
    reply(status, JSONObject().put("code", code).put("message", message).toString())
