package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// A composable that draws a single status line centred in a padded box,
// showing an error, the loading text, or the given text.
@Composable
fun StateLine(remote: Remote<*>, empty: String) {
    // The box fills all the space its parent allows and centres the line in it. This makes it a
    // placeholder for a whole area rather than a list row.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        // The colour test repeats the error check so the tint always matches the error branch.
        Text(
            when { remote.error != null -> "⚠ ${remote.error}"
                   // Null data counts as still loading, so the empty text shows only once data has
                   // arrived and loading is over. Error is checked first and wins even while
                   // loading.
                   remote.loading || remote.data == null -> "Загрузка…"
                   else -> empty },
            color = if (remote.error != null) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.secondary,
        )
    }
}
