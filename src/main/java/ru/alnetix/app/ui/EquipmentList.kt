/*
 * Builds the content of a lazy list with one clickable card per equipment item, showing a state
 * dot, the name, a grey detail line and a state label. Each item's health is looked up in the map
 * by its id as a string. Cards are keyed by id, and a tap passes that id to onOpen. The result is
 * a lambda with a LazyListScope receiver, so the caller runs it inside a lazy column's content.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto

internal fun equipmentList(
  shown: List<EquipmentItemDto>,
  health: Map<String, HealthDto>,
  onOpen: (Long) -> Unit,
): LazyListScope.() -> Unit = {
  items(shown, key = { it.id }) {
              // Ids missing from the health map fall back to a default-constructed HealthDto, so
              // every card still renders a state.
              val h = health[it.id.toString()] ?: HealthDto()
              // Keyed on onOpen and the item, so the click lambda is reused across recompositions
              // and rebuilt only when either of them changes.
              val openItem = remember(onOpen, it) { { onOpen(it.id) } }
              ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = openItem)) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                  Box(Modifier.size(10.dp).background(eqColor(h.state), CircleShape))
                  Spacer(Modifier.width(10.dp))
                  // Weight 1f gives this column all width left over after the dot and spacer,
                  // which pushes the state label to the far end.
                  Column(Modifier.weight(1f)) {
                    Text(it.name, fontWeight = FontWeight.Medium)
                    Text(
                      buildString {
                        // A blank type shows as a dash, and each later part is added only when
                        // present. For example, type "", serial "A1", locationId 5 and due 2 give
                        // "— · A1 · локация 5 · Просрочено 2".
                        append(it.type.ifBlank { "—" })
                        if (it.serial.isNotBlank()) append(" · ${it.serial}")
                        if (it.locationId != null) append(" · локация ${it.locationId}")
                        if (h.due > 0) append(" · Просрочено ${h.due}")
                        if (h.soon > 0) append(" · Скоро ${h.soon}")
                      },
                      color = Color.Gray, fontSize = 12.sp,
                    )
                  }
                  // States with no entry in EQ_RU show their raw value.
                  Text(EQ_RU[h.state] ?: h.state, color = eqColor(h.state), fontSize = 10.sp)
                }
              }
            }
}
