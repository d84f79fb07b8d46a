/*
 * Robolectric Compose UI tests for the equipment screens. They cover search and the separate crane
 * list, filing and closing a fault from a card, escalating a fault to an incident, history
 * filters, meter readings, unit resets, input validation and the role check on the state report.
 * Each test drives the UI through the shared `UiTest` helpers (`signIn`, `openMenu`, `await`,
 * `until`, `ui`). It then checks the effect twice: on screen, and in the mock server's
 * `server.state`. The seeded users, equipment and incidents come from that server.
 */
package ru.alnetix.app

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.alnetix.app.data.api.PositionDto

@OptIn(ExperimentalTestApi::class)
class EquipmentTest : UiTest() {
    override val started = false

    /**
     * The password is the user name with "1" appended, so "ivanov" signs in with "ivanov1". The
     * drawer is left open so a menu item can be clicked next.
     */
    private fun ComposeUiTest.login(user: String) {
        signIn(user, "${user}1")
        openMenu()
    }

    /**
     * When `card` is given, waits for that equipment card in the list and clicks it. It then waits
     * for the «История работ» tab, which marks the card screen as loaded before the test
     * continues.
     */
    private fun ComposeUiTest.open(user: String, item: String, card: String? = null) {
        login(user)
        onNodeWithText(item).performClick()
        card?.let { await(it); onNodeWithText(it).performClick(); await("История работ") }
    }

    /**
     * Passes `await` a lambda that reads the latest Robolectric toast text, so the wait polls
     * toasts instead of the semantics tree.
     */
    private fun ComposeUiTest.awaitToast(text: String) = await(text) { ShadowToast.getTextOfLatestToast() }

    /**
     * Cranes are absent from the general equipment list and appear only under the separate «Краны»
     * menu item. Typing the inventory number "ин-0315" leaves only the pump.
     */
    @Test fun searchNarrowsTheListAndCranesShowApart() = ui {
        open("petrova", "Оборудование и отказы")
        await("Компрессор ВК-20")
        await("Неисправности: 1")
        onNodeWithText("Кран мостовой КМ-10").assertDoesNotExist()
        onNodeWithText("Поиск по названию или инв.№").performTextInput("ин-0315")
        await("Насос ЦНС-60")
        onNodeWithText("Компрессор ВК-20").assertDoesNotExist()
        openMenu()
        onNodeWithText("Краны").performClick()
        await("Кран козловой ККС-12,5")
        onNodeWithText("Кран мостовой КМ-10").assertExists()
        onNodeWithText("Насос ЦНС-60").assertDoesNotExist()
    }

    /**
     * Builds the fault through the dialog and checks the server incident it creates. Then it
     * closes the fault, and the same card must show it as «закрыт» with the open-fault counter and
     * the close button gone.
     */
    @Test fun aFaultReportedFromTheCardAppearsAndOnTheServerAndClosingItClearsIt() = ui {
        open("ivanov", "Оборудование и отказы", "Станок токарный 16К20")
        await("Открытых вопросов нет.")
        onNodeWithText("Заявка на неисправность").performClick()
        onNodeWithText("Что неисправно").performTextInput("Люфт шпинделя")
        // The form has a single toggleable node (the unit to attach), so `onNode` finds exactly
        // one. With a second toggle this lookup would fail.
        onNode(isToggleable()).performClick()
        onNodeWithText("Отправить заявку").performClick()
        await("⚠ Люфт шпинделя")
        onNodeWithText("Открытых неисправностей: 1").assertExists()
        val inc = server.state.incidents.single { it.title == "Люфт шпинделя" }
        // The ticked unit must reach the server as unit 10, and the request must be a fault that
        // starts open.
        assertEquals(listOf(10L), inc.units.map { it.unitId })
        assertEquals("fault" to "open", inc.kind to inc.status)
        onNodeWithText("✓ Устранить неисправность").performClick()
        onNodeWithText("Что сделано").performTextInput("Подтянут")
        onNodeWithText("✔ Неисправность устранена").performClick()
        await("Люфт шпинделя")
        onNodeWithText("закрыт").assertExists()
        onNodeWithText("Открытых неисправностей: 1").assertDoesNotExist()
        onNodeWithText("✓ Устранить неисправность").assertDoesNotExist()
        // `inc` was fetched before closing, so this passes only if the server updates that same
        // incident object rather than replacing it.
        assertEquals("closed", inc.status)
    }

    /**
     * Seeded incident 1 («Повышенная вибрация») is a fault. Escalating it with a comment must
     * change its server `kind` to "incident" and move it into the open-incident counter.
     */
    @Test fun escalatingAFaultTurnsItIntoAnIncident() = ui {
        open("ivanov", "Оборудование и отказы", "Компрессор ВК-20")
        onNodeWithText("Эскалировать").performClick()
        onNodeWithText("Комментарий").performTextInput("Остановлен")
        onNodeWithText("Перевести в отказ").performClick()
        await("❗ Повышенная вибрация")
        await("Открытых отказов: 1")
        assertEquals("incident", server.state.incidents.single { it.id == 1L }.kind)
    }

    /**
     * The «⏱ Наработка 2» chip carries the count of meter rows. Clicking it hides those rows while
     * maintenance and failure rows stay visible.
     */
    @Test fun aHistoryTypeChipFiltersTheRows() = ui {
        open("ivanov", "Оборудование и отказы", "Насос ЦНС-60")
        onNodeWithText("История работ").performClick()
        await("Наработка: 8650 ч")
        await("Обслуживание: Торцевое уплотнение")
        onNodeWithText("⏱ Наработка 2").performClick()
        await("Отказ: Течь по уплотнению")
        onNodeWithText("Наработка: 8650 ч").assertDoesNotExist()
        onNodeWithText("Обслуживание: Торцевое уплотнение").assertExists()
    }

    /**
     * The «Внимание · 3» counter drops to 2 after one unit's cycle is reset. A saved meter reading
     * of 4300 h must reach the server and show in the unit's text.
     */
    @Test fun aMeterReadingAndAUnitResetReachTheServerAndChangeTheReport() = ui {
        open("ivanov", "Состояние узлов")
        await("Внимание · 3")
        // Matches the button whose parent also holds a node containing the unit's name, so the
        // click lands on the button in that unit's row and not on the same button elsewhere.
        fun on(unit: String, button: String) = hasText(button) and hasParent(hasAnyChild(hasText(unit, substring = true)))
        onNode(on("Ходовые тележки", "↺ Сбросить цикл")).performClick()
        onNodeWithText("Примечание").performTextInput("Смазаны")
        onNodeWithText("Сбросить").performClick()
        awaitToast("Узел сброшен")
        await("Внимание · 2")
        // Unit 4 is the «Ходовые тележки» row clicked above; its latest server service record must
        // carry the note typed into the dialog.
        assertEquals("Смазаны", server.state.services.last { it.unitId == 4L }.note)
        onNode(on("Редуктор подъёма", "⏱ Показание")).performClick()
        onNodeWithText("Наработка, ч").performTextInput("4300")
        onNodeWithText("Сохранить").performClick()
        awaitToast("Показание сохранено")
        await("наработка 4300 ч", substring = true)
        assertEquals(4300.0, server.state.meter(1), 0.0)
    }

    /**
     * " Х " is one character once trimmed, so the save button stays disabled. The click must not
     * create an incident titled "Х".
     */
    @Test fun anIncidentTitleUnderTwoCharactersCantBeSaved() = ui {
        open("ivanov", "Оборудование и отказы", "Насос ЦНС-60")
        onNodeWithText("Отказ").performClick()
        onNodeWithText("Что случилось").performTextInput(" Х ")
        onNodeWithText("Зафиксировать отказ").assertIsNotEnabled().performClick()
        assertTrue(server.state.incidents.none { it.title == "Х" })
    }

    /**
     * The worker's local role is forced to engineer after the first sync, so the report screen
     * opens. The refusal text must then come from the server's answer, not from the app's own menu
     * gating.
     */
    @Test fun theStateReportShowsTheRefusalForAPlainWorker() = ui {
        login("kuznetsov")
        // Polls for up to about 100 × 100 ms = 10 s until the first sync has recorded `lastSync`.
        // If it never does, the loop just ends and the test continues.
        repeat(100) { if (app.repo.lastSync.value == null) { waitForIdle(); Thread.sleep(100) } }
        // The app's profile still says engineer (a role since taken away); the server decides.
        app.repo.me.value = app.repo.me.value!!.copy(position = PositionDto("Инженер", "engineer"))
        await("Состояние узлов")
        onNodeWithText("Состояние узлов").performClick()
        await("⚠ Отчёт доступен инженеру, модератору и администратору")
    }
}
