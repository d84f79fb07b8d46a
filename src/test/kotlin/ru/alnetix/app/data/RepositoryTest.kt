/*
 * Tests the data layer: login, sync, answers, photos, comments, submit, token refresh and the sync
 * worker. They run against a MockWebServer whose dispatcher records every request in calls and
 * answers from the per-test override, or from route when the override gives null. route keeps a
 * little server state in volatile fields, so a push changes what later pulls return: the user id,
 * the order's status, item 11's answer and whether it has a photo. Tests check the recorded calls
 * as well as repo's DAO, prefs and state flows. settle lets the background syncs that repo calls
 * start run out first.
 */
package ru.alnetix.app.data

import android.graphics.Bitmap
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import ru.alnetix.app.App
import ru.alnetix.app.sync.SyncWorker

/** Data layer through the app's own App, Repository and ApiClient, against a scripted server. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * One recorded request. auth is the Authorization header, or null when the request sent none.
     */
    private class Call(val method: String, val path: String, val body: String, val auth: String?)

    private val server = MockWebServer()
    /**
     * The dispatcher appends from MockWebServer's threads while the test thread reads.
     */
    private val calls = CopyOnWriteArrayList<Call>()
    /** Overrides for one test: a response, or null for the default route. */
    @Volatile private var override: (Call) -> MockResponse? = { null }
    /**
     * The server threads read these fields while the test thread writes them, or the other way
     * round.
     */
    @Volatile private var userId = 1
    /**
     * Becomes "review" once a push carries "submit":true.
     */
    @Volatile private var orderStatus = "in_progress"
    /** The answer the scripted server holds for item 11. */
    @Volatile private var answer11: String? = null
    /**
     * Set by an upload for item 11, after which the order lists a photo with id 7.
     */
    @Volatile private var photo11 = false
    private lateinit var app: App
    private val repo get() = app.repo

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body buffer is read once here, and the copy in Call is what route and the
                // tests look at.
                val c = Call(request.method!!, request.path!!, request.body.readUtf8(), request.getHeader("Authorization"))
                calls += c
                // Overridden requests are still recorded, since recording happens before the
                // choice.
                return override(c) ?: route(c)
            }
        }
        server.start()
        app = RuntimeEnvironment.getApplication() as App
    }

    @After fun tearDown() {
        // Cancels scheduled syncs so that none of them reaches a server that has been shut down.
        WorkManager.getInstance(app).cancelAllWork()
        server.shutdown()
    }

    private fun json(s: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(s)

    /**
     * Item 11 is a required-photo number with range 1..5, and item 12 is an optional status. With
     * answer11 = "3" and photo11 = false, item 11 ends in "photo":"required","value":"3"}.
     */
    private fun order(status: String) = """{"id":1,"title":"Осмотр насоса","status":"$status","can_execute":true,
        "items":[{"id":11,"position":1,"text":"Давление","answer_type":"number","unit":"бар","min_value":1,"max_value":5,"photo":"required"${answer11?.let { ",\"value\":\"$it\"" }.orEmpty()}${if (photo11) ",\"photos\":[{\"id\":7}]" else ""}},
                 {"id":12,"position":2,"text":"Чисто","answer_type":"status","required":false}]}"""

    private fun route(c: Call): MockResponse = when {
        // Only the password "pw" signs in; any other gets 401 with a message.
        c.path == "/api/v1/auth/login" ->
            if ("\"password\":\"pw\"" in c.body) json("""{"access_token":"a1","refresh_token":"r1"}""")
            else json("""{"detail":"Неверный логин или пароль"}""", 401)
        c.path == "/api/v1/auth/refresh" -> json("""{"access_token":"a2","refresh_token":"r2"}""")
        c.path == "/api/v1/me" -> json("""{"id":$userId,"username":"user$userId","full_name":"Иван Петров"}""")
        // This must come before the general orders? branch: only the status=new list holds order
        // 1, and every other list is empty.
        c.path.startsWith("/api/v1/orders?status=new") -> json("[${order(orderStatus)}]")
        c.path.startsWith("/api/v1/orders?") -> json("[]")
        // For a body with item 11 set to "3" and "submit":true, answer11 becomes "3" and the
        // status "review". The response is then [{"item_id":11,"status":"ok"}] plus the updated
        // order.
        c.path == "/api/v1/orders/1/sync" -> {
            val ids = Regex("\"item_id\":(\\d+)").findAll(c.body).map { it.groupValues[1] }
            // Matches only JSON with no spaces between key, colon and value.
            Regex("\"item_id\":11,\"value\":\"([^\"]*)\"").find(c.body)?.let { answer11 = it.groupValues[1] }
            if ("\"submit\":true" in c.body) orderStatus = "review"
            json("""{"results":[${ids.joinToString { """{"item_id":$it,"status":"ok"}""" }}],"order":${order(orderStatus)}}""")
        }
        c.path == "/api/v1/orders/1/items/11/photos" -> { photo11 = true; json(order(orderStatus)) }
        // Only POST is answered; a GET to the same path falls through to 404.
        c.path == "/api/v1/orders/1/comments" && c.method == "POST" ->
            json("""{"id":5,"text":"Готово","created_at":"2026-12-12T10:00:00+03:00"}""")
        else -> json("""{"detail":"нет такого"}""", 404)
    }

    private fun url() = server.url("/").toString()

    /**
     * After this, order 1 with items 11 and 12 is in the local database.
     */
    private fun signedInWithOrder() = runBlocking {
        repo.login(url(), "user1", "pw")
        assertTrue(repo.syncAll())
    }

    /** Lets the background syncs that the calls above launched finish, then syncs once more. */
    private fun settle() = runBlocking {
        var quiet = 0
        // Counts quiet checks 100 ms apart; any check that sees syncing resets the count, so about
        // 0.5 s of quiet is needed.
        while (quiet < 5) { Thread.sleep(100); quiet = if (repo.syncing.value) 0 else quiet + 1 }
        repo.syncAll()
    }

    private fun photoFile(): File = File(app.cacheDir, "shot.jpg").apply {
        // A real 40x30 JPEG, so uploads send a non-empty body.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    @Test fun signInStoresTokensAndProfileAndAnotherUserWipesTheCache() = runBlocking {
        repo.login(url(), " user1 ", "pw")
        assertEquals("a1", repo.prefs.access)
        assertEquals("r1", repo.prefs.refresh)
        assertEquals(url().trimEnd('/'), repo.prefs.baseUrl)
        assertEquals("Иван Петров", repo.me.value!!.displayName)
        assertTrue(repo.prefs.meJson!!.contains("user1"))
        assertTrue(calls.first().body.contains("\"username\":\"user1\""))
        assertTrue(repo.syncAll())
        assertEquals(1, repo.dao.allOrders().size)

        // A different user id at the next login clears the cached orders.
        userId = 2
        repo.login(url(), "user2", "pw")
        assertTrue(repo.dao.allOrders().isEmpty())
        assertEquals(2L, repo.prefs.lastUserId)
    }

    @Test fun fullSyncPullsPushesUploadsAndSendsACommentOnce() = runBlocking {
        signedInWithOrder()
        val items = repo.dao.itemsOnce(1)
        assertEquals(listOf(11L, 12L), items.map { it.id })
        assertEquals("required", items[0].photoMode)

        repo.answer(items[0], "3")
        repo.addPhoto(1, 11, photoFile())
        repo.addComment(1, " Готово ")
        settle()
        // null means submit was accepted; refusals come back as messages, as in the submit test
        // below.
        assertNull(repo.submit(1))
        settle()

        val pushes = calls.filter { it.path == "/api/v1/orders/1/sync" }
        assertTrue(pushes.any { "\"item_id\":11,\"value\":\"3\"" in it.body })
        assertTrue(pushes.any { "\"submit\":true" in it.body })
        assertTrue(repo.dao.dirtyItems(1).isEmpty())
        val o = repo.dao.orderOnce(1)!!
        assertFalse(o.pendingSubmit)
        assertEquals("review", o.status)

        val upload = calls.single { it.path == "/api/v1/orders/1/items/11/photos" }
        assertTrue(upload.body.isNotEmpty())
        assertTrue(repo.dao.pendingPhotos().isEmpty())
        // The copy kept under filesDir/photos is deleted once uploaded.
        assertTrue(File(app.filesDir, "photos").listFiles().orEmpty().isEmpty())

        val sent = calls.filter { it.path == "/api/v1/orders/1/comments" && it.method == "POST" }
        // Two settles ran, yet the comment went out once.
        assertEquals(1, sent.size)
        assertTrue("\"text\":\"Готово\"" in sent[0].body)
        assertTrue(repo.dao.pendingComments().isEmpty())
    }

    @Test fun anAnswerChangedAndASubmitTappedWhileAnAnswerIsOnItsWayBothGoOut() = runBlocking {
        signedInWithOrder()
        repo.addPhoto(1, 11, photoFile())
        settle()
        // Holds each sync response for 1 s, so the first push is still in flight when the answer
        // changes.
        override = { c -> if (c.path == "/api/v1/orders/1/sync") route(c).setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS) else null }
        repo.answer(repo.dao.itemsOnce(1)[0], "3")
        // Waits until that first push has reached the server.
        while (calls.none { it.path == "/api/v1/orders/1/sync" }) Thread.sleep(20)
        repo.answer(repo.dao.itemsOnce(1)[0], "4")
        assertNull(repo.submit(1))
        settle()
        assertTrue(calls.any { it.path == "/api/v1/orders/1/sync" && "\"submit\":true" in it.body })
        // The server ends with "4", so the answer changed during the push was sent after it.
        assertEquals("4", answer11)
        assertEquals("4", repo.dao.itemsOnce(1)[0].value)
        assertEquals("review", repo.dao.orderOnce(1)!!.status)
    }

    @Test fun a401RefreshesOnceAndRetriesAndA401FromRefreshEndsTheSession() = runBlocking {
        repo.login(url(), "user1", "pw")
        // /me refuses every token but a2, so the first call fails, refresh yields a2 and the retry
        // succeeds.
        override = { c -> if (c.path == "/api/v1/me" && c.auth != "Bearer a2") json("{}", 401) else null }
        repo.refreshMe()
        assertEquals(1, calls.count { it.path == "/api/v1/auth/refresh" })
        assertEquals("Bearer a2", calls.last().auth)
        assertEquals("r2", repo.prefs.refresh)

        override = { c ->
            when (c.path) {
                "/api/v1/me" -> json("{}", 401)
                "/api/v1/auth/refresh" -> json("{}", 401)
                else -> null
            }
        }
        // With refresh also refused, the 401 reaches the caller and the session is dropped.
        val e = runCatching { repo.refreshMe() }.exceptionOrNull()
        assertEquals(401, (e as HttpException).code())
        assertTrue(repo.client.authLost.value)
        assertFalse(repo.prefs.loggedIn)
    }

    @Test fun submitNamesMissingRequiredItemsThenMissingPhotos() = runBlocking {
        signedInWithOrder()
        // "1" is the position of item 11. Item 12 is not required, so it is not named.
        assertEquals("Не заполнены обязательные пункты: 1", repo.submit(1))
        repo.answer(repo.dao.itemsOnce(1)[0], "3")
        // Once the answer is in, the missing photo is reported next, and a refused submit leaves
        // pendingSubmit unset.
        assertEquals("Не приложены обязательные фото", repo.submit(1))
        assertFalse(repo.dao.orderOnce(1)!!.pendingSubmit)
    }

    @Test fun anOutOfRangeNumberWithACommaIsFlaggedAndStillSaved() = runBlocking {
        signedInWithOrder()
        // Every request fails, so the answer stays local and dirty.
        override = { json("{}", 503) }
        // " 7,5 " is saved trimmed with its comma kept, yet it is read as 7.5, above the maximum
        // of 5.
        repo.answer(repo.dao.itemsOnce(1)[0], " 7,5 ")
        val item = repo.dao.itemsOnce(1)[0]
        assertEquals("7,5", item.value)
        assertTrue(item.outOfRange)
        assertTrue(item.dirty)
    }

    @Test fun a403OnPushTakesTheOrderOutOfSubmitAndTheRestGoesOn() = runBlocking {
        signedInWithOrder()
        override = { c -> if (c.path == "/api/v1/orders/1/sync") json("{}", 403) else null }
        val item = repo.dao.itemsOnce(1)[0]
        repo.dao.answer(item.id, "3", 0, false)
        repo.dao.setPendingSubmit(1, true)
        // A 403 on one order's push still lets syncAll report true. The order leaves submit and
        // carries the error.
        assertTrue(repo.syncAll())
        val o = repo.dao.orderOnce(1)!!
        assertFalse(o.pendingSubmit)
        assertTrue(o.syncError!!.startsWith("Не СДАЁТСЯ"))
    }

    @Test fun a413OnUploadDropsThePhotoAndMarksTheOrder() = runBlocking {
        signedInWithOrder()
        // 413 only on uploads; the photo and its file are dropped and the order carries the
        // reason.
        override = { c -> if (c.path.endsWith("/photos")) json("{}", 413) else null }
        repo.addPhoto(1, 11, photoFile())
        settle()
        assertTrue(repo.dao.photosOnce(1).isEmpty())
        assertTrue(File(app.filesDir, "photos").listFiles().orEmpty().isEmpty())
        assertEquals("Фото не принято сервером: Файл слишком большой", repo.dao.orderOnce(1)!!.syncError)
    }

    @Test fun theWorkerAsksForARetryWhenSyncFails() = runBlocking {
        signedInWithOrder()
        val worker = SyncWorker(app, WorkerParameters())
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        override = { json("{}", 500) }
        // A 500 turns into retry, and lastError holds the message for that code.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork())
        assertEquals("Ошибка сервера (500)", repo.lastError.value)
    }
}
