package ru.alnetix.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.db.OrderEntity

/** Замечание проверяющего к наряду, возвращённому на доработку. */
@Composable
internal fun ReviewCommentBanner(o: OrderEntity) {
    // The comment follows a fixed prefix and is drawn in the theme's error colour.
    Notice("↩ Возвращён на доработку: ${o.reviewComment}", MaterialTheme.colorScheme.error)
}
