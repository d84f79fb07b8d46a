/*
 * UI tests for the personal tool list, tool requests, the assistant chat and settings. They
 * include the password dialog's checks and sign-out with unsent data. Helpers open a drawer item,
 * tap a character inside rendered text to follow a link, and press the last clickable node with a
 * given label. Results are checked on screen, in toasts, in the mock server's state and in the
 * local database.
 */
package ru.alnetix.app

import androidx.compose.ui.test.click
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.alnetix.app.data.db.CommentEntity
import ru.alnetix.app.ui.AssistantChat

@OptIn(ExperimentalTestApi::class)
class ToolsRequestsAssistantSettingsTest : UiTest() {
    private fun ComposeUiTest.open(user: String, item: String) {
        signIn(user, user + "1")
        openMenu()
        await(item)
        onNodeWithText(item).performClick()
    }

    /** Clicks the character [at] of the first shown text containing [text]. */
    private fun ComposeUiTest.clickInText(text: String, at: String) {
        val node = onNode(hasText(text, substring = true))
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills `layouts` with the text's layout result; `!!` fails if the
        // node exposes no such action.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Takes the box of the character after the match start, so the tap falls inside the link
        // and not on its edge. If `at` is missing, `indexOf` gives -1 and the tap lands on the
        // first character.
        val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.text.indexOf(at) + 1)
        node.performTouchInput { click(box.center) }
    }

    /**
     * Used where the settings row and the dialog's confirm button both read «Сменить пароль»; it
     * presses the last clickable match.
     */
    private fun ComposeUiTest.clickLast(text: String) = onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    /**
     * The seeded tool shows its issue date after «ИНС-0031 · с » and a days-out count of 40.
     */
    @Test fun toolsShowTheSeededStockWithSinceAndDaysOut() = ui {
        open("kuznetsov", "Мой инструмент")
        await("Ключ динамометрический 40–200 Нм")
        await("40 дн. на руках")
        onNodeWithText("ИНС-0031 · с ", substring = true).assertExists()
    }

    /**
     * «Кол-во» is replaced with "2,5", which must reach the server as 2.5 for user 4. The form is
     * then cleared, so the reason is gone and «Отправить» is disabled again.
     */
    @Test fun aSentRequestAppearsInTheListAndOnTheServerAndTheFormIsCleared() = ui {
        open("kuznetsov", "Заявки на инструмент")
        await("Съёмник подшипников трёхлапый")
        onNodeWithText("Статус: Одобрена", substring = true).assertExists()
        onNodeWithText("Что нужно *").performTextInput("Тиски слесарные")
        onNodeWithText("Зачем (цель) *").performTextInput("Ремонт насоса")
        onNodeWithText("Кол-во").performTextReplacement("2,5")
        onNodeWithText("Отправить").performClick()
        await("Заявка отправлена") { ShadowToast.getTextOfLatestToast() }
        await("Тиски слесарные")
        val sent = server.state.toolRequests.last()
        // The list compares a `Long` and a `Double` through `equals`, so the types must match as
        // well as the values.
        assertEquals(listOf(4L, 2.5), listOf(sent.userId, sent.quantity))
        assertEquals("Ремонт насоса", sent.reason)
        onNodeWithText("Ремонт насоса").assertDoesNotExist()
        onNodeWithText("Отправить").assertIsNotEnabled()
    }

    /**
     * With the required «Что нужно *» left empty, «Отправить» is disabled and the server's request
     * count must not change.
     */
    @Test fun aRequestWithAnEmptyWhatIsNotSent() = ui {
        open("kuznetsov", "Заявки на инструмент")
        await("Съёмник подшипников трёхлапый")
        val before = server.state.toolRequests.size
        onNodeWithText("Зачем (цель) *").performTextInput("Ремонт насоса")
        onNodeWithText("Отправить").assertIsNotEnabled().performClick()
        waitForIdle()
        assertEquals(before, server.state.toolRequests.size)
    }

    /**
     * `AssistantChat.messages` outlives a single screen, so it is cleared first to start from the
     * greeting. A canned question's reply must show no raw `**` markers, and the «мой инструмент»
     * link in it must open the tools screen.
     */
    @Test fun anAssistantQuestionGetsTheRepliesAndARouteLinkOpensThatScreen() = ui {
        AssistantChat.messages.clear()
        open("kuznetsov", "Помощник")
        await("📋 Отчёты и дашборды")
        onNodeWithText("Что с моими заявками на инструмент?").performClick()
        await("Заявки на инструмент в работе: 2", substring = true)
        onNodeWithText("**", substring = true).assertDoesNotExist()
        clickInText("числится позиций", "мой инструмент")
        await("Ключ динамометрический 40–200 Нм")
    }

    /**
     * After a password change, a pending comment is written straight into the local database for
     * the first synced order. Signing out must then warn about one unsent order and, once
     * confirmed, empty local orders. Signing back in must work with the new password.
     */
    @Test fun aChangedPasswordSignsInAndLoggingOutWithAnUnsentOrderWarnsAndWipes() = ui {
        open("kuznetsov", "Настройки")
        await("Сменить пароль")
        onNodeWithText("Сменить пароль").performClick()
        await("Текущий пароль")
        onNodeWithText("Текущий пароль").performTextInput("kuznetsov1")
        onNodeWithText("Новый пароль").performTextInput("новый-пароль-1")
        onNodeWithText("Новый пароль ещё раз").performTextInput("новый-пароль-1")
        clickLast("Сменить пароль")
        await("Пароль изменён") { ShadowToast.getTextOfLatestToast() }

        // `syncAll` fills the local database so that an order id exists to attach the comment to.
        val order = runBlocking { app.repo.syncAll(); app.repo.dao.allOrders().first().id }
        runBlocking { app.repo.dao.putComment(CommentEntity(serverId = null, orderId = order, userName = null, text = "x", createdAt = "2026-12-12T10:00:00Z", pending = true)) }
        onNodeWithText("Выйти из аккаунта").performClick()
        await("Не отправлено нарядов: 1", substring = true)
        onNodeWithText("Всё равно выйти").performClick()
        await("Войти")
        assertFalse(app.repo.prefs.loggedIn)
        assertTrue(runBlocking { app.repo.dao.allOrders().isEmpty() })

        // Replacement rather than input, so the address field holds exactly the server URL
        // whatever was left in it.
        onNodeWithText("Адрес сервера").performTextReplacement(server.baseUrl)
        onNodeWithText("Логин").performTextInput("kuznetsov")
        onNodeWithText("Пароль").performTextInput("новый-пароль-1")
        onNodeWithText("Войти").performClick()
        openMenu()
        assertTrue(app.repo.prefs.loggedIn)
    }

    @Test fun thePasswordDialogShowsTheFirstFailingCheck() = ui {
        open("kuznetsov", "Настройки")
        await("Сменить пароль")
        onNodeWithText("Сменить пароль").performClick()
        await("Текущий пароль")
        // Optionally types a value into a field, presses confirm and waits for the expected error,
        // so each call adds one correct input and moves to the next failing check.
        fun check(field: String?, value: String, error: String) {
            field?.let { onNodeWithText(it).performTextInput(value) }
            clickLast("Сменить пароль")
            await(error)
        }
        // The order of checks shown: empty current password, then a new password shorter than 10
        // characters, then a mismatched repeat. Last, "kuznetsov1" (10 characters) as both new
        // entries matches the current one and is refused.
        check(null, "", "Введите текущий пароль")
        check("Текущий пароль", "kuznetsov1", "Новый пароль — не короче 10 символов")
        check("Новый пароль", "kuznetsov12", "Новые пароли не совпадают")
        onNodeWithText("Новый пароль").performTextReplacement("kuznetsov1")
        check("Новый пароль ещё раз", "kuznetsov1", "Новый пароль совпадает с текущим")
        // None of the refused attempts may change the password stored on the server.
        assertEquals("kuznetsov1", server.state.users.first { it.username == "kuznetsov" }.password)
        onNodeWithText("Отмена").performClick()
        openMenu() // settings can be left through the menu
    }
}
