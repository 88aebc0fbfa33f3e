/*
 * Stand-in for the catering company's REST backend, which cannot be reached here. It runs on
 * localhost (OkHttp's MockWebServer) with an in-memory store seeded from backend-seed.json, and
 * answers the calls the app's Retrofit services make by working on that store. Tests and the
 * start command start it and point AppPreferences.dynamicEndpointUrl at baseUrl.
 */
package pl.garrofen.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend {
    val gson = Gson()
    private val server = MockWebServer()
    /** The seeded data, changed by the calls. */
    val store: JsonObject = javaClass.getResourceAsStream("/backend-seed.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }
    /** Every request received, newest last. */
    val requests = mutableListOf<RecordedRequest>()
    private val accessTokens = mutableMapOf<String, JsonObject>()
    private val refreshTokens = mutableMapOf<String, JsonObject>()
    private val routes = mutableListOf<Route>()

    /** What AppPreferences.dynamicEndpointUrl holds for this server. */
    val baseUrl: String get() = server.url("/api").toString()

    class Call(val request: RecordedRequest, val match: MatchResult, val user: JsonObject?) {
        val body: String = request.body.readUtf8()
        fun query(name: String): String? = request.requestUrl?.queryParameter(name)
        fun form(): Map<String, String> = body.split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
        fun user(): JsonObject = user!!
    }

    private class Route(val method: String, val path: Regex, val auth: Boolean, val handle: (Call) -> MockResponse)

    init {
        route("POST", "v1/mobilny-catering/oauth/token", auth = false, handle = ::token)
        registerRoutes()
    }

    /** An area's seed data: stubs/backend/<name>.json. */
    fun seed(name: String): JsonElement = javaClass.getResourceAsStream("/$name.json")!!
        .reader().use { JsonParser.parseReader(it) }

    /** Adds an endpoint; [path] is a regex over the path after the base URL, without the query. */
    fun route(method: String, path: String, auth: Boolean = true, handle: (Call) -> MockResponse) {
        routes += Route(method, Regex(path), auth, handle)
    }

    fun start(): Backend = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(this@Backend) {
                    requests += request
                    return handle(request)
                }
            }
        }
        server.start()
    }

    fun shutdown() = server.shutdown()

    /** Makes every access token handed out so far invalid, as when they expire. */
    fun expireAccessTokens() = synchronized(this) { accessTokens.clear() }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/api/")
        val route = routes.firstNotNullOfOrNull { r ->
            r.path.matchEntire(path)?.takeIf { r.method == request.method }?.let { r to it }
        } ?: return error(404, "No such endpoint: ${request.method} $path")
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        if (route.first.auth && user == null) return MockResponse().setResponseCode(401)
        return route.first.handle(Call(request, route.second, user))
    }

    private fun token(call: Call): MockResponse {
        val form = call.form()
        val user = when (form["grant_type"]) {
            "password" -> users().firstOrNull {
                it["login"].asString == form["username"] && it["password"].asString == form["password"]
            } ?: return error(400, "Wrong login or password")
            "refresh_token" -> refreshTokens.remove(form["refresh_token"]) ?: return MockResponse().setResponseCode(401)
            else -> return error(400, "Unsupported grant type")
        }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return json(mapOf("access_token" to access, "refresh_token" to refresh, "expires_in" to 3_600_000L))
    }

    fun users(): List<JsonObject> = store.getAsJsonArray("users").map { it.asJsonObject }

    fun json(body: Any, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(if (body is JsonElement) body.toString() else gson.toJson(body))

    fun error(code: Int, message: String): MockResponse =
        json(mapOf("message" to message, "developerMessage" to message), code)

    /** One page of [items] as the paged endpoints answer it. */
    fun page(items: JsonArray, page: Int, perPage: Int): JsonObject = JsonObject().apply {
        val content = JsonArray()
        items.drop(page * perPage).take(perPage).forEach(content::add)
        add("content", content)
        addProperty("page", page)
        addProperty("totalPages", (items.size() + perPage - 1) / perPage)
        addProperty("last", (page + 1) * perPage >= items.size())
    }
}
