/*
 * Links ReviewCard to the repository: the card gets isBusy(busyState) as its busy flag, and its
 * ok/comment result goes through runBg with the same busyState.
 */
package ru.alnetix.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository

@Composable
internal fun OrderScreenReviewAction(
    repo: Repository,
    orderId: Long,
    onBack: () -> Unit,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    ctx: Context,
) {
    ReviewCard(
        busy = isBusy(busyState),
        onAction = { ok, comment ->
            scope.run {
                runBg(this, busyState, ctx) {
                    repo.review(orderId, ok, comment)
                    // onBack follows review in the same block, so it runs only if review returns
                    // without throwing.
                    onBack()
                }
            }
        },
    )
}
