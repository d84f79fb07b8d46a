/*
 * Builds the OkHttp and Retrofit stack for the configured server. Each request carries the stored
 * access token as a Bearer header when there is one, and a 401 triggers an Authenticator that
 * refreshes the tokens once and retries. The plain client makes the refresh call without the
 * interceptor or authenticator; http adds both on top of the same settings. The Retrofit Api is
 * cached per base URL, and login switches the URL temporarily, restoring it on failure. authLost
 * turns true when the refresh token is rejected, so the UI can react.
 */
package ru.alnetix.app.data.api

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow

import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

import retrofit2.Retrofit

import ru.alnetix.app.data.Prefs

/**
 * HTTP-клиент с авто-обновлением токена: при 401 пробуем refresh и повторяем запрос.
 * Базовый URL задаётся при логине; Retrofit пересоздаётся при его смене.
 */
class ApiClient(private val prefs: Prefs) {
    /**
     * Set true when a refresh fails with 400 or 401 and auth is cleared; a successful login resets
     * it.
     */
    val authLost = MutableStateFlow(false)

    @Volatile private var cached: Pair<String, Api>? = null
    /**
     * Timeouts are 15 s for connect and 60 s for read and write; newBuilder below inherits them.
     */
    private val plain = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS).build()

    val http = plain.newBuilder()
        .addInterceptor { chain ->
            val token = prefs.access
            val req = if (token != null)
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            else chain.request()
            chain.proceed(req)
        }
        .authenticator(object : Authenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                // Auth endpoints themselves are not retried, so a wrong password on login surfaces
                // as a 401 error.
                if (response.request.url.encodedPath.contains("/auth/")) return null
                if (response.priorResponse != null) return null  // уже повторяли — не зацикливаемся
                // The lock makes concurrent 401s refresh one at a time. A later thread finds the
                // token already replaced and reuses it.
                synchronized(this@ApiClient) {
                    // This is the token the failed request actually sent. Example: request A sent
                    // T1 while request B refreshed to T2, so A retries with T2 without a second
                    // refresh.
                    val sentAuth = response.request.header("Authorization")?.removePrefix("Bearer ")
                    prefs.access?.let { fresh ->
                        if (fresh != sentAuth) {  // уже обновлён другим запросом — используем его
                            return response.request.newBuilder()
                                .header("Authorization", "Bearer $fresh").build()
                        }
                    }
                    // With no refresh token there is no retry, and the 401 reaches the caller.
                    val refresh = prefs.refresh ?: return null
                    val body = appJson.encodeToString(RefreshReq.serializer(), RefreshReq(refresh))
                        .toRequestBody("application/json".toMediaType())
                    // Sent on plain, so this call carries no old Bearer header and cannot re-enter
                    // this authenticator.
                    val r = Request.Builder().url("${apiBase()}auth/refresh").post(body).build()
                    return try {
                        // use closes the response on every path, including an exception while
                        // parsing.
                        plain.newCall(r).execute().use { resp ->
                            if (resp.isSuccessful) {
                                // The new pair replaces both stored tokens, and the original
                                // request is retried with the fresh header.
                                val t = appJson.decodeFromString(TokenRes.serializer(),
                                    resp.body!!.string())
                                prefs.access = t.accessToken
                                prefs.refresh = t.refreshToken
                                response.request.newBuilder()
                                    .header("Authorization", "Bearer ${t.accessToken}").build()
                            } else {
                                // Only 400 or 401 means the refresh token was rejected: auth is
                                // cleared and authLost signals the UI. Other codes, such as 500,
                                // keep the login and simply give up this retry.
                                if (resp.code == 401 || resp.code == 400) {
                                    prefs.clearAuth(); authLost.value = true
                                }
                                null
                            }
                        }
                    } catch (e: IOException) {
                        null  // сеть — не выкидываем пользователя из аккаунта
                    }
                }
            }
        })
        .build()

    /**
     * prefs.baseUrl with /api/v1/ appended; Retrofit requires the trailing slash on a base URL for
     * relative paths.
     */
    fun apiBase(): String = prefs.baseUrl + "/api/v1/"

    /** Полный URL фото по id. */
    fun photoUrl(id: Long): String = apiBase() + "photos/" + id

    /** Полный URL фото задачи. */
    fun taskPhotoUrl(id: Long): String = apiBase() + "task-photos/$id"

    /** URL картинки схемы; v — версия для сброса кэша. */
    fun mapImageUrl(kind: String, version: String): String =
        apiBase() + "map/image?kind=" + kind + "&v=" + version

    /** URL иконки оборудования: builtin → статика /static/icons/{name}.svg;
     *  file → эндпоинт API. null — значка нет. */
    fun iconUrl(eq: EquipmentItemDto): String? = when {
        // The name after the builtin: prefix is used as an .svg file name under the static icons
        // path.
        eq.icon.startsWith("builtin:") -> prefs.baseUrl + "/static/icons/" +
            eq.icon.removePrefix("builtin:") + ".svg"
        // drop(5) removes the file: prefix, and take(8) keeps up to eight of the remaining
        // characters as the cache-busting v parameter.
        eq.icon.startsWith("file:") ->
            apiBase() + "equipment/${eq.id}/icon?v=" + eq.icon.drop(5).take(8)
        else -> null
    }

    /** Retrofit-представление текущего сервера (пересоздаётся лишь при смене baseUrl). */
    fun api(): Api {
        // The cache is checked against the current base, so a changed server URL gets a fresh
        // Retrofit instance.
        val base = apiBase()
        val c = cached
        if (c != null && c.first == base) return c.second
        val api = Retrofit.Builder().baseUrl(base).client(http)
            .addConverterFactory(appJson.asConverterFactory("application/json".toMediaType()))
            .build().create(Api::class.java)
        // The pair is replaced as a whole, so a reader never sees one URL paired with another
        // URL's Api.
        return api.also { cached = base to it }
    }

    /** Логин: временно ставит baseUrl, при неудаче откатывает. */
    suspend fun login(baseUrl: String, user: String, pass: String): TokenRes {
        val prev = prefs.baseUrl
        // baseUrl must be set before api() so the login goes to the new server, and access is
        // cleared so no earlier token is attached.
        prefs.baseUrl = baseUrl
        prefs.access = null
        return try {
            val t = api().login(LoginReq(user.trim(), pass))
            prefs.access = t.accessToken
            prefs.refresh = t.refreshToken
            // Clears the flag raised by an earlier rejected refresh.
            authLost.value = false
            t
        } catch (e: Exception) {
            // Only baseUrl is restored; access stays null after a failed login.
            prefs.baseUrl = prev  // откат при неудаче
            throw e
        }
    }
}
