// Stand-in for the portal server's assistant (assistant/status, assistant/chat), which can't be had here,
// and for the language model behind it, which no package served here offers: a plain responder that
// answers from the signed-in user's own data, with links in the [text](#/route) form the app opens.
package server

import ru.alnetix.app.data.api.ChatReq
import ru.alnetix.app.data.api.ChatRes

private val TOPICS = mapOf(
    "orders" to listOf("наряд", "чек-лист", "провер"),
    "tasks" to listOf("задани", "задач", "поручен"),
    "equipment" to listOf("оборуд", "отказ", "неисправ", "авари", "кран", " то ", "обслуж", "ремонт"),
    "tools" to listOf("инструмент", "заявк", "склад"),
)
private val GENERAL = listOf("привет", "здравств", "сводк", "что у меня", "мои", "мне", "сегодня", "работ", "дела", "помо")

fun PortalState.chat(u: User, r: ChatReq): ChatRes {
    val q = " " + r.messages.lastOrNull { it.role == "user" }?.content.orEmpty().lowercase() + " "
    val asked = TOPICS.filterValues { words -> words.any { it in q } }.keys
    val offtopic = asked.isEmpty() && GENERAL.none { it in q }
    val topics = asked.ifEmpty { TOPICS.keys }
    val parts = mutableListOf<String>()
    if (offtopic) parts += "Я отвечаю о ваших нарядах, заданиях, оборудовании и заявках. Вот что есть сейчас:"
    fun <T> list(items: List<T>, line: (T) -> String) = items.take(5).joinToString("\n") { "• " + line(it) } +
        if (items.size > 5) "\n• …и ещё ${items.size - 5}" else ""

    if ("orders" in topics) {
        val exec = orders.filter { canExecute(u, it) }.sortedBy { it.dueAt }
        val review = orders.filter { canReview(u, it) }
        val now = java.time.Instant.now()
        parts += if (exec.isEmpty()) "**Наряды:** к выполнению нет. [Все наряды](#/orders)"
        else "**Наряды к выполнению: ${exec.size}**\n" + list(exec) {
            "[#${it.id} ${it.title}](#/order/${it.id})" + if (it.dueAt != null && it.dueAt < now) " — просрочен" else ""
        }
        if (review.isNotEmpty()) parts += "**На проверке у вас: ${review.size}**\n" + list(review) { "[#${it.id} ${it.title}](#/order/${it.id})" }
    }
    if ("tasks" in topics) {
        val open = tasks.filter { it.assigneeId == u.id && it.status in setOf("assigned", "in_progress", "paused") }.sortedBy { it.day }
        parts += if (open.isEmpty()) "**Задания:** открытых нет. [Задания](#/tasks)"
        else "**Открытые задания: ${open.size}**\n" + list(open) { "[#${it.id} ${it.title}](#/task/${it.id})" }
    }
    if ("equipment" in topics) {
        val bad = equipment.filter { it.isActive && (it.isCrane || "кран" !in q) }.map { it to health(it) }.filter { it.second.state != "ok" }
        val ru = mapOf("alarm" to "авария", "fault" to "неисправность", "due" to "требуется ТО", "soon" to "скоро ТО")
        parts += if (bad.isEmpty()) "**Оборудование:** всё в норме. [Оборудование](#/equipment)"
        else "**Оборудование требует внимания: ${bad.size}**\n" + list(bad) { (e, h) -> "[${e.name}](#/equipment/${e.id}) — ${ru[h.state]}" } +
            if (u.craneMap) "\n[Краны](#/cranes)" else ""
    }
    if ("tools" in topics) {
        val open = toolRequests.filter { it.userId == u.id && it.status in setOf("new", "approved", "ordered") }
        val held = stock.count { it.userId == u.id }
        parts += "**Заявки на инструмент в работе: ${open.size}** — [заявки](#/requests)" +
            (if (open.isEmpty()) "" else "\n" + list(open) { it.toolText }) + "\nЗа вами числится позиций: $held — [мой инструмент](#/my-tools)"
    }
    return ChatRes("${u.name}, " + parts.joinToString("\n\n").replaceFirstChar { it.lowercase() }, offtopic)
}
