package ru.alnetix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.math.roundToInt
import ru.alnetix.app.data.api.MapDto

/**
 * Схема [map] с оборудованием: картинка [imageUrl], на ней метки (x, y — доли ширины и высоты
 * схемы) цветом состояния с числом открытых отказов; нажатие на метку — [open] с id оборудования.
 * Увеличение до 5 раз жестами или кнопками; оборудование без места на схеме перечислено ниже.
 */
object IncidentMapContent {
    /** Сдвиг, при котором схема в [scale] раз больше окна wPx × hPx не уходит краями внутрь окна. */
    fun clampShift(wPx: Float, hPx: Float, shift: Offset, scale: Float): Offset {
        // Scaling is about the centre, so each side grows by (scale − 1) / 2 of the window. For
        // example, width 1000 px at scale 2 gives maxX 500, so shift.x stays within −500..500. At
        // scale 1 both bounds are 0 and the map cannot move.
        val maxX = wPx * (scale - 1f) / 2f
        val maxY = hPx * (scale - 1f) / 2f
        // scale must be at least 1. Below 1, maxX is negative, the range is reversed and coerceIn
        // throws.
        return Offset(shift.x.coerceIn(-maxX, maxX), shift.y.coerceIn(-maxY, maxY))
    }

    @Composable
    operator fun invoke(map: MapDto, imageUrl: String, open: (Long) -> Unit) {
        // Ratio, zoom and shift reset when imageUrl changes, so a new image starts unzoomed. The
        // box uses 1.5 until the image's success callback runs.
        val ratio = remember(imageUrl) { mutableStateOf(1.5f) }
        val scale = remember(imageUrl) { mutableStateOf(1f) }
        val shift = remember(imageUrl) { mutableStateOf(Offset.Zero) }
        // clipToBounds stops the zoomed layer from drawing outside the box.
        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(ratio.value).clipToBounds()) {
            val wPx = constraints.maxWidth.toFloat()
            val hPx = constraints.maxHeight.toFloat()
            // Gesture handling restarts when the size changes, so it always works with the current
            // wPx and hPx.
            Box(
                Modifier.fillMaxSize()
                    .pointerInput(wPx, hPx) { incidentMapGestures(scale, shift, wPx, hPx) }
                    .graphicsLayer {
                        // The transform applies to the image and the markers together, so markers
                        // stay on their spots at any zoom.
                        scaleX = scale.value; scaleY = scale.value
                        translationX = shift.value.x; translationY = shift.value.y
                    },
            ) {
                // FillBounds stretches the image to the box, so the x and y fractions land on the
                // same spots of the image as long as the box keeps the image's aspect.
                AsyncImage(model = imageUrl, contentDescription = "Схема", modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds, onSuccess = IncidentMapImageRatio(ratio))
                map.equipment.forEach { e ->
                    val x = e.x ?: return@forEach
                    val y = e.y ?: return@forEach
                    // The offset places the marker's top-left corner. For example, x = 0.25 in a
                    // 1000 px wide box puts it at 250 px.
                    Text(
                        if (e.openIncidents > 0) "● ${e.openIncidents}" else "●",
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier
                            .offset { IntOffset((x * wPx).roundToInt(), (y * hPx).roundToInt()) }
                            .background(eqColor(e.state), RoundedCornerShape(50))
                            .clickable(onClick = IncidentMapOpenEquipment(open, e))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            // The buttons sit outside the transformed box, so they neither scale nor move with the
            // map.
            Row(Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                FilledTonalIconButton(onClick = IncidentMapZoomIn(scale, shift, wPx, hPx)) { Icon(Icons.Default.Add, "Крупнее") }
                FilledTonalIconButton(onClick = IncidentMapZoomOut(scale, shift, wPx, hPx)) { Icon(Icons.Default.Remove, "Мельче") }
                FilledTonalIconButton(onClick = IncidentMapReset(scale, shift)) { Text("1:1") }
            }
        }
        // This uses the same rule as the marker loop: a null x or y means the item is not on the
        // map.
        val unplaced = map.equipment.filter { it.x == null || it.y == null }
        if (unplaced.isNotEmpty()) {
            Text("Нет на схеме: " + unplaced.joinToString(", ", transform = IncidentMapName),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
        }
    }
}
