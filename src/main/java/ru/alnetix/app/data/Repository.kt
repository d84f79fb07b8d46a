/*
 * Keeps a Room database as the device copy of work orders, their items, photos and comments, and
 * moves changes to and from the server through ApiClient. Actions such as answer, addPhoto,
 * addComment and submit write rows first and then call syncSoon. syncSoon runs syncAll on a
 * background scope and queues a WorkManager job when that pass returns false. syncAll holds a
 * mutex and runs, in order, a profile refresh, photo upload, answer push, comment push and pull,
 * so local edits leave before server data is merged. UI state (syncing flag, errors, profile,
 * equipment report) lives in MutableStateFlows, and the profile and report are also cached as JSON
 * in prefs.
 */
package ru.alnetix.app.data

import android.content.Context
import androidx.room.withTransaction
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import ru.alnetix.app.data.api.Api
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.ChangePasswordReq
import ru.alnetix.app.data.api.CommentReq
import ru.alnetix.app.data.api.FeedbackReq
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.data.api.MeterReq
import ru.alnetix.app.data.api.OrderDto
import ru.alnetix.app.data.api.RefreshReq
import ru.alnetix.app.data.api.ResetReq
import ru.alnetix.app.data.api.ReviewReq
import ru.alnetix.app.data.api.StateReportDto
import ru.alnetix.app.data.api.SyncItemReq
import ru.alnetix.app.data.api.SyncReq
import ru.alnetix.app.data.api.appJson
import ru.alnetix.app.data.api.humanMessage
import ru.alnetix.app.data.db.AppDao
import ru.alnetix.app.data.db.AppDb
import ru.alnetix.app.data.db.CommentEntity
import ru.alnetix.app.data.db.ItemEntity
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.data.db.PhotoEntity
import ru.alnetix.app.sync.SyncWorker
import ru.alnetix.app.util.downscaleJpeg
import ru.alnetix.app.util.isoOf
import ru.alnetix.app.util.parseMillis

/**
 * Единственная точка данных. Все изменения сначала пишутся в Room, затем
 * [syncSoon] отправляет невыгруженное на сервер.
 */
class Repository(
    private val ctx: Context,
    val prefs: Prefs,
    val client: ApiClient,
    val db: AppDb,
    private val notify: (title: String, text: String, orderId: Long) -> Unit,
) {
    /**
     * AppDao taken once from db and reused by the methods here and by package extensions such as
     * uploadPhotosStep.
     */
    val dao: AppDao = db.dao()
    /**
     * Background scope for syncSoon. SupervisorJob keeps one failed launch from cancelling later
     * ones, and Dispatchers.IO suits the database and network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises syncAll and the refreshMe call in leaveDemo, so two sync passes never overlap.
     */
    private val mutex = Mutex()

    val syncing = MutableStateFlow(false)
    /**
     * Null when prefs hold no positive timestamp, so an install that has never synced shows no
     * time.
     */
    val lastSync = MutableStateFlow(prefs.lastSync.takeIf { it > 0 })
    val lastError = MutableStateFlow<String?>(null)
    /** Профиль текущего пользователя; кэшируется в prefs. */
    val me = MutableStateFlow(
        prefs.meJson?.let { runCatching { appJson.decodeFromString(MeDto.serializer(), it) }.getOrNull() }
    )
    /** Отчёт по оборудованию; кэшируется и переживает перезапуск. */
    val stateReport = MutableStateFlow(
        prefs.stateJson?.let { runCatching { appJson.decodeFromString(StateReportDto.serializer(), it) }.getOrNull() }
    )
    val stateLoading = MutableStateFlow(false)
    val stateError = MutableStateFlow<String?>(null)
    /** Сообщение о переключении демо-режима для UI. */
    val modeChanged = MutableStateFlow<String?>(null)

    /**
     * Recomputed on each access; mkdirs ensures the folder exists before a file is written or
     * listed.
     */
    private val photosDir: File get() = File(ctx.filesDir, "photos").apply { mkdirs() }

    /**
     * The URL is normalised before the login call. Any failure after tokens arrive clears auth, so
     * a half-logged-in state is not kept.
     */
    suspend fun login(url: String, user: String, pass: String) {
        client.login(Prefs.normalizeUrl(url), user, pass)
        try {
            refreshMe()
            // Вошёл другой пользователь — очищаем локальный кэш и очереди прежней учётки.
            val uid = me.value!!.id
            if (prefs.lastUserId != uid) wipeLocal()
            prefs.lastUserId = uid
        } catch (e: Exception) {
            // Clearing auth and rethrowing leaves the caller to show the error; lastUserId is left
            // unchanged when refreshMe fails.
            prefs.clearAuth()
            throw e
        }
    }

    /** Сколько нарядов держат невыгруженные данные (ответ/фото/комментарий). */
    suspend fun unsyncedCount(): Int {
        // Counts orders, not items: an order with several pending answers, photos and comments
        // adds 1. Each order runs hasUnsynced, which makes several DAO queries.
        var n = 0
        for (o in dao.allOrders()) if (hasUnsynced(o.id)) n++
        return n
    }

    suspend fun logout() {
        // Отзыв refresh-токена на сервере — по возможности, ошибки игнорируются.
        runCatching { prefs.refresh?.let { client.api().logout(RefreshReq(it)) } }
        prefs.clearAuth()
        prefs.lastUserId = -1L
        // refreshMe reads -1 as "no previous mode", so the first refreshMe after the next login
        // records the flag without wiping or posting modeChanged.
        prefs.lastDemo = -1
        me.value = null
        wipeLocal()
        // cancelAllWork cancels all of the app's WorkManager jobs, including a queued sync-now
        // worker, so no sync runs without credentials.
        WorkManager.getInstance(ctx).cancelAllWork()
    }

    /** Очистить локально кэш и все очереди выгрузки (заказы, фото, комментарии). */
    private suspend fun wipeLocal() {
        // The four tables are emptied in one transaction, so no reader sees orders without their
        // items. Photo files and the cached report are cleared in the same block.
        db.withTransaction {
            dao.wipeOrders(); dao.wipeItems(); dao.wipePhotos(); dao.wipeComments()
            photosDir.listFiles()?.forEach { it.delete() }
            prefs.stateJson = null
            stateReport.value = null
        }
    }

    /** Обновить профиль и отследить смену демо-режима. При смене — стереть
     *  локальный кэш, вернуть полную выгрузку и сообщить UI. */
    suspend fun refreshMe() {
        // The local val me shadows the me flow, which is why the flow is written through this.me
        // below.
        val me = client.api().me()
        val demo = if (me.demoMode) 1 else 0
        val prev = prefs.lastDemo
        // prev == -1 means no mode has been recorded yet, so only a real switch wipes. Example:
        // lastDemo 0 and demoMode true give demo 1, so the cache is wiped and initialSyncDone
        // becomes false. That false silences pull notifications while the data is refilled.
        if (prev != -1 && prev != demo) {
            wipeLocal()
            prefs.initialSyncDone = false
            // Storing the id here means login sees the same user afterwards and does not wipe a
            // second time.
            prefs.lastUserId = me.id
            modeChanged.value =
                if (me.demoMode) "Включён демо-режим: показаны тестовые данные"
                else "Демо-режим выключен: рабочие данные"
        }
        prefs.lastDemo = demo
        this.me.value = me
        // The profile is persisted so the me flow is filled from cache at the next start, before
        // the network answers.
        prefs.meJson = appJson.encodeToString(MeDto.serializer(), me)
    }

    suspend fun changePassword(old: String, newPassword: String) {
        val r = client.api().changePassword(ChangePasswordReq(old, newPassword))
        // The server returns a new token pair. Storing both keeps later calls and the refresh path
        // on the new credentials.
        prefs.access = r.accessToken
        prefs.refresh = r.refreshToken
    }

    /**
     * Returns a Result instead of throwing; the text is trimmed before sending.
     */
    suspend fun sendFeedback(kind: String, text: String, screen: String) =
        runCatching { client.api().feedback(FeedbackReq(kind, text.trim(), screen)) }

    suspend fun leaveDemo() {
        // The returned tokens must be stored before refreshMe, so that /me answers for the account
        // they belong to.
        val r = client.api().demoLeave()
        prefs.access = r.accessToken
        prefs.refresh = r.refreshToken
        // refreshMe под тем же mutex, что и syncAll, — без гонки двух refreshMe.
        mutex.withLock { refreshMe() }          // сменятся демо-флаг и lastDemo → сотрётся демо-кэш
        syncSoon()                              // тут же подтянуть рабочие наряды
    }

    /** Запустить синхронизацию сразу; при неудаче — поставить воркер. */
    fun syncSoon() {
        // A false result (not logged in, or any error other than cancellation) queues the worker.
        // A cancellation ends the coroutine without queuing.
        scope.launch {
            val ok = syncAll()
            if (!ok) enqueueWorker()
        }
    }

    fun enqueueWorker() {
        // Runs SyncWorker only with a network connection, backing off exponentially from 30
        // seconds. The unique name with REPLACE keeps at most one sync-now job; a new request
        // replaces the queued one.
        val req = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(ctx).enqueueUniqueWork("sync-now", ExistingWorkPolicy.REPLACE, req)
    }

    /**
     * Полный цикл: выгрузить локальное → загрузить обновлённое с сервера.
     * true = успех (воркеру не нужно повторять).
     */
    suspend fun syncAll(): Boolean = mutex.withLock {
        // Not being logged in counts as a failure, so syncSoon queues the worker.
        if (!prefs.loggedIn) return@withLock false
        syncing.value = true
        return@withLock try {
            val api = client.api()
            // Ошибка /me не прерывает синхронизацию; отмену пробрасываем.
            runCatching { refreshMe() }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
            // Photos, answers and comments go out before pull, so the pull that follows returns
            // server data that already includes them.
            uploadPhotos(api)
            pushAnswers(api)
            pushComments(api)
            pull(api)
            // lastSync and lastError change only when every step has succeeded.
            prefs.lastSync = System.currentTimeMillis()
            lastSync.value = prefs.lastSync
            lastError.value = null
            true
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Отмену пробрасываем, а не считаем ошибкой синхронизации.
            throw e
        } catch (e: Throwable) {
            // Any other failure skips the remaining steps. The message goes to the UI, and false
            // tells the caller to retry later.
            lastError.value = humanMessage(e)
            false
        } finally {
            // Runs on success, failure and cancellation alike, so the UI flag is never left on.
            syncing.value = false
        }
    }

    private suspend fun uploadPhotos(api: Api) {
        for (p in dao.pendingPhotos()) {
            // A queued photo whose file is gone cannot be sent, so it is removed from the queue
            // instead of failing every pass.
            val f = p.path?.let { File(it) }
            if (f == null || !f.exists()) { dao.deletePhoto(p.key); continue }
            try {
                val body = f.asRequestBody("image/jpeg".toMediaType())
                // p.key is the UUID file name from addPhoto and is sent as the Idempotency-Key, so
                // a retried upload of the same photo carries the same key.
                val sp = api.uploadPhoto(p.orderId, p.itemId, p.key, body)
                // Файл удаляем, только когда серверная строка точно записана.
                db.withTransaction { uploadPhotosStep(p, sp) }
                f.delete()
            } catch (e: HttpException) {
                // These codes mean a permanent rejection. Other codes propagate and abort syncAll,
                // and the photo stays queued.
                if (e.code() in listOf(400, 403, 404, 413, 415)) {
                    // Фото не принято — снимаем его из очереди и помечаем ошибку наряда.
                    dao.deletePhoto(p.key); f.delete()
                    dao.setSyncError(p.orderId, "Фото не принято сервером: ${humanMessage(e)}")
                } else throw e
            }
        }
    }

    private suspend fun pushAnswers(api: Api) {
        // Orders are sent one at a time. A failure other than 403/404 aborts the rest of the pass.
        for (orderId in dao.ordersToPush()) {
            val ord = dao.orderOnce(orderId) ?: continue
            // Only dirty items are sent. A null value goes as an empty string, and the answer time
            // goes as ISO text.
            val items = dao.dirtyItems(orderId).map {
                SyncItemReq(it.id, it.value.orEmpty(), it.answeredAt?.let(::isoOf))
            }
            try {
                val res = api.sync(orderId, SyncReq(items, ord.pendingSubmit))
                db.withTransaction {
                    // A submit tapped or an answer changed while this request was on its way stays
                    // queued for the next pass.
                    val submitLater = !ord.pendingSubmit && dao.orderOnce(orderId)?.pendingSubmit == true
                    // An item counts as newer when its current value differs from what was sent
                    // (e.g. sent 12, now 13). Such items are re-applied through dao.answer after
                    // pushAnswersSync.
                    val newer = dao.dirtyItems(orderId).filter { d -> items.none { it.itemId == d.id && it.value == d.value.orEmpty() } }
                    pushAnswersSync(res, orderId)
                    if (submitLater) dao.setPendingSubmit(orderId, true)
                    newer.forEach { dao.answer(it.id, it.value, it.answeredAt ?: 0, it.outOfRange) }
                }
            } catch (e: HttpException) {
                // 403/404 — снимаем отправку с наряда и помечаем ошибку;
                // остальные коды пробрасываем.
                if (e.code() == 403 || e.code() == 404) {
                    db.withTransaction {
                        dao.setPendingSubmit(orderId, false)
                        dao.setSyncError(
                            orderId,
                            "Не СДАЁТСЯ — наряд создан заново на сервере (запрошены правки), старый недоступен. Откройте пересозданный наряд и перенесите ответы. До этого остальные наряды выгружаются."
                        )
                    }
                } else throw e
            }
        }
    }

    private suspend fun pushComments(api: Api) {
        // Comments are posted one by one; a successful post removes the local row.
        for (c in dao.pendingComments()) {
            try {
                api.addComment(c.orderId, CommentReq(c.text))
                dao.deleteLocalComment(c.localId)
            } catch (e: HttpException) {
                // 403/404/422 — такой комментарий отбрасываем, чтобы не повторять его бесконечно.
                if (e.code() in listOf(403, 404, 422)) dao.deleteLocalComment(c.localId)
                else throw e
            }
        }
    }

    private suspend fun pull(api: Api) {
        // Активные наряды скачиваем полностью, завершённые/отменённые — только
        // за последние 3 дня.
        val active = api.orders("new,in_progress,review", includeItems = true)
        // The cutoff is now minus 259,200,000 ms (3 days), sent in ISO form as updated_since.
        val thr = isoOf(System.currentTimeMillis() - PULL_RECENT_DONE_MS)
        val recent = api.orders("completed,cancelled", includeItems = true, updatedSince = thr)
        // Snapshot taken before the merge, so the notification loop can compare each order with
        // its earlier local state.
        val before = dao.allOrders().associateBy { it.id }
        db.withTransaction { pullSync(active, recent) }

        // Уведомления по дельте, но только после первого полного прогона — иначе
        // при первом входе пришло бы уведомление на каждый уже существующий наряд.
        if (prefs.initialSyncDone) {
            for (d in active) {
                val prev = before[d.id]
                // when takes only the first matching branch, so an order gives at most one
                // notification per pass. An executable order not seen before is reported as new.
                // Newly gaining canReview is reported as waiting for review. An in-progress order
                // whose non-blank review comment changed is reported as returned.
                when {
                    d.canExecute && prev == null ->
                        notify("Новый наряд", d.title + d.locationName?.let { " · $it" }.orEmpty(), d.id)
                    d.canReview && (prev == null || !prev.canReview) ->
                        notify("Наряд на проверку", d.title, d.id)
                    d.status == "in_progress" && d.canExecute && d.reviewComment.isNotBlank() &&
                        prev != null && prev.reviewComment != d.reviewComment ->
                        notify("Наряд возвращён на доработку", "${d.title}: ${d.reviewComment}", d.id)
                }
            }
        }
        // Set after every pull that gets this far, including the first, so only later passes
        // notify.
        prefs.initialSyncDone = true
    }

    /**
     * True if any of four queues touches the order: dirty items, pending submit, pending photos or
     * pending comments. The comment check loads all pending comments on each call.
     */
    internal suspend fun hasUnsynced(id: Long): Boolean =
        dao.dirtyItems(id).isNotEmpty() || (dao.orderOnce(id)?.pendingSubmit == true)
            || dao.photosOnce(id).any { it.pending } || dao.pendingComments().any { it.orderId == id }

    /**
     * Removes the order row together with its items, photos and comments.
     */
    internal suspend fun dropOrder(id: Long) {
        dao.deleteOrder(id); dao.deleteItems(id); dao.deletePhotos(id); dao.deleteComments(id)
    }

    internal suspend fun mergeOrder(d: OrderDto) {
        val prev = dao.orderOnce(d.id)
        val keepPending = prev?.pendingSubmit == true // не теряем «завершить в отправке»
        // hasItems stays true once items have been stored, even when this DTO comes from a call
        // without items; syncError is carried over from the previous row.
        dao.putOrder(
            OrderEntity(
                d.id, d.title, d.status, d.isOverdue, d.equipmentName, d.locationName,
                d.assigneeName, d.reviewerName, d.executorId, d.executorName, d.reviewComment,
                d.createdAt, d.dueAt, d.startedAt, d.submittedAt, d.completedAt,
                d.commentsCount, d.canExecute, d.canReview,
                d.items != null || prev?.hasItems == true,
                keepPending, prev?.syncError,
            )
        )
        // A DTO without items leaves the stored items and photos as they are.
        d.items?.let { items ->
            // Сохраняем локальные несинхронизированные ответы, не затирая их серверным.
            val dirty = dao.itemsOnce(d.id).filter { it.dirty }.associateBy { it.id }
            dao.putItems(items.map {
                // A dirty local row is written back in place of the server row, so a pending
                // answer survives the merge. Options are stored as a JSON list of strings.
                dirty[it.id] ?: ItemEntity(
                    it.id, d.id, it.position, it.text, it.answerType,
                    it.options?.let { o -> appJson.encodeToString(ListSerializer(String.serializer()), o) },
                    it.unit, it.minValue, it.maxValue, it.required, it.photo, it.value,
                    parseMillis(it.answeredAt), it.outOfRange,
                    serviceUnitId = it.serviceUnitId, isMeter = it.isMeter,
                )
            })
            // Серверные фото заменяем целиком (серверные имеют ключ s<id>).
            for (it in items) {
                // New server rows get the key s followed by the server id, which differs from the
                // UUID keys addPhoto gives local photos.
                dao.deleteServerPhotos(d.id, it.id)
                dao.putPhotos(it.photos.map { p ->
                    PhotoEntity("s${p.id}", d.id, it.id, p.id, null, false, p.userId, p.createdAt)
                })
            }
        }
    }

    /** Подгрузить полную карточку заказа (пункты/фото) и комментарии, когда
     *  открыта детальная страница. Локальные несинхронизированные данные не теряются. */
    suspend fun loadDetails(id: Long) {
        // Does nothing when logged out. Errors go to lastError instead of being thrown, and both
        // fetches finish before anything is written.
        if (!prefs.loggedIn) return
        try {
            val api = client.api()
            val d = api.order(id)
            val comments = api.comments(id)
            db.withTransaction { loadDetailsSync(d, id, comments) }
            lastError.value = null
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // отмена — не ошибка
        } catch (e: Throwable) {
            lastError.value = humanMessage(e)
        }
    }

    /**
     * Записать ответ. Пустое значение сохраняется как null. Выход за
     * допустимый диапазон только помечается (outOfRange), но не блокируется.
     */
    suspend fun answer(item: ItemEntity, value: String?) {
        // Blank or whitespace-only input becomes null.
        val v = value?.trim()?.takeIf { it.isNotEmpty() }
        // True only for a number item whose parsed value lies beyond a set bound; a comma is
        // accepted as the decimal point. Example: min 10, max 20, input "25,5" parses to 25.5,
        // which is over 20, so out is true. Input "abc" parses to null, so out is false.
        val out = item.answerType == "number" && v != null &&
            v.replace(',', '.').toDoubleOrNull()?.let {
                (item.minValue != null && it < item.minValue) ||
                    (item.maxValue != null && it > item.maxValue)
            } == true
        dao.answer(item.id, v, System.currentTimeMillis(), out)
        // A new answer clears the order's earlier sync error.
        dao.setSyncError(item.orderId, null)
        syncSoon()
    }

    /**
     * Добавить фото: уменьшенная копия сохраняется в папку приложения,
     * исходный файл удаляется.
     */
    suspend fun addPhoto(orderId: Long, itemId: Long, captured: File) {
        // The random UUID name becomes the photo key and, later, the upload Idempotency-Key.
        val dest = File(photosDir, UUID.randomUUID().toString() + ".jpg")
        downscaleJpeg(captured, dest)
        // The captured original is deleted right after downscaling, so only the smaller copy
        // remains.
        captured.delete()
        dao.putPhoto(
            PhotoEntity(
                key = dest.nameWithoutExtension, orderId = orderId, itemId = itemId,
                serverId = null, path = dest.path, pending = true,
                userId = me.value?.id, createdAt = isoOf(System.currentTimeMillis()),
            )
        )
        syncSoon()
    }

    /**
     * Удалить фото. Серверное — через API, с синхронизацией локального
     * состояния из ответа. Не отправленное — только локально.
     */
    suspend fun deletePhoto(p: PhotoEntity) {
        // A pending photo has no server id yet, so it is removed only on the device, file
        // included.
        if (p.pending) {
            dao.deletePhoto(p.key)
            p.path?.let { File(it).delete() }
        } else {
            // A server photo is removed locally only after the call returns. A failure throws to
            // the caller and the local row stays.
            val remote = client.api().deletePhoto(p.serverId!!)
            db.withTransaction { deletePhotoSync(remote) }
        }
    }

    /** Вернёт текст ошибки (для UI) или null, если поставлено в отправку. */
    suspend fun submit(orderId: Long): String? {
        val items = dao.itemsOnce(orderId)
        val photos = dao.photosOnce(orderId)
        // Example: three required items, one of them a status item whose value is not "done", give
        // missing 1, and nothing is submitted.
        val missing = items.count { it.required && !it.isDone() }
        if (missing > 0) return "Не заполнены обязательные пункты: $missing"
        // photos includes pending local photos as well as server ones, so a photo still waiting
        // for upload satisfies the rule.
        val missedPhoto = items.any { it.photoMode == "required" && photos.none { p -> p.itemId == it.id } }
        if (missedPhoto) return "Не приложены обязательные фото"
        // Submission is only flagged here; pushAnswers sends it with the next sync.
        dao.setPendingSubmit(orderId, true)
        dao.setSyncError(orderId, null)
        syncSoon()
        return null
    }

    suspend fun start(orderId: Long) {
        // start and review call the server directly and throw on failure; only a successful
        // response is merged locally.
        val d = client.api().start(orderId)
        db.withTransaction { startSync(d) }
    }

    /** Утвердить наряд или вернуть на доработку. */
    suspend fun review(orderId: Long, approve: Boolean, comment: String?) {
        val d = client.api().review(orderId, ReviewReq(approve, comment.orEmpty()))
        db.withTransaction { reviewSync(d) }
    }

    /** Загрузить отчёт по оборудованию с сервера и закэшировать. */
    suspend fun loadState() {
        // Returns at once when logged out or when a load is already running.
        if (!prefs.loggedIn || stateLoading.value) return
        stateLoading.value = true
        try {
            val r = client.api().equipmentState("")
            stateReport.value = r
            // The report is cached so the stateReport flow is filled from prefs after a restart.
            prefs.stateJson = appJson.encodeToString(StateReportDto.serializer(), r)
            stateError.value = null
        } catch (e: kotlinx.coroutines.CancellationException) {
            // The flag is reset here because the reset after the try block is not reached when the
            // exception is rethrown.
            stateLoading.value = false
            throw e
        } catch (e: Throwable) {
            // A 403 gets a message about which roles can see the report; other errors use
            // humanMessage.
            stateError.value =
                if (e is HttpException && e.code() == 403) "Отчёт доступен инженеру, модератору и администратору"
                else humanMessage(e)
        }
        stateLoading.value = false
    }

    suspend fun addMeter(equipmentId: Long, hours: Double, correction: Boolean) {
        // A failed call throws, so loadState runs only after a successful write.
        client.api().addMeter(equipmentId, MeterReq(hours, correction))
        loadState() // обновить отчёт
    }

    suspend fun resetUnit(unitId: Long, note: String?) {
        client.api().resetUnit(unitId, ResetReq(note = note.orEmpty().trim()))
        loadState()
    }

    suspend fun addComment(orderId: Long, text: String) {
        // serverId null and pending true queue the comment for pushComments. The author name comes
        // from the cached profile and may be null.
        dao.putComment(
            CommentEntity(
                serverId = null,
                orderId = orderId, userName = me.value?.displayName,
                text = text.trim(), createdAt = isoOf(System.currentTimeMillis()), pending = true,
            )
        )
        syncSoon()
    }

    private companion object {
        /**
         * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
         */
        const val PULL_RECENT_DONE_MS = 3 * 86_400_000L   // завершённые за последние 3 суток
    }

}

/** Пункт выполнен: для типа status — значение "done", для остальных — непустое значение. */
fun ItemEntity.isDone(): Boolean = if (answerType == "status") value == "done" else value?.isNotEmpty() == true

/** Варианты ответа из optionsJson; при отсутствии или ошибке разбора — пустой список. */
fun ItemEntity.options(): List<String> = optionsJson?.let {
    // Malformed JSON makes runCatching yield null, which falls through to the empty list.
    runCatching { appJson.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull()
} ?: emptyList()
