package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.alnetix.app.getRepo
import ru.alnetix.app.util.fmtShort

/**
 * Раздел главного экрана об отказах ([kind] = "incident") или неисправностях ("fault"): открытые
 * или все — списком, либо оборудование на схеме (слой «цех» или «краны», если краны доступны).
 * Смена [demo] или [tick] перезагружает данные.
 */
@Composable
internal fun IncQuad(kind: String, demo: Boolean, tick: Int, go: (String) -> Unit) {
    val client = LocalContext.current.getRepo().client
    val status = remember(calculation = IncQuadStatus)
    val onMap = remember(calculation = IncQuadOnMap)
    val layer = remember(calculation = IncQuadLayer)
    val openList = remember(go) { IncQuadOpenEquipmentList(go) }
    // Only kind "fault" switches to fault wording and colours; any other kind is treated as a
    // failure.
    val fault = kind == "fault"
    val chips = listOf(
        Triple("open", "Открытые", !onMap.value && status.value == "open"),
        Triple("all", "Все", !onMap.value && status.value == "all"),
        Triple("map", "🗺 На схеме", onMap.value),
    )
    Quad(if (fault) "⚠ Неисправности" else "❗ Отказы", openList, chips, { k ->
        onMap.value = k == "map"
        // Choosing "map" leaves status untouched, so leaving the map returns to the last list
        // filter.
        if (k != "map") status.value = k
    }) {
        if (onMap.value) {
            // An empty layer falls back to "plant". layer and demo are the keys, and a change of
            // tick forces a reload.
            val map = rememberRemote(layer.value, demo) { client.api().map(layer.value.ifEmpty { "plant" }) }.reloadOn(tick)
            val m = map.data
            // The error shows only while there is no data; once a map has loaded, a later error
            // does not replace it.
            if (m == null) Empty(map.error?.let { "⚠ $it" } ?: "Загрузка…")
            else {
                // The layer switch appears only when the map reports a separate crane layer. The
                // selected chip follows m.kind from the response, not the requested layer.
                if (m.craneMap) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("plant" to "Цех", "crane" to "Краны").forEach { (k, t) ->
                            FilterChip(selected = m.kind == k, onClick = { IncQuadLayerChanged(layer)(k) }, label = { Text(t) })
                        }
                    }
                }
                IncidentMapContent(m, client.mapImageUrl(m.kind, m.imageVersion), remember(go) { IncQuadOpenEquipmentById(go) })
            }
        } else {
            val list = rememberRemote(kind, status.value, demo) {
                // "all" sends a null status, meaning no status filter.
                client.api().incidents(status = status.value.takeIf { it != "all" }, kind = kind)
            }.reloadOn(tick)
            val items = list.data ?: emptyList()
            // These three messages exclude each other, but the rows below still draw whenever data
            // is present, even next to an error.
            if (list.error != null) Empty("⚠ ${list.error}")
            else if (list.data == null) Empty("Загрузка…")
            else if (items.isEmpty()) Empty(if (fault) "Неисправностей нет" else "Отказов нет")
            // At most five incidents are listed, while More receives the full count.
            items.take(5).forEach { inc ->
                key(IncidentIdSelector(inc)) {
                    val open = inc.status == "open"
                    val st = if (open) { if (fault) "неисправность" else "открыт" } else "закрыт"
                    // Open incidents use the "fault" or "alarm" colour by kind; every other status
                    // uses the "ok" colour.
                    val color = if (open) eqColor(if (fault) "fault" else "alarm") else eqColor("ok")
                    // A missing equipment name, time or author is dropped, so no separator
                    // dangles.
                    val sub = listOfNotNull(inc.equipmentName, fmtShort(inc.occurredAt), inc.authorName).joinToString(" · ")
                    Line(inc.title, sub, st, color, remember(inc, go) { IncQuadOpenIncidentEquipment(inc, go) })
                }
            }
            More(items.size, openList)
        }
    }
}
