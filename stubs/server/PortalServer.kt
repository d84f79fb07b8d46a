// Stand-in for the portal server, which can't be had here: serves the app's REST calls under /api/v1/
// (data/api/Api.kt, auth/refresh of ApiClient, photos/{id}, task-photos/{id}, map/image) on 127.0.0.1,
// with in-memory state seeded from stubs/server/seed.json. Started by the README command or in-process:
//   val s = PortalServer(); s.start(0); ... s.baseUrl ... s.stop()
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ru.alnetix.app.data.api.*

class Reply(val code: Int, val type: String, val bytes: ByteArray)

val out = Json(appJson) { encodeDefaults = true }
inline fun <reified T> ok(v: T) = Reply(200, "application/json; charset=utf-8", out.encodeToString(v).toByteArray())
fun errorReply(code: Int, detail: String) =
    Reply(code, "application/json; charset=utf-8", buildJsonObject { put("detail", detail) }.toString().toByteArray())

class Call(val ex: HttpExchange, val ids: List<Long>, val query: Map<String, String>, val raw: ByteArray) {
    lateinit var user: User
    fun id(i: Int = 0) = ids[i]
    fun str(name: String) = query[name]
    fun int(name: String, def: Int) = query[name]?.let { it.toIntOrNull() ?: throw ApiError(422, "$name: ожидается число") } ?: def
    fun bool(name: String) = query[name]?.let { it.toBooleanStrictOrNull() ?: throw ApiError(422, "$name: true или false") }
    fun long(name: String) = query[name]?.let { it.toLongOrNull() ?: throw ApiError(422, "$name: ожидается число") }
    fun time(name: String): Instant? = query[name]?.takeIf { it.isNotBlank() }?.replace(' ', '+')?.let {
        runCatching { WhenSerializer.parseWhen(it) }.recoverCatching { _ -> Instant.parse(it) }
            .recoverCatching { _ -> LocalDate.parse(it).atStartOfDay(zone).toInstant() }.getOrNull()
            ?: throw ApiError(422, "$name: ожидается дата ISO-8601")
    }
    val type: String? get() = ex.requestHeaders.getFirst("Content-Type")
    inline fun <reified T> body(): T = try { appJson.decodeFromString<T>(raw.toString(Charsets.UTF_8)) }
        catch (e: SerializationException) { throw ApiError(422, "Неверное тело запроса: ${e.message?.lineSequence()?.first()}") }
        catch (e: IllegalArgumentException) { throw ApiError(422, "Неверное тело запроса: ${e.message?.lineSequence()?.first()}") }
}

class Route(val method: String, path: String, val auth: Boolean, val handle: PortalState.(Call) -> Reply) {
    val pattern = Regex(path.replace(Regex("""\{\w+}"""), """(\\d+)"""))
}

class PortalServer(seedText: String? = null, val accessTtlSeconds: Long = 3600, private val log: Boolean = false) {
    /** Everything the server holds; tests read it (orders, tasks, toolRequests, feedback, incidents …). */
    val state = PortalState(seedJson.decodeFromString<Seed>(seedText ?: defaultSeed()), Duration.ofSeconds(accessTtlSeconds))
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    var port = 0; private set
    val baseUrl get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): Int {
        System.setProperty("java.awt.headless", "true")
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "portal-stand-in").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        http = s; this.port = s.address.port
        return this.port
    }

    fun stop() { http?.stop(0); pool?.shutdownNow(); http = null }

    private val routes: List<Route> = listOf(
        Route("POST", "auth/login", false) { ok(login(it.body<LoginReq>())) },
        Route("POST", "auth/refresh", false) { ok(refresh(it.body<RefreshReq>())) },
        Route("POST", "auth/logout", false) { logout(it.body<RefreshReq>()); ok(buildJsonObject { put("ok", true) }) },
        Route("POST", "auth/change-password", true) { ok(changePassword(it.user, it.body<ChangePasswordReq>())) },
        Route("POST", "demo/leave", true) { ok(demoLeave(it.user)) },
        Route("GET", "me", true) { ok(me(it.user)) },
        Route("GET", "me/inventory", true) { ok(inventory(it.user)) },
        Route("GET", "users", true) { ok(people()) },
        Route("GET", "orders", true) {
            ok(orders(it.user, it.str("status"), it.bool("include_items") ?: false, it.time("updated_since"), it.int("limit", 1000)))
        },
        Route("GET", "orders/{id}", true) { ok(order(it.user, it.id(), true)) },
        Route("POST", "orders/{id}/start", true) { ok(start(it.user, it.id())) },
        Route("POST", "orders/{id}/sync", true) { ok(sync(it.user, it.id(), it.body<SyncReq>())) },
        Route("POST", "orders/{id}/review", true) { ok(review(it.user, it.id(), it.body<ReviewReq>())) },
        Route("GET", "orders/{id}/comments", true) { ok(comments(it.user, it.id())) },
        Route("POST", "orders/{id}/comments", true) { ok(addComment(it.user, it.id(), it.body<CommentReq>())) },
        Route("POST", "orders/{id}/items/{item}/photos", true) {
            ok(addPhoto(it.user, it.id(), it.id(1), it.ex.requestHeaders.getFirst("Idempotency-Key"), it.type, it.raw))
        },
        Route("GET", "photos/{id}", true) { c -> val p = photo(c.id()); Reply(200, "image/jpeg", p.bytes ?: placeholder(p.id, "jpg")) },
        Route("DELETE", "photos/{id}", true) { ok(deletePhoto(it.user, it.id())) },
        Route("GET", "equipment", true) { ok(equipment()) },
        Route("GET", "equipment-health", true) { ok(health()) },
        Route("GET", "equipment/{id}/history", true) { ok(history(it.id(), it.str("types"), it.int("limit", 300))) },
        Route("POST", "equipment/{id}/meter", true) { ok(addMeter(it.user, it.id(), it.body<MeterReq>())) },
        Route("GET", "equipment/{id}/service-units", true) { ok(units(it.id())) },
        Route("POST", "service-units/{id}/reset", true) { ok(resetUnit(it.user, it.id(), it.body<ResetReq>())) },
        Route("GET", "reports/equipment-state", true) { ok(stateReport(it.user, it.str("state").orEmpty())) },
        Route("GET", "incidents", true) {
            ok(incidents(it.user, it.long("equipment_id"), it.int("limit", 30), it.str("status"), it.bool("mine"), it.str("kind")))
        },
        Route("POST", "incidents", true) { ok(createIncident(it.user, it.body<IncidentReq>())) },
        Route("POST", "incidents/{id}/escalate", true) { ok(escalate(it.user, it.id(), it.body<CloseReq>())) },
        Route("POST", "incidents/{id}/close", true) { ok(close(it.user, it.id(), it.body<FailureCloseReq>())) },
        Route("GET", "map", true) { ok(map(it.user, it.str("kind") ?: "plant")) },
        Route("GET", "map/image", true) { c ->
            val kind = c.str("kind") ?: "plant"
            map(c.user, kind)
            Reply(200, "image/png", placeholder(if (kind == "crane") -2 else -1, "png"))
        },
        Route("GET", "tasks", true) {
            ok(tasks(it.user, it.bool("mine") ?: true, it.bool("active") ?: false, it.int("limit", 100), it.bool("created_by_me"), it.str("status")))
        },
        Route("POST", "tasks", true) { ok(createTask(it.user, it.body<TaskCreateReq>())) },
        Route("GET", "tasks/{id}", true) { ok(task(it.user, it.id())) },
        Route("POST", "tasks/{id}/status", true) { ok(taskStatus(it.user, it.id(), it.body<TaskStatusReq>())) },
        Route("POST", "tasks/{id}/transfer", true) { ok(transfer(it.user, it.id(), it.body<TransferReq>())) },
        Route("POST", "tasks/{id}/photos", true) { ok(taskPhoto(it.user, it.id(), it.type, it.raw)) },
        Route("GET", "task-photos/{id}", true) { c -> val p = taskPhoto(c.id()); Reply(200, "image/jpeg", p.bytes ?: placeholder(p.id + 7, "jpg")) },
        Route("GET", "tool-requests", true) { ok(toolRequests(it.user, it.bool("mine") ?: true)) },
        Route("POST", "tool-requests", true) { ok(createToolRequest(it.user, it.body<ToolRequestReq>())) },
        Route("POST", "push/device", true) { registerDevice(it.user, it.body<DeviceReq>()); ok(buildJsonObject { put("ok", true) }) },
        Route("GET", "app/version", true) { ok(AppVersionDto(available = false, version = appVersion.ifBlank { null })) },
        Route("GET", "assistant/status", true) { ok(AssistantStatus(enabled = true)) },
        Route("POST", "assistant/chat", true) { ok(chat(it.user, it.body<ChatReq>())) },
        Route("POST", "feedback", true) { val n = feedback(it.user, it.body<FeedbackReq>()); ok(buildJsonObject { put("ok", true); put("id", n) }) },
    )

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path
            if (!path.startsWith("/api/v1/")) throw ApiError(404, "Не найдено")
            val rest = path.removePrefix("/api/v1/").trimEnd('/')
            val matched = routes.mapNotNull { r -> r.pattern.matchEntire(rest)?.let { r to it } }
            if (matched.isEmpty()) throw ApiError(404, "Не найдено")
            val (route, m) = matched.firstOrNull { it.first.method == ex.requestMethod } ?: throw ApiError(405, "Метод не поддерживается")
            val ids = m.groupValues.drop(1).map { it.toLongOrNull() ?: throw ApiError(404, "Не найдено") }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('='); val v = it.substringAfter('=', "")
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
            }
            val call = Call(ex, ids, query, ex.requestBody.readBytes())
            synchronized(state) {
                if (route.auth) {
                    val auth = ex.requestHeaders.getFirst("Authorization").orEmpty()
                    call.user = state.authorize(auth.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim())
                }
                route.handle(state, call)
            }
        } catch (e: ApiError) {
            errorReply(e.code, e.message ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            errorReply(500, "Внутренняя ошибка: $e")
        }
        if (reply.code == 401) ex.responseHeaders.add("WWW-Authenticate", "Bearer")
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
        if (log) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.code}")
    }

    companion object {
        private val images = mutableMapOf<Pair<Long, String>, ByteArray>()

        /** A plain solid-colour picture: the plant map (-1), the crane map (-2), or a seeded photo. */
        fun placeholder(key: Long, format: String): ByteArray = synchronized(images) {
            images.getOrPut(key to format) {
                val (w, h) = if (key < 0) 1600 to 1000 else 640 to 480
                val color = when (key) { -1L -> Color(0xDD, 0xE3, 0xEA); -2L -> Color(0xD6, 0xE4, 0xF0)
                    else -> Color.getHSBColor((key * 0.137f) % 1f, 0.35f, 0.8f) }
                val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                img.createGraphics().apply { this.color = color; fillRect(0, 0, w, h); dispose() }
                ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
            }
        }

        /** stubs/server/seed.json: from the classpath (the pom copies it to server/), else by path from the project dir. */
        fun defaultSeed(): String = PortalServer::class.java.getResource("/server/seed.json")?.readText()
            ?: File("stubs/server/seed.json").takeIf { it.exists() }?.readText()
            ?: error("stubs/server/seed.json not found")
    }
}

/** `--port N` (8080), `--access-ttl SECONDS` (3600; a short one lets the app's token refresh be seen), `--seed FILE`. */
fun main(args: Array<String>) {
    fun arg(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) ?: error("$name needs a value") }
    val port = arg("--port")?.toInt() ?: 8080
    val ttl = arg("--access-ttl")?.toLong() ?: 3600
    val server = PortalServer(arg("--seed")?.let { File(it).readText() }, ttl, log = true)
    server.start(port)
    println("Portal stand-in on ${server.baseUrl}")
    println("Sign in at ${server.baseUrl} as (login / password):")
    for (u in server.state.users.filter { it.password != null }) {
        val roles = listOfNotNull("admin".takeIf { u.isAdmin }, "moderator".takeIf { u.isModerator },
            "storekeeper".takeIf { u.isStorekeeper }, "engineer".takeIf { u.isEngineer }, "crane_map".takeIf { u.craneMap },
            "demo_mode".takeIf { u.demo }).ifEmpty { listOf("worker") }
        println("  ${u.username} / ${u.password} — ${u.name}, ${u.position?.name ?: "—"} [${roles.joinToString(", ")}]")
    }
    println("Access tokens live $ttl s. Ctrl+C stops the server.")
    Thread.currentThread().join()
}
