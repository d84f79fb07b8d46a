/*
 * Holds the order screen's fixed composable pieces (an icon, a pending-submission notice and
 * several labels) as lambdas in @JvmField vars on a singleton. Callers can pass the stored
 * instance into each slot instead of building a new lambda at each call site. Any var can be
 * reassigned at runtime.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object OrderScreenLambdas {

    // --- Refresh icon ---
    @JvmField
    var refreshIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Обновить",
        )
    }

    // --- Notice (submission pending) ---
    @JvmField
    var pendingSubmitNotice: @Composable (LazyItemScope.() -> Unit) = @Composable {
        // The LazyItemScope receiver lets this be passed straight as a lazy-list item's content.
        // The colour is read from the current theme each time it composes.
        Notice(
            "⟳ Наряд будет сдан при появлении связи. Данные сохранены на устройстве.",
            MaterialTheme.colorScheme.tertiary,
        )
    }

    // --- OutlinedButton (Взять в работу) ---
    @JvmField
    var startLabel: @Composable (RowScope.() -> Unit) = @Composable {
        // The RowScope receivers on this label and the next two match the content slot type of
        // Material 3 buttons.
        Text("Взять в работу")
    }

    // --- Button (Сдать наряд) ---
    @JvmField
    var submitLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Сдать наряд")
    }

    // --- OutlinedButton (📷 Фото) ---
    @JvmField
    var photoLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("📷 Фото")
    }

    // --- Комментарий ---
    @JvmField
    var reviewCommentLabel: @Composable (() -> Unit) = @Composable {
        Text("Комментарий (обязателен при возврате)")
    }
}
