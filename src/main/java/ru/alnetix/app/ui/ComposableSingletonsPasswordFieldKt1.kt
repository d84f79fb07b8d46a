package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The label lambda takes RowScope because a TextButton places its content in a Row.
 */
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$PasswordFieldKt` {

    // --- TextButton label ---
    @JvmField
    var lambda_1: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Сменить")
    }
}
