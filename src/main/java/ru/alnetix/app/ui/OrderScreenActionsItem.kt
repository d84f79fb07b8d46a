/*
 * Renders the order screen's action row and starts repository calls from its buttons. Both buttons
 * run their work through runBg with the same busyState and take their enabled flag from
 * isBusy(busyState), so one busy flag governs both.
 */
package ru.alnetix.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.db.ItemEntity
import ru.alnetix.app.data.db.OrderEntity

/**
 * Блок действий: «Начать работу» для нового заказа без исполнителя и «Сдать».
 */
@Composable
internal fun OrderScreenActionsItem(
    order: OrderEntity,
    repo: Repository,
    orderId: Long,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    ctx: Context,
    itemsState: State<List<ItemEntity>>,
) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The start button is composed only when status is exactly "new" and executorId is null;
        // otherwise it is left out of the row rather than disabled.
        if (order.status == "new" && order.executorId == null) {
            OutlinedButton(
                onClick = { scope.run { runBg(this, busyState, ctx) { repo.start(orderId) } } },
                modifier = Modifier,
                enabled = !isBusy(busyState),
            ) { OrderScreenLambdas.startLabel(this) }
        }
        // Submitting needs at least one item: an empty itemsState list keeps the button disabled
        // even when not busy.
        val canSubmit = !isBusy(busyState) && itemsState.value.isNotEmpty()
        Button(
            onClick = {
                scope.run {
                    runBg(this, busyState, ctx) {
                        // submit returns a nullable message; only a non-null one reaches toast.
                        repo.submit(orderId)?.let { msg -> toast(ctx, msg) }
                    }
                }
            },
            modifier = Modifier.weight(1f),
            enabled = canSubmit,
        ) { OrderScreenLambdas.submitLabel(this) }
    }
}
