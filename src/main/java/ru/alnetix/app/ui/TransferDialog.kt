/*
 * Shows a dialog for handing a task to another active colleague, who is found by searching a list
 * and must be given a mandatory reason. People come from the repository client through
 * rememberRemote. The query, reason and selection are held in remembered state, and the filtered
 * list is rebuilt on each recomposition. Confirming passes the chosen person's id and the trimmed
 * reason to onSave, while Cancel or dismissing the dialog calls onDismiss.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.PersonDto
import ru.alnetix.app.getRepo

@Composable
internal fun TransferDialog(
    current: Long,
    onDismiss: () -> Unit,
    onSave: (newOwner: Long, reason: String) -> Unit,
) {
    val context = LocalContext.current
    val client = context.getRepo().client
    // The list leaves out inactive people and the person whose id equals current, so the task
    // cannot be handed back to that person.
    val active = rememberRemote(Unit) { client.api().people().filter { it.isActive && it.id != current } }
    val q = remember { mutableStateOf("") }
    val why = remember { mutableStateOf("") }
    val pick = remember { mutableStateOf<PersonDto?>(null) }
    // Несколько слов — все должны быть в ФИО или должности.
    val words = q.value.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    // Until data arrives the list is empty. Words match as substrings, so the query "iv eng"
    // matches "Ivan Petrov Engineer". A blank query yields no words, all() is true, and everyone
    // is kept. At most the first 30 matches are shown.
    val matches = active.data.orEmpty()
        .filter { p ->
            val hay = "${p.displayName} ${p.position?.name ?: ""}".lowercase()
            words.all { it in hay }
        }
        .take(30)
    // Confirm needs a selection and a non-blank reason. The selection stays set even after the
    // query hides that row, so confirming still sends that person.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { pick.value?.let { onSave(it.id, why.value.trim()) } },
                enabled = pick.value != null && why.value.isNotBlank(),
            ) { Text("Передать") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } },
        title = { Text("Передать задание") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                OutlinedTextField(
                    q.value,
                    { q.value = it },
                    label = { Text("Найти коллегу…") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // The fixed size keeps the list from growing the dialog when there are many
                // matches.
                LazyColumn(modifier = Modifier.fillMaxWidth().size(400.dp, 220.dp)) {
                    // Rows are keyed by id, so two people with the same id would break the lazy
                    // list.
                    items(matches, key = { it.id }) { p ->
                        val selected = pick.value?.id == p.id
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { pick.value = p }
                                .background(
                                    if (selected) MaterialTheme.colorScheme.primaryContainer
                                    else MaterialTheme.colorScheme.surface,
                                )
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                p.displayName,
                                style = MaterialTheme.typography.bodyLarge,
                                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer
                                else MaterialTheme.colorScheme.onSurface,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            )
                        }
                        // A divider follows every row, the last one included.
                        Divider()
                    }
                }
                // This field is not single-line, so the reason may span several lines.
                OutlinedTextField(
                    why.value,
                    { why.value = it },
                    label = { Text("Основание (обязательно)") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
