/*
 * Keeps the orders list screen's search placeholder and refresh icon as reusable composable
 * lambdas in reassignable @JvmField vars on a singleton.
 */
package ru.alnetix.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object OrdersScreenLambdas {

    @JvmField
    var searchPlaceholder: @Composable (() -> Unit) = @Composable {
        // With no receiver, this fits slots typed as a plain composable, such as a text field
        // placeholder.
        Text("Название, оборудование, №")
    }

    // --- Refresh icon ---
    @JvmField
    var refreshIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Обновить",
        )
    }
}
