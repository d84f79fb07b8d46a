/*
 * Fills a lazy row with one filter chip per triple, and all chips share one mutable filter state.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

internal class OrdersFilterRowContent(
    private val filters: List<Triple<String, String, Int>>,
    private val filter: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Clicking a chip stores its key, which marks that chip selected; a triple ("done",
        // "Done", 3) shows "Done · 3".
        lazyRow.items(filters) { (key, label, count) ->
                    FilterChip(
                        selected = filter.value == key,
                        onClick = { filter.value = key },
                        label = { Text("$label · $count") }
                    )
        }
    }
}
