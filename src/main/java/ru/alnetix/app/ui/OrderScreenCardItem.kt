package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.data.db.ItemEntity
import ru.alnetix.app.data.db.PhotoEntity

/**
 * Карточка пункта заказа на всю ширину: поля, фото и кнопка съёмки.
 */
@Composable
internal fun OrderScreenCardItem(
    itemsState: State<List<ItemEntity>>,
    editable: Boolean,
    photosState: State<List<PhotoEntity>>,
    meState: State<MeDto?>,
    repo: Repository,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    ctx: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    captureState: MutableState<Pair<Long, File>?>,
    viewPhotoState: MutableState<PhotoEntity?>,
) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        AndroidView(
            factory = { c ->
                InputCardRowView(c).apply {
                    // The listener is set once in factory, so it reads itemsState at call time
                    // rather than capturing a list that would go stale.
                    setListener { id, slot, value ->
                        scope.launch {
                            // The order id is read before the slot update so a sync error can
                            // still be looked up for the same order afterwards; if no item matches
                            // the id, the update still runs but no error is shown.
                            val oid = orderItems(itemsState).firstOrNull { it.id == id }?.orderId
                            repo.updateCardSlot(id, slot, value)
                            if (oid != null) repo.lastSyncError(oid)?.let { toast(ctx, it) }
                        }
                    }
                }
            },
            update = { v ->
                val items = orderItems(itemsState)
                val order = orderOf(items)
                val me = meState.value
                val iCreator = me?.id == order?.createdBy
                val iReviewer = me?.role in setOf("inspector", "admin") &&
                    me?.id != order?.executorId
                val row = orderItems(itemsState).firstOrNull()
                if (row != null) {
                    // Only the first item feeds the view; a missing status is treated as "new".
                    // With no items, refresh is skipped and the view keeps its last state.
                    v.refresh(row, order?.status ?: "new", iCreator, iReviewer)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
        // фото под полями — только если allow_photo
        val allowPhoto = orderItems(itemsState).firstOrNull()?.allowPhoto != false
        if (allowPhoto) {
            Thumbnails(
                editable = editable && !isBusy(busyState),
                onTap = { viewPhotoState.value = it },
                onRemove = { p -> runBg(scope, busyState, ctx) { repo.deletePhoto(p) } },
            )
            // The capture button is hidden, not disabled, while busy, which prevents a second
            // capture during a background task.
            if (editable && !isBusy(busyState)) {
                PhotoButton {
                    val file = photoFile(ctx)
                    // The file is stored before the camera starts so the result callback knows
                    // where the picture was written; the id slot is 0.
                    captureState.value = 0L to file
                    // The authority must match the FileProvider declared as packageName plus
                    // ".fileprovider", or getUriForFile throws.
                    camera.launch(FileProvider.getUriForFile(
                        ctx, "${ctx.packageName}.fileprovider", file))
                }
            }
        }
    }
}
