/*
 * Shared Compose UI helpers: a Material 3 theme chosen by system dark mode, status labels and
 * colors, pill badges, a long toast and a lifecycle-bound polling loop. StatusBadges passes a
 * status key through STATUS_RU and statusColor into Badge, and adds a red badge when overdue.
 * WhileVisible runs a suspend block at once, then after every interval, while the lifecycle is at
 * least STARTED.
 */
package ru.alnetix.app.ui

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

// Голубая (индиго) тема
private val Light = lightColorScheme(primary = Color(0xFF2563EB), secondary = Color(0xFF475569), tertiary = Color(0xFF7C3AED))
private val Dark = darkColorScheme(primary = Color(0xFF7AA7FF), secondary = Color(0xFF94A3B8), tertiary = Color(0xFFB794F6))

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // The system setting is read during composition, so a dark-mode switch swaps Light and Dark.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) Dark else Light, content = content)
}

/**
 * Keys are the raw status strings that statusColor also matches.
 */
val STATUS_RU = mapOf("new" to "Новый", "in_progress" to "В работе", "review" to "На проверке", "completed" to "Выполнен", "cancelled" to "Отменён")

/**
 * Any status not listed, including an empty one, falls through to gray.
 */
fun statusColor(status: String): Color = when (status) {
    "completed" -> Color(0xFF16A34A)
    "review" -> Color(0xFF7C3AED)
    "in_progress" -> Color(0xFFD97706)
    "new" -> Color(0xFF2563EB)
    else -> Color(0xFF64748B)
}

@Composable
fun Badge(text: String, color: Color) {
    // RoundedCornerShape(50) rounds corners by 50 percent, giving a pill; only the border and text
    // take the color.
    Surface(shape = RoundedCornerShape(50), color = Color.Transparent, border = BorderStroke(1.dp, color)) {
        Text(text, color = color, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 9.dp, vertical = 2.dp))
    }
}

@Composable
fun StatusBadges(status: String, overdue: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // An unmapped status such as "archived" is shown as-is, in gray.
        Badge(STATUS_RU[status] ?: status, statusColor(status))
        if (overdue) Badge("просрочен", Color(0xFFDC2626))
    }
}

fun toast(ctx: android.content.Context, text: String) = Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()

@Composable
fun currentContext(): android.content.Context = LocalContext.current

/**
 * Автообновление раз в everyMs, ТОЛЬКО пока экран на переднем плане.
 * Коррутина привязана к lifecycle через repeatOnLifecycle — в фоне она
 * полностью останавливается (и возобновляется при возврате).
 */
@Composable
fun WhileVisible(everyMs: Long = 30_000L, block: suspend () -> Unit) {
    val owner = LocalLifecycleOwner.current
    // The running loop always calls the newest block without restarting the effect when the caller
    // passes a new lambda.
    val current by rememberUpdatedState(block)
    LaunchedEffect(owner) {
        // The inner block is cancelled below STARTED and started fresh on return, so each return
        // fires an immediate call again.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            current()                // мгновенный запрос при открытии
            while (true) { delay(everyMs); current() }
        }
    }
}
