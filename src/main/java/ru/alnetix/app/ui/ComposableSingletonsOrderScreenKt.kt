package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds each lambda in one shared field, so screens reuse the same instance on every recomposition
 * instead of allocating a new one.
 */
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$OrderScreenKt` {

    // Wraps a separately compiled lambda class as a composable lambda
    @JvmField
    var lambda_1: @Composable (() -> Unit) =
        composableLambdaInstance(188751195, false, `ComposableSingletons$OrderScreenKt$1`.INSTANCE) as @Composable (() -> Unit)

    // --- Refresh icon ---
    @JvmField
    var lambda_2: @Composable (() -> Unit) = @Composable {
        // contentDescription is the spoken label for the icon-only refresh action; it must not be
        // left null, or screen readers announce nothing.
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Обновить",
        )
    }

    // --- Notice (submission pending) ---
    @JvmField
    var lambda_3: @Composable (LazyItemScope.() -> Unit) = @Composable {
        // Uses the theme's tertiary colour, so the pending-submission notice follows light and
        // dark schemes.
        Notice(
            "⟳ Наряд будет сдан при появлении связи. Данные сохранены на устройстве.",
            MaterialTheme.colorScheme.tertiary,
        )
    }

    // --- OutlinedButton (Взять в работу) ---
    @JvmField
    var lambda_4: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Взять в работу")
    }

    // --- Button (Сдать наряд) ---
    @JvmField
    var lambda_5: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Сдать наряд")
    }

    // --- OutlinedButton (📷 Фото) ---
    @JvmField
    var lambda_6: @Composable (RowScope.() -> Unit) = @Composable {
        Text("📷 Фото")
    }

    // --- Комментарий ---
    @JvmField
    var lambda_7: @Composable (() -> Unit) = @Composable {
        Text("Комментарий (обязателен при возврате)")
    }

    /**
     * The integer passed to composableLambdaInstance is the lambda's group key; each field needs
     * its own distinct value, and false marks the lambda as untracked.
     */
    @JvmField
    var lambda_8: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(-1593073608, false, `ComposableSingletons$OrderScreenKt$10`.INSTANCE) as @Composable (RowScope.() -> Unit)

    @JvmField
    var lambda_9: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(-1795513375, false, `ComposableSingletons$OrderScreenKt$11`.INSTANCE) as @Composable (RowScope.() -> Unit)

    /**
     * Here the wrapped class is numbered 2 while the field is lambda_10, so field order does not
     * follow class numbering.
     */
    @JvmField
    var lambda_10: @Composable (() -> Unit) =
        composableLambdaInstance(-2076050236, false, `ComposableSingletons$OrderScreenKt$2`.INSTANCE) as @Composable (() -> Unit)

    @JvmField
    var lambda_11: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(80438075, false, `ComposableSingletons$OrderScreenKt$3`.INSTANCE) as @Composable (RowScope.() -> Unit)
}
