/*
 * Draws an order's checklist: a header with how many items are done out of the total, then one
 * divided ItemBlock per item with that item's photos. The class only holds state and callbacks
 * passed in by its caller, and reads them inside invoke, so the list redraws when those State
 * values change. Each ItemBlock's actions flow back into shared state: answering and deleting go
 * through repository calls, taking a photo goes through the camera launcher and capture state, and
 * viewing sets viewPhoto.
 */
package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.io.File

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.data.db.ItemEntity
import ru.alnetix.app.data.db.PhotoEntity
import ru.alnetix.app.data.isDone

class OrderScreenItems(private val items: State<List<ItemEntity>>, private val editable: Boolean, private val photos: State<List<PhotoEntity>>, private val me: State<MeDto?>, private val repo: Repository, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val ctx: Context, private val camera: ManagedActivityResultLauncher<Uri, Boolean>, private val capture: MutableState<Pair<Long, File>?>, private val viewPhoto: MutableState<PhotoEntity?>) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    Column(Modifier.padding(14.dp)) {
      // For example, three items with two passing isDone give a header ending in (2/3).
      val done = this@OrderScreenItems.items.value.count { it.isDone() }
      val total = this@OrderScreenItems.items.value.size
      Text(("\u0427\u0435\u043A-\u043B\u0438\u0441\u0442 ($done/$total)"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
      // The shown number is 1-based, so index 0 shows as 1.
      this@OrderScreenItems.items.value.forEachIndexed { index, item ->
        val num = index + 1
        HorizontalDivider(Modifier.padding(vertical = 10.dp))
        // Photos are matched to items by itemId on each pass, and a photo whose itemId matches no
        // item is never shown.
        val itemPhotos = this@OrderScreenItems.photos.value.filter { it.itemId == item.id }
        val me = this@OrderScreenItems.me.value
        // While the user profile is still null, myId is null and the manager flag is false.
        val myId = if (me != null) me.id else null
        val isManagerMe = if (me != null) me.isManager else false
        // Remembered once per item slot so the same callback instance is reused across recompositions
        val onViewPhoto = remember { { ph: PhotoEntity -> viewPhoto.value = ph } }
        // Answer and photo deletion both go through runBg with the shared busy flag.
        ItemBlock(num, item, itemPhotos, editable, myId, isManagerMe, { answer ->
          runBg(scope, busy, ctx) { repo.answer(item, answer) }
        }, {
          // The item id is passed so that the captured photo is tied to this item.
          orderScreenTakePhoto(ctx, camera, capture, item.id)
        }, onViewPhoto, { ph ->
          runBg(scope, busy, ctx) { repo.deletePhoto(ph) }
        })
      }
    }
  }
}
