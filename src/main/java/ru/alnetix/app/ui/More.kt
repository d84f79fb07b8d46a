package ru.alnetix.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Ссылка на полный список под пятью первыми строками раздела; при [count] ≤ 5 её нет. */
@Composable
internal fun More(count: Int, onClick: () -> Unit) {
    if (count > 5) TextButton(onClick = onClick) { Text("Все ($count) →") }
}
