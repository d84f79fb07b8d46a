/*
 * Shows the signed-in user's checked-out tools as a list of cards. One remote handle, created by
 * rememberRemote from myInventory and keyed on Unit, feeds the refresh action in the top bar, the
 * empty-state line and the list. Each card shows the item name, a muted line with the inventory
 * number and issue date, and a pill with the days held, which daysOut computes.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import ru.alnetix.app.data.api.StockDto
import ru.alnetix.app.getRepo

@Composable
fun ToolsScreen() {
    val client = LocalContext.current.getRepo().client
    // The same inv handle goes to RefreshAction and StateLine, so refreshing and the empty or
    // status line both work from this one request.
    val inv = rememberRemote(Unit) { client.api().myInventory() }
    Scaffold(
        topBar = {
            ScreenBar(
                title = { Text("Мой инструмент", fontWeight = FontWeight.Black) },
                actions = { RefreshAction(inv) },
            )
        },
    ) { pad ->
        val items = inv.data.orEmpty()
        // Null data, from a request not yet answered or one that failed, and an empty list both
        // reach this branch, because orEmpty turns null into an empty list.
        if (items.isEmpty()) {
            Box(Modifier.padding(pad)) {
                StateLine(inv, "За вами ничего не числится")
            }
        } else {
            LazyColumn(
                Modifier.padding(pad), contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(items) { a ->
                    CheckCard {
                        Row(
                            Modifier.fillMaxWidth(), Arrangement.SpaceBetween,
                            Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the text column all the width the pill leaves, so
                            // long names wrap and the pill stays at the right edge.
                            Column(Modifier.weight(1f)) {
                                Text(a.itemName, fontWeight = FontWeight.Bold)
                                Text(
                                    buildString {
                                        // A blank inventory number is left out completely instead
                                        // of being printed as an empty value.
                                        if (a.inventoryNo.isNotBlank()) append(a.inventoryNo)
                                        if (!a.since.isNullOrBlank()) {
                                            // Only the first 10 characters of since are kept, so a
                                            // value like "2024-03-05T10:00" shows as its date
                                            // part; shorter strings pass through whole. With a
                                            // blank inventory number the line starts with the separator.
                                            append(" · с ").append(a.since.take(10))
                                        }
                                    },
                                    color = CheckColors.Muted,
                                    fontSize = 13.sp,
                                )
                            }
                            // No pill is shown when since is missing or unparsable. d = 0, or a
                            // negative d from a future date, shows "сегодня". d = 1 shows "1 дн.
                            // на руках" on the Heat colour. d = 2 or more switches to Danger.
                            a.daysOut()?.let { d ->
                                StatePill(
                                    text = if (d > 0) "$d дн. на руках" else "сегодня",
                                    bg = if (d > 1) CheckColors.Danger else CheckColors.Heat,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Сколько полных дней инструмент на руках (по дате [StockDto.since]); null — дата не пришла или не разобрана. */
private fun StockDto.daysOut(): Long? = since?.let { s ->
    runCatching { ChronoUnit.DAYS.between(LocalDate.parse(s.take(10)), LocalDate.now()) }.getOrNull()
}
