/*
 * Submits a tool request built from four text fields on a coroutine. The form stays marked busy
 * until the attempt ends. On success it clears the fields and reloads the list, and it shows a
 * toast either way.
 */
package ru.alnetix.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.ToolRequestDto
import ru.alnetix.app.data.api.ToolRequestReq
import ru.alnetix.app.data.api.humanMessage

internal class RequestsSubmitClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val client: ApiClient,
    private val ctx: Context,
    private val remote: Remote<List<ToolRequestDto>>,
    private val what: MutableState<String>,
    private val why: MutableState<String>,
    private val link: MutableState<String>,
    private val qty: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the busy flag is on before any suspension; the finally block
        // clears it whether the attempt succeeds or fails.
        busy.value = true
        scope.launch {
            try {
                val api = client.api()
                // A comma is accepted as the decimal mark, so "2,5" gives 2.5; blank or unparsable
                // quantity text falls back to 1.0.
                val req = ToolRequestReq(
                    what = what.value.trim(),
                    why = why.value.trim(),
                    link = link.value.trim(),
                    qty = qty.value.replace(',', '.').toDoubleOrNull() ?: 1.0,
                )
                api.createToolRequest(req)
                // The fields are reset only after the request call returns; if it throws, they
                // keep the user's input.
                what.value = ""
                why.value = ""
                link.value = ""
                qty.value = "1"
                toast(ctx, "Заявка отправлена")
                remote.reload()
            } catch (e: Throwable) {
                toast(ctx, humanMessage(e))
            } finally {
                busy.value = false
            }
        }
    }
}
