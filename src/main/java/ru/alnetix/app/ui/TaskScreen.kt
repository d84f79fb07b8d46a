/*
 * Shows one task, loaded by id through a remote loader, as a list of cards: actions and transfer,
 * status buttons, photos and a comment box, plus dialogs for transferring the task and viewing a
 * photo full size. Every network action goes through the local run helper, which sets the shared
 * busy flag and turns exceptions into a toast. The camera flow is split: the photos item stores
 * the target file in pendingCameraFileState before launching the camera, and the launcher callback
 * reads and clears it. The busy and photo-viewer states are passed as state objects so the photos
 * item can change them.
 */
package ru.alnetix.app.ui

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.launch
import ru.alnetix.app.R
import ru.alnetix.app.data.api.TaskStatusReq
import ru.alnetix.app.data.api.humanMessage
import ru.alnetix.app.getRepo

@Composable
fun TaskScreen(id: Long, onBack: () -> Unit) {
    val context = LocalContext.current
    val repo = context.getRepo()
    val client = repo.client
    val scope = rememberCoroutineScope()

    // Keyed by id, so a different id starts a fresh load. data stays null until a load succeeds,
    // and callers may assign it directly or call reload.
    val loader = rememberRemote(id) { client.api().task(id) }

    var comment by remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val viewPhotoState = remember { mutableStateOf<Long?>(null) }
    var viewPhoto by viewPhotoState
    // Saveable so that the file picked before launching the camera survives recreation of the
    // activity while the camera app is in front.
    val pendingCameraFileState = rememberSaveable { mutableStateOf<File?>(null) }
    var pendingCameraFile by pendingCameraFileState
    var showTransfer by remember { mutableStateOf(false) }

    // Запускает действие в фоне: пока оно идёт, busy = true; ошибка показывается тостом
    fun run(block: suspend () -> Unit) {
        scope.launch {
            busy = true
            try {
                block()
            } catch (e: Exception) {
                Toast.makeText(context, humanMessage(e), Toast.LENGTH_LONG).show()
            } finally {
                busy = false
            }
        }
    }

    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val f = pendingCameraFile.also { pendingCameraFile = null }
        if (f == null) return@rememberLauncherForActivityResult
        // A cancelled or failed capture leaves an unused file, so it is deleted here.
        if (!success) {
            f.delete()
            return@rememberLauncherForActivityResult
        }
        run {
            taskCameraUpload(loader, context, f, client, id)
        }
    }

    Scaffold(
        topBar = {
            ScreenBar(
                { Text(stringResource(R.string.nav_screen_task) + " #" + id) },
                { BackIcon(onBack) },
                { RefreshAction(loader) },
            )
        },
    ) { pad ->
        val data = loader.data
        // While loading or after a failed load, only the state line is shown and the list is
        // skipped.
        if (data == null) {
            Box(Modifier.padding(pad)) {
                StateLine(loader, "")
            }
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.padding(pad).imePadding(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                TaskActionsTransferCard(
                    task = data,
                    anyBusy = busy,
                    onTransferClick = { showTransfer = true },
                )
            }
            // The status response replaces loader.data directly, so no reload is needed after a
            // status change.
            if (data.canChange) item {
                TaskStatusButtons(data.status, busy) { status, text ->
                    run { loader.data = client.api().taskStatus(id, TaskStatusReq(status, text)) }
                }
            }
            item {
                // The call returns a content lambda, which is run with this item's scope.
                TaskScreenPhotosItem(data, client, viewPhotoState, context, cameraLauncher, pendingCameraFileState, busyState)
                    .invoke(this)
            }
            item {
                TaskCommentInputCard(
                    comment = comment,
                    isEmpty = comment.isBlank(),
                    anyBusy = busy,
                    onValueChange = { comment = it },
                    onSend = {
                        run {
                            // The text is cleared and the task reloaded only after the send
                            // succeeds. On an exception, run skips these lines, so the typed
                            // comment stays for a retry.
                            taskComment(client, id, comment, context)
                            comment = ""
                            loader.reload()
                        }
                    },
                )
            }
        }
    }

    if (showTransfer) {
        // The transfer dialog needs the current assignee, so it is not shown until the task is
        // loaded.
        val t = loader.data
        if (t != null) {
            TransferDialog(t.assigneeId, { showTransfer = false }) { target, why ->
                run {
                    taskTransfer(client, id, target, why, context)
                    // The dialog closes only on success. After an error it stays open, showing the
                    // toast.
                    showTransfer = false
                    loader.reload()
                }
            }
        }
    }

    // A local copy lets the null check smart-cast the delegated state.
    val vp = viewPhoto
    if (vp != null) {
        Dialog(onDismissRequest = { viewPhoto = null }) {
            // Tapping the image or outside the dialog clears viewPhoto, which closes it.
            AsyncImage(
                model = client.taskPhotoUrl(vp),
                contentDescription = "Фото",
                modifier = Modifier.fillMaxWidth().clickable { viewPhoto = null },
                contentScale = ContentScale.Fit
            )
        }
    }
}
