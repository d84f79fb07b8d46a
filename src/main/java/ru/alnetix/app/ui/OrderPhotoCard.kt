/*
 * Draws one order photo at full width inside a column, loaded through Coil's AsyncImage and scaled
 * to fit without cropping. Tapping it sets the shared viewPhoto state to null.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.db.PhotoEntity

// Full-size photo; a tap closes the viewer.
@Composable
internal fun ColumnScope.OrderPhotoCard(
    p: PhotoEntity,
    repo: Repository,
    viewPhoto: MutableState<PhotoEntity?>
) {
    // Copied to a local so the null check below can smart-cast it to String.
    val path = p.path
    // A local file wins when present; only photos without a path are loaded by URL from serverId,
    // which must then be non-null or !! throws.
    val model: Any = if (path != null) File(path) else repo.client.photoUrl(p.serverId!!)
    AsyncImage(
        model = model,
        contentDescription = "Фото",
        modifier = Modifier.fillMaxWidth().clickable { viewPhoto.value = null },
        contentScale = ContentScale.Fit
    )
}
