// Stand-in for the portal server (REST /api/v1/), which can't be had here: what each call the app makes
// does to the in-memory state, and the DTOs (the app's own classes) it answers with.
package server

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import ru.alnetix.app.data.api.*

/** An answer other than 2xx: the server sends {"detail": message} with this code. */
class ApiError(val code: Int, message: String) : Exception(message)

private val ORDER_RU = mapOf("new" to "Новый", "in_progress" to "В работе", "review" to "На проверке",
    "completed" to "Выполнен", "cancelled" to "Отменён")
private val TASK_RU = mapOf("assigned" to "Назначен", "in_progress" to "В работе", "paused" to "Приостановлен",
    "done" to "Выполнен", "cancelled" to "Отменён")
/** The transitions the app offers (TASK_NEXT in its ui) and those that need a comment. */
private val TASK_NEXT = mapOf(
    "assigned" to setOf("in_progress", "paused", "done", "cancelled"), "in_progress" to setOf("paused", "done", "cancelled"),
    "paused" to setOf("in_progress", "done", "cancelled"), "done" to setOf("assigned"), "cancelled" to setOf("assigned"))
private val NEED_COMMENT = setOf("paused", "done", "cancelled")
private val STATE_RU = mapOf("due" to "Требуется ТО", "soon" to "Скоро ТО", "ok" to "В норме", "nodata" to "Нет данных")
private val HIST_RU = mapOf("incident" to "Отказ", "service" to "Обслуживание", "meter" to "Наработка", "order" to "Наряд", "task" to "Задание")

class Session(val userId: Long, var access: String, var accessUntil: Instant, var refresh: String)

class PortalState(seed: Seed, private val accessTtl: Duration) {
    val appVersion = seed.appVersion
    val locations = seed.locations
    val users = seed.users.toMutableList()
    val equipment = seed.equipment.toMutableList()
    val meters = seed.meters.toMutableList()
    val units = seed.units.toMutableList()
    val services = seed.services.toMutableList()
    val incidents = seed.incidents.toMutableList()
    val orders = seed.orders.toMutableList()
    val tasks = seed.tasks.toMutableList()
    val stock = seed.stock.toMutableList()
    val toolRequests = seed.toolRequests.toMutableList()
    val feedback = mutableListOf<Feedback>()
    val devices = mutableMapOf<Long, MutableSet<String>>()
    val sessions = mutableListOf<Session>()
    val taskPhotos = mutableMapOf<Long, Photo>()
    private var nextId = 10_000L
    private fun id() = nextId++

    init {
        for (o in orders) o.items.forEachIndexed { i, it -> if (it.position == 0) it.position = i + 1 }
        for (t in tasks) {
            if (t.events.isEmpty()) t.events += TaskEventDto(iso(t.day)!!, "created", t.title, userName(t.createdById))
            t.photos.forEach { taskPhotos[it] = Photo(it, t.assigneeId, t.day) }
        }
    }

    // ---- lookups ----
    fun user(id: Long?) = users.firstOrNull { it.id == id }
    private fun userName(id: Long?) = user(id)?.name
    private fun eq(id: Long?) = equipment.firstOrNull { it.id == id }
    fun meter(eqId: Long) = meters.filter { it.equipmentId == eqId }.maxByOrNull { it.at }?.hours ?: 0.0
    private fun notFound(what: String): Nothing = throw ApiError(404, "Не найдено: $what")
    private fun need(ok: Boolean, code: Int, msg: String) { if (!ok) throw ApiError(code, msg) }

    // ---- auth ----
    private fun issue(u: User): TokenRes {
        val s = Session(u.id, UUID.randomUUID().toString(), now() + accessTtl, UUID.randomUUID().toString())
        sessions += s
        return TokenRes(s.access, s.refresh)
    }
    fun login(r: LoginReq): TokenRes {
        val u = users.firstOrNull { it.username.equals(r.username.trim(), true) && it.password != null && it.password == r.password }
            ?: throw ApiError(401, "Неверный логин или пароль")
        need(u.isActive, 403, "Учётная запись отключена")
        return issue(u)
    }
    fun authorize(token: String?): User {
        val s = sessions.firstOrNull { it.access == token } ?: throw ApiError(401, "Требуется вход")
        need(Instant.now() < s.accessUntil, 401, "Срок действия токена истёк")
        return user(s.userId) ?: throw ApiError(401, "Требуется вход")
    }
    fun refresh(r: RefreshReq): TokenRes {
        val s = sessions.firstOrNull { it.refresh == r.refreshToken } ?: throw ApiError(401, "Сессия завершена, войдите снова")
        s.access = UUID.randomUUID().toString(); s.refresh = UUID.randomUUID().toString(); s.accessUntil = now() + accessTtl
        return TokenRes(s.access, s.refresh)
    }
    fun logout(r: RefreshReq) { sessions.removeAll { it.refresh == r.refreshToken } }
    fun changePassword(u: User, r: ChangePasswordReq): TokenRes {
        need(u.password == r.oldPassword, 400, "Неверный текущий пароль")
        need(r.newPassword.length >= 6, 422, "Новый пароль — не короче 6 символов")
        u.password = r.newPassword
        sessions.removeAll { it.userId == u.id }
        return issue(u)
    }
    fun demoLeave(u: User): TokenRes {
        need(u.demo, 409, "Демо-режим уже выключен")
        u.demo = false
        sessions.removeAll { it.userId == u.id }
        return issue(u)
    }

    fun me(u: User) = MeDto(u.id, u.username, u.fullName, u.isAdmin, u.isModerator, u.isStorekeeper, u.position,
        u.onShift, u.demo, u.craneMap)
    fun people() = users.map { PersonDto(it.id, it.name, it.position, it.isActive) }

    // ---- orders ----
    fun visible(u: User, o: Order) = u.isManager || u.id in setOf(o.assigneeId, o.reviewerId, o.executorId)
    fun canExecute(u: User, o: Order) = o.assigneeId == u.id && o.status in setOf("new", "in_progress")
    fun canReview(u: User, o: Order) = o.status == "review" && (o.reviewerId == u.id || u.isManager)
    private fun findOrder(u: User, id: Long) = orders.firstOrNull { it.id == id && visible(u, it) } ?: notFound("наряд $id")

    fun orderDto(u: User, o: Order, withItems: Boolean = true) = OrderDto(
        o.id, o.title, o.status, o.dueAt != null && o.dueAt < Instant.now() && o.status in setOf("new", "in_progress"),
        eq(o.equipmentId)?.name, eq(o.equipmentId)?.locationId?.let { locations[it] }, userName(o.assigneeId),
        userName(o.reviewerId), o.executorId, userName(o.executorId), o.reviewComment, iso(o.createdAt), iso(o.dueAt),
        iso(o.startedAt), iso(o.submittedAt), iso(o.completedAt), o.comments.size, canExecute(u, o), canReview(u, o),
        if (!withItems) null else o.items.sortedWith(compareBy({ it.position }, { it.id })).map {
            ItemDto(it.id, it.position, it.text, it.answerType, it.options, it.unit, it.minValue, it.maxValue, it.required,
                it.value, iso(it.answeredAt), it.outOfRange, it.photo, it.serviceUnitId, it.isMeter,
                it.photos.map { p -> PhotoDto(p.id, p.userId, iso(p.createdAt)) })
        })

    fun orders(u: User, status: String?, items: Boolean, since: Instant?, limit: Int): List<OrderDto> {
        val st = status?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet().orEmpty()
        return orders.filter { visible(u, it) && (st.isEmpty() || it.status in st) && (since == null || it.updatedAt >= since) }
            .sortedWith(compareBy({ it.dueAt ?: Instant.MAX }, { it.id })).take(limit.coerceAtLeast(0)).map { orderDto(u, it, items) }
    }
    fun order(u: User, id: Long, items: Boolean) = orderDto(u, findOrder(u, id), items)

    private fun begin(u: User, o: Order) {
        o.status = "in_progress"; o.startedAt = now(); o.executorId = u.id; o.updatedAt = now()
    }
    fun start(u: User, id: Long): OrderDto {
        val o = findOrder(u, id)
        need(o.assigneeId == u.id, 403, "Наряд назначен другому сотруднику")
        need(o.status in setOf("new", "in_progress"), 409, "Наряд в статусе «${ORDER_RU[o.status]}» не начать")
        if (o.status == "new") begin(u, o)
        return orderDto(u, o)
    }

    private fun check(it: Item, v: String): String? = when {
        v.isEmpty() -> null
        it.answerType == "number" && v.replace(',', '.').toDoubleOrNull() == null -> "ожидается число"
        it.answerType == "options" && v !in it.options.orEmpty() -> "нет такого варианта: $v"
        else -> null
    }

    fun sync(u: User, id: Long, r: SyncReq): SyncRes {
        val o = findOrder(u, id)
        // A repeated submit (its answer lost on the way back) finds the order already on review.
        if (o.status == "review" && o.assigneeId == u.id && r.submit) return SyncRes(r.items.map { a ->
            val same = o.items.firstOrNull { it.id == a.itemId }?.value.orEmpty() == a.value?.trim().orEmpty()
            SyncItemRes(a.itemId, if (same) "ok" else "error", if (same) "" else "Наряд уже на проверке — ответ не изменён")
        }, orderDto(u, o))
        need(canExecute(u, o), 403, "Наряд недоступен для выполнения (${ORDER_RU[o.status] ?: o.status})")
        if (o.status == "new") begin(u, o)
        val results = r.items.map { a ->
            val item = o.items.firstOrNull { it.id == a.itemId } ?: return@map SyncItemRes(a.itemId, "error", "Пункт ${a.itemId} не найден")
            val v = a.value?.trim().orEmpty()
            check(item, v)?.let { return@map SyncItemRes(item.id, "error", "«${item.text}»: $it") }
            item.value = v.ifEmpty { null }
            item.answeredAt = if (v.isEmpty()) null else a.answeredAt?.let { runCatching { WhenSerializer.parseWhen(it) }.getOrNull() } ?: now()
            val h = item.number
            if (item.isMeter && h != null && o.equipmentId != null && h > meter(o.equipmentId))
                meters += Meter(o.equipmentId, now(), h, u.id)
            SyncItemRes(item.id, "ok")
        }
        var submitError = ""
        if (r.submit) {
            val missing = o.items.count { it.required && !it.done }
            val noPhoto = o.items.count { it.photo == "required" && it.photos.isEmpty() }
            when {
                missing > 0 -> submitError = "Не заполнены обязательные пункты: $missing"
                noPhoto > 0 -> submitError = "Не приложены обязательные фото: $noPhoto"
                else -> { o.status = "review"; o.submittedAt = now() }
            }
        }
        o.updatedAt = now()
        return SyncRes(results, orderDto(u, o), submitError)
    }

    fun review(u: User, id: Long, r: ReviewReq): OrderDto {
        val o = findOrder(u, id)
        need(canReview(u, o), 403, "Проверять наряд может только проверяющий, пока он на проверке")
        if (r.approve) {
            o.status = "completed"; o.completedAt = now(); o.reviewComment = r.comment.trim()
            // A done item bound to a service unit counts as that unit's service.
            for (it in o.items.filter { it.serviceUnitId != null && it.done })
                serviceDone(units.firstOrNull { u2 -> u2.id == it.serviceUnitId } ?: continue, null, "Наряд #${o.id}", o.executorId)
        } else {
            need(r.comment.isNotBlank(), 422, "Укажите, что нужно исправить")
            o.status = "in_progress"; o.reviewComment = r.comment.trim(); o.submittedAt = null
        }
        o.updatedAt = now()
        return orderDto(u, o)
    }

    fun addPhoto(u: User, id: Long, itemId: Long, key: String?, type: String?, bytes: ByteArray): OrderDto {
        val o = findOrder(u, id)
        val item = o.items.firstOrNull { it.id == itemId } ?: notFound("пункт $itemId")
        need(canExecute(u, o), 403, "Наряд не в работе — фото не принимаются")
        need(type?.startsWith("image/") == true, 415, "Нужно изображение (image/jpeg)")
        need(bytes.isNotEmpty(), 400, "Пустой файл")
        need(bytes.size <= 10 shl 20, 413, "Файл больше 10 МБ")
        val seen = key?.let { k -> o.items.flatMap { it.photos }.any { it.key == k && it.userId == u.id } } == true
        if (!seen) item.photos += Photo(id(), u.id, now()).also { it.bytes = bytes; it.key = key }
        o.updatedAt = now()
        return orderDto(u, o)
    }
    fun photo(id: Long) = orders.flatMap { o -> o.items.flatMap { it.photos } }.firstOrNull { it.id == id } ?: notFound("фото $id")
    fun deletePhoto(u: User, id: Long): OrderDto {
        val o = orders.firstOrNull { o -> o.items.any { i -> i.photos.any { it.id == id } } && visible(u, o) } ?: notFound("фото $id")
        val item = o.items.first { i -> i.photos.any { it.id == id } }
        need(canExecute(u, o) || u.isManager, 403, "Наряд не в работе — фото не удалить")
        need(item.photos.first { it.id == id }.userId == u.id || u.isManager, 403, "Удалить можно только своё фото")
        item.photos.removeAll { it.id == id }
        o.updatedAt = now()
        return orderDto(u, o)
    }

    fun comments(u: User, id: Long) = findOrder(u, id).comments.map { CommentDto(it.id, userName(it.userId), it.text, iso(it.createdAt)!!) }
    fun addComment(u: User, id: Long, r: CommentReq): CommentDto {
        val o = findOrder(u, id)
        need(r.text.isNotBlank(), 422, "Пустой комментарий")
        val c = Comment(id(), u.id, r.text.trim(), now())
        o.comments += c; o.updatedAt = now()
        return CommentDto(c.id, u.name, c.text, iso(c.createdAt)!!)
    }

    // ---- equipment ----
    fun equipment() = equipment.map { EquipmentItemDto(it.id, it.name, it.inventoryNo, it.type, it.serial, it.locationId, it.isActive, it.isCrane) }
    fun units(eqId: Long): List<UnitBriefDto> {
        eq(eqId) ?: notFound("оборудование $eqId")
        return units.filter { it.equipmentId == eqId }.map { UnitBriefDto(it.id, it.name, it.isActive) }
    }

    /** Service state of a unit: the state report row. */
    private fun row(s: ServiceUnit): StateRowDto {
        val e = eq(s.equipmentId)!!
        val m = meter(e.id)
        val today = LocalDate.now(zone)
        val remH = s.intervalHours?.takeIf { s.lastServiceAt != null }?.let { s.lastServiceHours + it - m }
        val dueDate = s.intervalDays?.let { d -> s.lastServiceAt?.atZone(zone)?.toLocalDate()?.plusDays(d.toLong()) }
        val remD = dueDate?.let { (it.toEpochDay() - today.toEpochDay()).toInt() }
        val usedH = s.intervalHours?.let { (m - s.lastServiceHours) / it }
        val usedD = s.intervalDays?.let { d -> remD?.let { (d - it).toDouble() / d } }
        val used = listOfNotNull(usedH, usedD).maxOrNull()
        val state = when {
            s.lastServiceAt == null || used == null -> "nodata"
            (remH != null && remH <= 0) || (remD != null && remD <= 0) -> "due"
            used >= 0.9 || (remD != null && remD <= 7) -> "soon"
            else -> "ok"
        }
        // Forecast from the pace of the meter over its readings.
        val rs = meters.filter { it.equipmentId == e.id }.sortedBy { it.at }
        val perDay = if (rs.size < 2) null else (rs.last().hours - rs.first().hours) /
            (Duration.between(rs.first().at, rs.last().at).toHours() / 24.0).coerceAtLeast(1.0)
        val byHours = if (remH != null && perDay != null && perDay > 0) today.plusDays(Math.ceil(remH.coerceAtLeast(0.0) / perDay).toLong()) else null
        val forecast = listOfNotNull(byHours, dueDate).minOrNull()
        return StateRowDto(e.id, e.name, e.inventoryNo, e.locationId?.let { locations[it] }.orEmpty(), s.id, s.name, s.rule, state,
            STATE_RU[state]!!, ((used ?: 0.0) * 100).toInt(), m, iso(s.lastServiceAt), s.lastServiceHours, remH,
            remD, dueDate?.toString(), forecast?.toString())
    }

    fun stateReport(u: User, state: String): StateReportDto {
        need(u.isEngineer || u.isManager, 403, "Отчёт доступен инженеру, модератору и администратору")
        val all = units.filter { it.isActive && eq(it.equipmentId)?.isActive == true }.map(::row)
        val want = when (state) { "", "all" -> null; "attention" -> setOf("due", "soon"); else -> state.split(',').toSet() }
        val order = listOf("due", "soon", "nodata", "ok")
        val rows = all.filter { want == null || it.state in want }.sortedWith(compareBy({ order.indexOf(it.state) }, { -it.percent }))
        val n = all.groupingBy { it.state }.eachCount()
        return StateReportDto(iso(now()), all.size, StateSummaryDto(n["due"] ?: 0, n["soon"] ?: 0, n["ok"] ?: 0, n["nodata"] ?: 0), rows)
    }

    private fun open(eqId: Long, kind: String) = incidents.count { it.equipmentId == eqId && it.status == "open" && it.kind == kind }
    fun health(e: Equipment): HealthDto {
        val rows = units.filter { it.equipmentId == e.id && it.isActive }.map(::row)
        val due = rows.count { it.state == "due" }; val soon = rows.count { it.state == "soon" }
        val inc = open(e.id, "incident"); val faults = open(e.id, "fault")
        val state = when { inc > 0 -> "alarm"; faults > 0 -> "fault"; due > 0 -> "due"; soon > 0 -> "soon"; else -> "ok" }
        return HealthDto(state, inc, faults, due, soon)
    }
    fun health() = equipment.associate { it.id.toString() to health(it) }

    fun addMeter(u: User, eqId: Long, r: MeterReq): EquipmentDto {
        val e = eq(eqId) ?: notFound("оборудование $eqId")
        val cur = meter(e.id)
        need(r.hours >= 0, 422, "Наработка не может быть отрицательной")
        need(!r.correction || u.isEngineer || u.isManager, 403, "Корректировать наработку может инженер или руководитель")
        need(r.correction || r.hours >= cur, 422, "Показание меньше текущего (${num(cur)} ч); для исправления — корректировка")
        meters += Meter(e.id, now(), r.hours, u.id, r.correction)
        return EquipmentDto(e.id, r.hours)
    }

    private fun serviceDone(s: ServiceUnit, hours: Double?, note: String, by: Long?) {
        s.lastServiceAt = now(); s.lastServiceHours = hours ?: meter(s.equipmentId)
        services += Service(s.equipmentId, s.id, s.lastServiceAt!!, s.lastServiceHours, note, by)
    }
    fun resetUnit(u: User, id: Long, r: ResetReq): UnitDto {
        val s = units.firstOrNull { it.id == id } ?: notFound("узел $id")
        need(u.isEngineer || u.isManager, 403, "Отметить обслуживание может инженер или руководитель")
        need((r.hours ?: 0.0) >= 0, 422, "Наработка не может быть отрицательной")
        serviceDone(s, r.hours, r.note, u.id)
        return UnitDto(s.id, s.name, iso(s.lastServiceAt), s.lastServiceHours)
    }

    fun history(eqId: Long, types: String?, limit: Int): HistoryDto {
        eq(eqId) ?: notFound("оборудование $eqId")
        class R(val at: Instant, val dto: HistoryRowDto)
        fun r(at: Instant, type: String, title: String, text: String, by: Long?, sev: String? = null) =
            R(at, HistoryRowDto(iso(at)!!, type, HIST_RU[type]!!, title, text, userName(by), sev))
        val all = incidents.filter { it.equipmentId == eqId }.map {
            val what = if (it.kind == "fault") "Неисправность" else "Отказ"
            val text = listOf(it.description, if (it.escalatedAt != null) "эскалирован" else "", if (it.status == "open") "открыт" else "закрыт: ${it.closeNote}".trimEnd(' ', ':'))
                .filter { t -> t.isNotBlank() }.joinToString(" · ")
            r(it.occurredAt, "incident", "$what: ${it.title}", text, it.authorId,
                if (it.status != "open") "ok" else if (it.kind == "fault") "fault" else "alarm")
        } + services.filter { it.equipmentId == eqId }.map {
            r(it.at, "service", "Обслуживание: ${units.firstOrNull { s -> s.id == it.unitId }?.name}", listOf("при ${num(it.hours)} ч", it.note).filter { t -> t.isNotBlank() }.joinToString(" · "), it.userId)
        } + meters.filter { it.equipmentId == eqId }.map {
            r(it.at, "meter", "Наработка: ${num(it.hours)} ч", if (it.correction) "корректировка" else "", it.userId)
        } + orders.filter { it.equipmentId == eqId && it.status != "new" }.map {
            r(it.updatedAt, "order", "Наряд #${it.id}: ${it.title}", ORDER_RU[it.status] ?: it.status, it.executorId ?: it.assigneeId)
        } + tasks.filter { it.equipmentId == eqId }.map {
            r(it.updatedAt, "task", "Задание #${it.id}: ${it.title}", listOf(TASK_RU[it.status] ?: it.status, it.lastComment).filter { t -> t.isNotBlank() }.joinToString(" · "), it.assigneeId)
        }
        val want = types?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
        val rows = all.filter { want == null || it.dto.type in want }.sortedByDescending { it.at }
        return HistoryDto(rows.size, all.groupingBy { it.dto.type }.eachCount(), rows.take(limit.coerceAtLeast(0)).map { it.dto })
    }

    fun map(u: User, kind: String): MapDto {
        need(kind in setOf("plant", "crane"), 404, "Нет схемы «$kind»")
        val list = equipment.filter { it.isActive && (kind == "plant" || it.isCrane) }
        return MapDto(kind, u.craneMap, true, "$kind-1", list.map { e ->
            val h = health(e); MapEqDto(e.id, e.name, e.x, e.y, h.state, h.openIncidents + h.openFaults)
        })
    }

    // ---- incidents and faults ----
    fun incidentDto(i: Incident) = IncidentDto(i.id, i.kind, i.title, i.description, i.status, iso(i.occurredAt)!!, i.equipmentId,
        eq(i.equipmentId)?.name, i.source, i.authorId, userName(i.authorId), i.replaced, i.replacementNote, i.closeNote,
        i.units.map { IncidentUnitDto(it.unitId, units.firstOrNull { s -> s.id == it.unitId }?.name ?: "—", it.replaced) },
        iso(i.escalatedAt), i.hoursAtOpen)

    fun incidents(u: User, eqId: Long?, limit: Int, status: String?, mine: Boolean?, kind: String?): List<IncidentDto> {
        val st = status?.split(',')?.filter { it.isNotBlank() }?.toSet()
        val kinds = kind?.split(',')?.filter { it.isNotBlank() }?.toSet()
        return incidents.filter {
            (eqId == null || it.equipmentId == eqId) && (st.isNullOrEmpty() || it.status in st) &&
                (mine != true || it.authorId == u.id) && (kinds.isNullOrEmpty() || it.kind in kinds)
        }.sortedByDescending { it.occurredAt }.take(limit.coerceAtLeast(0)).map(::incidentDto)
    }

    fun createIncident(u: User, r: IncidentReq): IncidentDto {
        val e = eq(r.equipmentId) ?: notFound("оборудование ${r.equipmentId}")
        need(r.kind in setOf("incident", "fault"), 422, "Вид: incident или fault")
        need(r.title.isNotBlank(), 422, "Укажите, что случилось")
        val own = units.filter { it.equipmentId == e.id }.map { it.id }.toSet()
        need(r.units.all { it.unitId in own }, 422, "Узел не относится к этому оборудованию")
        val i = Incident(id(), r.kind, r.title.trim(), r.description.trim(), "open", now(), e.id, u.id, "staff", r.replaced,
            r.replacementNote.trim(), units = r.units.map { IncidentUnitSeed(it.unitId, it.replaced) }.toMutableList(), hoursAtOpen = meter(e.id))
        incidents += i
        return incidentDto(i)
    }
    private fun incident(id: Long) = incidents.firstOrNull { it.id == id } ?: notFound("отказ $id")

    /** A fault that stopped the machine becomes a failure: the equipment turns to "alarm". */
    fun escalate(u: User, id: Long, r: CloseReq): IncidentDto {
        val i = incident(id)
        need(i.status == "open" && i.kind == "fault", 409, "Эскалировать можно только открытую неисправность")
        i.kind = "incident"; i.escalatedAt = now()
        if (r.note.isNotBlank()) i.description = listOf(i.description, "Эскалация (${u.name}): ${r.note.trim()}").filter { it.isNotBlank() }.joinToString("\n")
        return incidentDto(i)
    }

    fun close(u: User, id: Long, r: FailureCloseReq): IncidentDto {
        val i = incident(id)
        need(i.status == "open", 409, "Уже закрыт")
        need(i.authorId == u.id || u.isEngineer || u.isManager, 403, "Закрыть может автор, инженер или руководитель")
        val own = units.filter { it.equipmentId == i.equipmentId }.associateBy { it.id }
        need((r.replacedUnits + listOfNotNull(r.causeUnitId)).all { it in own }, 422, "Узел не относится к этому оборудованию")
        r.meterAtRestore?.let { h -> if (h > meter(i.equipmentId)) meters += Meter(i.equipmentId, now(), h, u.id) }
        for (uid in r.replacedUnits) {
            val x = i.units.firstOrNull { it.unitId == uid } ?: IncidentUnitSeed(uid).also { i.units += it }
            x.replaced = true
            serviceDone(own.getValue(uid), r.meterAtRestore, "Замена после отказа #${i.id}", u.id)
        }
        i.status = "closed"; i.closedAt = now(); i.closedBy = u.id; i.closing = r
        i.closeNote = listOfNotNull(r.note.trim(), r.action?.trim(), r.cause?.let { "причина: $it" }, r.causeUnitOther.takeIf { it.isNotBlank() })
            .filter { it.isNotBlank() }.joinToString("; ")
        return incidentDto(i)
    }

    // ---- tasks ----
    private fun canChange(u: User, t: Task) = t.assigneeId == u.id || u.isManager
    private fun findTask(u: User, id: Long) = tasks.firstOrNull { it.id == id && (u.isManager || u.id == it.assigneeId || u.id == it.createdById || u.id in it.watchers) }
        ?: notFound("задание $id")
    fun taskDto(u: User, t: Task, events: Boolean) = TaskDto(t.id, t.title, t.description, t.day.atZone(zone).toLocalDate().toString(),
        t.assigneeId, userName(t.assigneeId), userName(t.createdById), t.equipmentId, eq(t.equipmentId)?.name,
        units.firstOrNull { it.id == t.unitId }?.name, t.status, t.lastComment, t.photos.toList(), t.laborHours,
        canChange(u, t), t.createdById == u.id || u.isManager, canChange(u, t), if (events) t.events.toList() else null)

    fun tasks(u: User, mine: Boolean, active: Boolean, limit: Int, byMe: Boolean?, status: String?): List<TaskDto> {
        val st = status?.split(',')?.filter { it.isNotBlank() }?.toSet()
        return tasks.filter {
            (if (mine) it.assigneeId == u.id else (u.isManager || it.assigneeId == u.id || it.createdById == u.id)) &&
                (!active || it.status in setOf("assigned", "in_progress", "paused")) && (byMe != true || it.createdById == u.id) &&
                (st.isNullOrEmpty() || it.status in st)
        }.sortedWith(compareBy({ it.day }, { it.id })).take(limit.coerceAtLeast(0)).map { taskDto(u, it, false) }
    }
    fun task(u: User, id: Long) = taskDto(u, findTask(u, id), true)

    fun createTask(u: User, r: TaskCreateReq): TaskDto {
        need(r.title.isNotBlank(), 422, "Укажите название задания")
        val day = r.due?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw ApiError(422, "Дата: ГГГГ-ММ-ДД") } ?: LocalDate.now(zone)
        need((r.hours ?: 0.0) >= 0, 422, "Трудоёмкость не может быть отрицательной")
        val t = Task(id(), r.title.trim(), r.description.trim(), day.atStartOfDay(zone).toInstant(), u.id, u.id, laborHours = r.hours)
        t.events += TaskEventDto(iso(now())!!, "created", t.title, u.name)
        t.updatedAt = now()
        tasks += t
        return taskDto(u, t, true)
    }

    fun taskStatus(u: User, id: Long, r: TaskStatusReq): TaskDto {
        val t = findTask(u, id)
        need(canChange(u, t), 403, "Менять статус может исполнитель или руководитель")
        need(r.status == t.status || r.status in TASK_NEXT[t.status].orEmpty(), 422, "Из «${TASK_RU[t.status]}» нельзя перейти в «${TASK_RU[r.status] ?: r.status}»")
        need(r.status != t.status || r.comment.isNotBlank(), 422, "Пустой комментарий") // the same status: a comment only
        need(r.status !in NEED_COMMENT || r.comment.isNotBlank(), 422, "Для статуса «${TASK_RU[r.status]}» нужен комментарий")
        t.status = r.status
        if (r.comment.isNotBlank()) t.lastComment = r.comment.trim()
        t.events += TaskEventDto(iso(now())!!, "status", listOf(TASK_RU[r.status]!!, r.comment.trim()).filter { it.isNotBlank() }.joinToString(": "), u.name)
        t.updatedAt = now()
        return taskDto(u, t, true)
    }

    fun transfer(u: User, id: Long, r: TransferReq): TaskDto {
        val t = findTask(u, id)
        need(canChange(u, t), 403, "Передать может исполнитель или руководитель")
        val to = user(r.assigneeId) ?: notFound("сотрудник ${r.assigneeId}")
        need(to.isActive, 422, "Сотрудник не работает")
        need(to.id != t.assigneeId, 422, "Задание уже у этого сотрудника")
        need(r.reason.isNotBlank(), 422, "Укажите причину передачи")
        t.events += TaskEventDto(iso(now())!!, "transfer", "${userName(t.assigneeId)} → ${to.name}: ${r.reason.trim()}", u.name)
        t.watchers += t.assigneeId; t.assigneeId = to.id; t.updatedAt = now()
        return taskDto(u, t, true)
    }

    fun taskPhoto(u: User, id: Long, type: String?, bytes: ByteArray): TaskDto {
        val t = findTask(u, id)
        need(canChange(u, t) || t.createdById == u.id, 403, "Нет доступа к заданию")
        need(type?.startsWith("image/") == true, 415, "Нужно изображение (image/jpeg)")
        need(bytes.isNotEmpty(), 400, "Пустой файл")
        need(bytes.size <= 10 shl 20, 413, "Файл больше 10 МБ")
        val p = Photo(id(), u.id, now()).also { it.bytes = bytes }
        taskPhotos[p.id] = p; t.photos += p.id
        t.events += TaskEventDto(iso(now())!!, "photo", "Добавлено фото", u.name)
        t.updatedAt = now()
        return taskDto(u, t, true)
    }
    fun taskPhoto(id: Long) = taskPhotos[id] ?: notFound("фото $id")

    // ---- tools, feedback ----
    fun inventory(u: User) = stock.filter { it.userId == u.id }.map { StockDto(it.itemName, it.category, it.unit, it.inventoryNo, it.qty, iso(it.since)) }
    private fun toolDto(t: ToolRequest) = ToolRequestDto(t.id, t.toolText, t.analogLink, t.reason, t.quantity, t.status, iso(t.createdAt), iso(t.takenAt))
    fun toolRequests(u: User, mine: Boolean) = toolRequests
        .filter { it.userId == u.id || (!mine && (u.isStorekeeper || u.isManager)) }.sortedByDescending { it.createdAt }.map(::toolDto)
    fun createToolRequest(u: User, r: ToolRequestReq): ToolRequestDto {
        need(r.what.isNotBlank(), 422, "Укажите, какой инструмент нужен")
        need(r.qty > 0, 422, "Количество должно быть больше нуля")
        val t = ToolRequest(id(), u.id, r.what.trim(), r.link.trim(), r.why.trim(), r.qty, "new", now())
        toolRequests += t
        return toolDto(t)
    }
    fun feedback(u: User, r: FeedbackReq): Long {
        need(r.kind in setOf("idea", "bug", "other"), 422, "Вид отзыва: idea, bug или other")
        need(r.text.isNotBlank(), 422, "Пустой отзыв")
        feedback += Feedback(u.id, r.kind, r.text.trim(), r.screen, now())
        return feedback.size.toLong()
    }
    fun registerDevice(u: User, r: DeviceReq) {
        need(r.token.isNotBlank(), 422, "Пустой токен устройства")
        devices.getOrPut(u.id) { mutableSetOf() } += r.token
    }
}
