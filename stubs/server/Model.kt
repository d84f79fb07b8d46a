// Stand-in for the portal server (REST /api/v1/), which can't be had here: its in-memory records,
// read at start from the one seed file stubs/server/seed.json. Written from the app's own calls and DTOs.
@file:UseSerializers(WhenSerializer::class)
@file:OptIn(ExperimentalSerializationApi::class)

package server

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import ru.alnetix.app.data.api.FailureCloseReq
import ru.alnetix.app.data.api.PositionDto
import ru.alnetix.app.data.api.TaskEventDto

val zone: ZoneId = ZoneId.systemDefault()
fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)
/** ISO-8601 with the offset, as the app's parseMillis reads it: 2026-07-21T13:00:00+03:00. */
fun iso(t: Instant?): String? = t?.let { DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(it.atZone(zone)) }

/** A time in the seed: "-2d", "+1d", "-3h", "now" relative to the start, or ISO-8601. Written back as ISO. */
object WhenSerializer : KSerializer<Instant> {
    override val descriptor = PrimitiveSerialDescriptor("server.When", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(iso(value)!!)
    override fun deserialize(decoder: Decoder): Instant = parseWhen(decoder.decodeString())
    private val rel = Regex("""([+-]\d+(?:\.\d+)?)([dhm])""")
    fun parseWhen(s: String): Instant {
        if (s == "now") return now()
        rel.matchEntire(s)?.let { m ->
            val n = m.groupValues[1].toDouble()
            val unit = when (m.groupValues[2]) { "d" -> 86400.0; "h" -> 3600.0; else -> 60.0 }
            return now().plusSeconds((n * unit).toLong())
        }
        return OffsetDateTime.parse(s).toInstant()
    }
}

val seedJson = Json { ignoreUnknownKeys = true; namingStrategy = JsonNamingStrategy.SnakeCase }

@Serializable class User(
    val id: Long, val username: String, var password: String? = null, val fullName: String = "",
    val isAdmin: Boolean = false, val isModerator: Boolean = false, val isStorekeeper: Boolean = false,
    val position: PositionDto? = null, val onShift: Boolean? = null, var demo: Boolean = false,
    val craneMap: Boolean = false, val isActive: Boolean = true,
) {
    val isManager get() = isAdmin || isModerator
    val isEngineer get() = position?.kind == "engineer"
    val name get() = fullName.ifBlank { username }
}

@Serializable class Equipment(
    val id: Long, val name: String, val inventoryNo: String = "", val type: String = "", val serial: String = "",
    val locationId: Long? = null, val isActive: Boolean = true, val isCrane: Boolean = false,
    /** Position on the plant map, fractions 0..1 of the image. */
    val x: Double? = null, val y: Double? = null,
)

@Serializable class Meter(val equipmentId: Long, val at: Instant, val hours: Double, val userId: Long? = null, val correction: Boolean = false)

@Serializable class ServiceUnit(
    val id: Long, val equipmentId: Long, val name: String, val intervalHours: Double? = null, val intervalDays: Int? = null,
    var lastServiceAt: Instant? = null, var lastServiceHours: Double = 0.0, val isActive: Boolean = true,
) {
    val rule get() = listOfNotNull(intervalHours?.let { "каждые ${num(it)} ч" }, intervalDays?.let { "каждые $it дн." }).joinToString(" или ")
}

@Serializable class Service(val equipmentId: Long, val unitId: Long, val at: Instant, val hours: Double, val note: String = "", val userId: Long? = null)

@Serializable class Incident(
    val id: Long, var kind: String = "incident", val title: String, var description: String = "", var status: String = "open",
    val occurredAt: Instant, val equipmentId: Long, val authorId: Long? = null, val source: String = "staff",
    val replaced: Boolean = false, val replacementNote: String = "", var closeNote: String = "",
    val units: MutableList<IncidentUnitSeed> = mutableListOf(), var escalatedAt: Instant? = null, val hoursAtOpen: Double? = null,
    var closedAt: Instant? = null, var closedBy: Long? = null, var closing: FailureCloseReq? = null,
)
@Serializable class IncidentUnitSeed(val unitId: Long, var replaced: Boolean = false)

@Serializable class Photo(val id: Long, val userId: Long? = null, val createdAt: Instant) {
    /** Uploaded bytes; null for seeded photos, which are served as a plain placeholder. */
    @Transient var bytes: ByteArray? = null
    @Transient var key: String? = null
}

@Serializable class Item(
    val id: Long, var position: Int = 0, val text: String, val answerType: String, val options: List<String>? = null,
    val unit: String = "", val minValue: Double? = null, val maxValue: Double? = null, val required: Boolean = true,
    var value: String? = null, var answeredAt: Instant? = null, val photo: String = "none",
    val serviceUnitId: Long? = null, val isMeter: Boolean = false, val photos: MutableList<Photo> = mutableListOf(),
) {
    val done get() = if (answerType == "status") value == "done" else !value.isNullOrEmpty()
    val number get() = value?.replace(',', '.')?.toDoubleOrNull()
    val outOfRange get() = answerType == "number" && number?.let { v ->
        (minValue != null && v < minValue) || (maxValue != null && v > maxValue) } == true
}

@Serializable class Comment(val id: Long, val userId: Long, val text: String, val createdAt: Instant)

@Serializable class Order(
    val id: Long, val title: String, var status: String, val equipmentId: Long? = null, val assigneeId: Long, val reviewerId: Long? = null,
    var executorId: Long? = null, var reviewComment: String = "", val createdAt: Instant, val dueAt: Instant? = null,
    var startedAt: Instant? = null, var submittedAt: Instant? = null, var completedAt: Instant? = null,
    val items: List<Item> = emptyList(), val comments: MutableList<Comment> = mutableListOf(),
) {
    var updatedAt: Instant = listOfNotNull(createdAt, startedAt, submittedAt, completedAt).max()
}

@Serializable class Task(
    val id: Long, val title: String, val description: String = "", val day: Instant, var assigneeId: Long, val createdById: Long,
    val equipmentId: Long? = null, val unitId: Long? = null, var status: String = "assigned", var lastComment: String = "",
    val photos: MutableList<Long> = mutableListOf(), val laborHours: Double? = null,
    val events: MutableList<TaskEventDto> = mutableListOf(),
) {
    var updatedAt: Instant = day
    /** Former assignees, who still see a task they passed on. */
    val watchers = mutableSetOf<Long>()
}

@Serializable class Stock(val userId: Long, val itemName: String, val category: String = "", val unit: String = "шт",
    val inventoryNo: String = "", val qty: Double, val since: Instant? = null)

@Serializable class ToolRequest(val id: Long, val userId: Long, val toolText: String, val analogLink: String = "", val reason: String = "",
    val quantity: Double = 1.0, var status: String = "new", val createdAt: Instant, var takenAt: Instant? = null)

class Feedback(val userId: Long, val kind: String, val text: String, val screen: String, val at: Instant)

/** The whole seed file: [PortalState] keeps these lists and changes them as the API is called. */
@Serializable class Seed(
    val appVersion: String = "", val locations: Map<Long, String> = emptyMap(),
    val users: List<User>, val equipment: List<Equipment>, val meters: List<Meter> = emptyList(),
    val units: List<ServiceUnit> = emptyList(), val services: List<Service> = emptyList(),
    val incidents: List<Incident> = emptyList(), val orders: List<Order> = emptyList(), val tasks: List<Task> = emptyList(),
    val stock: List<Stock> = emptyList(), val toolRequests: List<ToolRequest> = emptyList(),
)

fun num(v: Double): String = if (v == Math.rint(v)) v.toLong().toString() else "%.2f".format(java.util.Locale.ROOT, v).trimEnd('0')
