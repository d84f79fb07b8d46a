/*
 * When Coil reports a successful load, stores the image's width-to-height ratio in the given
 * state.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class IncidentMapImageRatio(
    private val ratio: MutableState<Float>
) : (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(s: AsyncImagePainter.State.Success) {
        val sz = s.painter.intrinsicSize
        // Zero or unspecified (NaN) sizes fail this check, so the previous ratio stays and there
        // is no division by zero.
        if (sz.width > 0f && sz.height > 0f) {
            ratio.value = sz.width / sz.height
        }
    }
}
