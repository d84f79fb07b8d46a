/*
 * Builds the rows of an order's detail list in a lazy column from the order entity and observed
 * lists of items, photos and comments, plus the current user. Each row is added only when the
 * order's fields call for it, in a fixed sequence: status badges, review banner, sync error,
 * pending-submit notice, items, execute actions, review action, comments. The UI handles passed in
 * are forwarded unchanged to the child composables that need them.
 */
package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.io.File
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.data.db.CommentEntity
import ru.alnetix.app.data.db.ItemEntity
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.data.db.PhotoEntity

internal class OrderScreenListContent(
    private val o: OrderEntity,
    private val items: State<List<ItemEntity>>,
    private val editable: Boolean,
    private val photos: State<List<PhotoEntity>>,
    private val me: State<MeDto?>,
    private val repo: Repository,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val ctx: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val capture: MutableState<Pair<Long, File>?>,
    private val viewPhoto: MutableState<PhotoEntity?>,
    private val orderId: Long,
    private val onBack: () -> Unit,
    private val comments: State<List<CommentEntity>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { StatusBadges(o.status, o.isOverdue) }
        // The review comment shows only while the status is "in_progress"; with any other status,
        // or a blank comment, the banner is skipped.
        if (o.reviewComment.isNotBlank() && o.status == "in_progress") {
            lazyColumn.item { ReviewCommentBanner(o) }
        }
        val syncError = o.syncError
        if (syncError != null) {
            lazyColumn.item { Text("Ошибка: $syncError", color = Color.Red) }
        }
        if (o.pendingSubmit) {
            lazyColumn.item(content = OrderScreenLambdas.pendingSubmitNotice)
        }
        // The list is read from the State while the rows are built, so whether the empty message
        // or the items card appears follows its contents at that moment.
        if (items.value.isEmpty()) {
            lazyColumn.item { EmptyItemsMessage(o) }
        } else {
            lazyColumn.item {
                ElevatedCard(Modifier.fillMaxWidth()) {
                    // Renders the items inside the card's column, passed in as this.
                    OrderScreenItems(items, editable, photos, me, repo, scope, busy, ctx, camera, capture, viewPhoto).invoke(this)
                }
            }
        }
        // All three checks must pass, so an "in_progress" order that may be executed but has
        // pendingSubmit set gets no action row.
        if (o.canExecute && o.status in setOf("new", "in_progress") && !o.pendingSubmit) {
            lazyColumn.item { OrderScreenActionsItem(o, repo, orderId, scope, busy, ctx, items) }
        }
        if (o.canReview) {
            lazyColumn.item {
                OrderScreenReviewAction(repo, orderId, onBack, scope, busy, ctx)
            }
        }
        // Always the last row; a new comment is sent by repo.addComment for this order through
        // runBg, which also receives the busy flag and context.
        lazyColumn.item {
            CommentsCard(comments.value) { text ->
                runBg(scope, busy, ctx) { repo.addComment(orderId, text) }
            }
        }
    }
}
