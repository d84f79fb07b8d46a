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
        // Busy is set before launching so the UI can block repeat taps while the request runs.
        setRequestsBusy(busy, true)
        scope.launch {
            try {
                val api = client.api()
                val req = ToolRequestReq(
                    what = requestsWhat(what).trim(),
                    why = requestsWhy(why).trim(),
                    link = requestsLink(link).trim(),
                    qty = qty.value.replace(',', '.').toDoubleOrNull() ?: 1.0,
                )
                api.createToolRequest(req)
                // Fields are cleared only after the request succeeds, so a failed send keeps the
                // user's input.
                setRequestsWhat(what, "")
                setRequestsWhy(why, "")
                setRequestsLink(link, "")
                setRequestsQty(qty, "1")
                ctx.toast("Заявка отправлена")
                remote.reload()
            } catch (e: Throwable) {
                ctx.toast(humanMessage(e))
            } finally {
                // Busy is cleared on success and failure alike, so the form never stays locked.
                setRequestsBusy(busy, false)
            }
        }
    }
}
