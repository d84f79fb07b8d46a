package ru.alnetix.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.io.File
import kotlinx.coroutines.launch
import ru.alnetix.app.data.db.PhotoEntity
import ru.alnetix.app.getRepo
import ru.alnetix.app.util.fmtShort

/**
 * Наряд [id] из Room: бейджи, замечание проверяющего, ошибка отправки, чек-лист с фото, взятие в
 * работу, сдача, проверка и комментарии. Детали подгружаются при открытии и после каждой
 * синхронизации (так приходят отправленные комментарии).
 */
@Composable
fun OrderScreen(id: Long, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    val scope = rememberCoroutineScope()
    val order by remember(id) { repo.dao.order(id) }.collectAsState(null)
    val items = remember(id) { repo.dao.items(id) }.collectAsState(emptyList())
    val photos = remember(id) { repo.dao.photos(id) }.collectAsState(emptyList())
    val comments = remember(id) { repo.dao.comments(id) }.collectAsState(emptyList())
    val syncing by repo.syncing.collectAsState()
    val busy = remember { mutableStateOf(false) }
    val capture = rememberSaveable { mutableStateOf<Pair<Long, File>?>(null) }
    val viewPhoto = remember { mutableStateOf<PhotoEntity?>(null) }
    // Ответ камеры — только успех; файл и пункт взяты из capture, снимок уменьшается и встаёт в очередь.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val (itemId, file) = capture.value ?: return@rememberLauncherForActivityResult
        capture.value = null
        if (!ok) file.delete()
        else scope.launch { try { repo.addPhoto(id, itemId, file) } catch (e: Exception) { CameraSaveErrorToast(ctx, e)(this) } }
    }
    LaunchedEffect(id, syncing) { if (!syncing) repo.loadDetails(id) }
    Scaffold(topBar = {
        ScreenBar({
            Column {
                Text(order?.title ?: "Наряд №$id")
                order?.let { o ->
                    Text(listOfNotNull("№${o.id}", o.equipmentName, o.locationName, "срок ${fmtShort(o.dueAt)}").joinToString(" · "),
                        style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
                }
            }
        }, { BackIcon(onBack) }) {
            IconButton(onClick = { runBg(scope, busy, ctx) { repo.loadDetails(id) } }, content = OrderScreenLambdas.refreshIcon)
        }
    }) { pad ->
        val o = order ?: return@Scaffold Column(Modifier.padding(pad).padding(16.dp)) { Empty("Наряд загружается…") }
        LazyColumn(Modifier.padding(pad).imePadding(), contentPadding = PaddingValues(12.dp), verticalArrangement = Gap,
            content = OrderScreenListContent(o, items, o.canExecute && !o.pendingSubmit, photos, repo.me.collectAsState(),
                repo, scope, busy, ctx, camera, capture, viewPhoto, id, onBack, comments))
    }
    viewPhoto.value?.let { p -> Dialog(onDismissRequest = { viewPhoto.value = null }) { Column { OrderPhotoCard(p, repo, viewPhoto) } } }
}
