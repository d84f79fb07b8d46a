/*
 * Puts the task photo section inside a full-width elevated card so it can serve as a lazy list
 * item. It forwards all seven constructor values unchanged to TaskScreenCardContent and runs it
 * with the card's ColumnScope. Photo taps, the capture file and the busy flag therefore go to the
 * same states the caller passed in.
 */
package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.TaskDto
import java.io.File

internal class TaskScreenPhotosItem(
  private val dto: TaskDto,
  private val client: ApiClient,
  private val viewPhotoState: MutableState<Long?>,
  private val context: Context,
  private val launcher: ManagedActivityResultLauncher<Uri, Boolean>,
  private val pendingCameraFileState: MutableState<File?>,
  private val busyState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
      // fillMaxWidth makes the card span the list's width, whatever the size of its content.
      ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        // Built fresh on each recomposition and run inside the card's ColumnScope; it holds no
        // state of its own, only references to the shared states.
        TaskScreenCardContent(
            dto,
            client,
            viewPhotoState,
            context,
            launcher,
            pendingCameraFileState,
            busyState
          )
          .invoke(this)
      }
    }
}
