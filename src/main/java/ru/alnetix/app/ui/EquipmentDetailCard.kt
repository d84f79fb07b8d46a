/*
 * Wraps the equipment detail content in a full-width elevated card, so it can be used as a lazy
 * list item.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto

@Composable
fun LazyItemScope.EquipmentDetailCard(h: HealthDto, onHistory: () -> Unit, eq: EquipmentItemDto,
    form: MutableState<String?>) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        // The call returns a function, which is applied here to the card's ColumnScope so the
        // content is laid out inside the card.
        EquipmentDetailScreenCard(h, onHistory, eq, form)(this)
    }
}
