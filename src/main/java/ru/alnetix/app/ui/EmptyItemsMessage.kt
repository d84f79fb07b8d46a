package ru.alnetix.app.ui

import androidx.compose.runtime.Composable
import ru.alnetix.app.data.db.OrderEntity

/** Вместо чек-листа: пунктов нет или они ещё не загружены с сервера. */
@Composable
internal fun EmptyItemsMessage(o: OrderEntity) {
    // hasItems with an empty list means the order truly has no items. Without it, items were never
    // fetched.
    Empty(if (o.hasItems) "В наряде нет пунктов" else "Пункты наряда ещё не загружены (нужна связь)")
}
