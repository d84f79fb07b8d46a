/*
 * Compose UI tests of the work hub screen. Each test except one signs in against the in-process
 * PortalServer through UiTest.ui, then waits for texts the screen shows before it clicks or
 * asserts. The map-zoom test calls IncidentMapZoomIn, IncidentMapZoomOut and clampShift directly
 * on plain mutable states, with no composition. The helpers below find the screen's scrollable
 * list as the one node that has a scroll-to-index action, and wait until no section shows its
 * loading text.
 */
package ru.alnetix.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.alnetix.app.ui.IncidentMapContent
import ru.alnetix.app.ui.IncidentMapZoomIn
import ru.alnetix.app.ui.IncidentMapZoomOut

@OptIn(ExperimentalTestApi::class)
class WorkHubTest : UiTest() {
    /**
     * onNode needs exactly one match, so this fails if the screen holds no scrollable list or
     * holds more than one.
     */
    private fun ComposeUiTest.scrollTo(text: String) = onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))

    /** Waits until no section is loading: one that loads above a row would move it between press and release. */
    private fun ComposeUiTest.loaded() = until { onAllNodesWithText("Загрузка…").fetchSemanticsNodes().isEmpty() }

    @Test fun theSummaryCountsMatchTheSeededData() = ui {
        signIn("kuznetsov", "kuznetsov1")
        // Room holds 101–104 (106 finished too long ago to sync); 201, 202 are active; one open failure, one fault.
        await(hasText("мои наряды") and hasText("4"))
        await(hasText("мои задачи") and hasText("2"))
        await(hasText("открытые аварии") and hasText("1"))
        await(hasText("неисправности") and hasText("1"))
        onNodeWithText("Подготовить инструмент к ТО крана").assertExists()
    }

    @Test fun aFilterChipNarrowsTheOrdersSection() = ui {
        signIn("ivanov", "ivanov1")
        // The chip's label carries the count of orders under it, so waiting for "Мои · 1" also
        // waits until the orders have loaded.
        await("Мои · 1")
        onNodeWithText("Замена фильтра компрессора").assertExists()
        onNodeWithText("Проверка насоса ЦНС-60").assertDoesNotExist()
        onNodeWithText("На проверку · 1").performClick()
        await("Проверка насоса ЦНС-60")
        onNodeWithText("Замена фильтра компрессора").assertDoesNotExist()
    }

    @Test fun anIncidentRowAndAMapMarkerOpenTheirEquipment() = ui {
        signIn("kuznetsov", "kuznetsov1")
        await("❗ Отказы")
        scrollTo("⚠ Неисправности")
        await("Не срабатывает концевой выключатель")
        loaded()
        onNodeWithText("Не срабатывает концевой выключатель").performClick()
        await("Кран козловой ККС-12,5")
        onNodeWithContentDescription("Назад").performClick()
        await("+ Задание")
        scrollTo("⚠ Неисправности")
        loaded()
        // Index 0 is the first "На схеме" button among the nodes shown after scrolling to the
        // faults section.
        onAllNodesWithText("🗺 На схеме")[0].performClick()
        // The map takes the picture's proportions once it is in, and its markers move with it.
        await(hasContentDescription("Схема"))
        onNode(hasScrollToIndexAction()).performScrollToNode(hasContentDescription("Крупнее"))
        // Markers follow the equipment order; the first is the overhead crane (no open incidents).
        onAllNodesWithText("●")[0].performClick()
        await("Кран мостовой КМ-10")
    }

    @Test fun creatingATaskOpensItAndTheServerHoldsIt() = ui {
        signIn("kuznetsov", "kuznetsov1")
        await("+ Задание")
        onNodeWithText("+ Задание").performClick()
        onNodeWithText("Название").performTextInput("Смазать цепь")
        onNodeWithText("Трудозатраты, ч").performTextInput("1,5")
        onNodeWithText("Создать").performClick()
        await("Задача #", substring = true)
        val t = server.state.tasks.single { it.title == "Смазать цепь" }
        assertEquals(1.5, t.laborHours!!, 0.0)
        await("Задача #${t.id}")
    }

    /**
     * The bound on the shift is size*(scale-1)/2 on each axis. At scale 5 with 400x300 that is
     * 400*4/2 = 800 and 300*4/2 = 600, which gives the expected Offset(800, -600).
     */
    @Test fun theMapZoomStaysWithin1to5AndTheShiftWithinBounds() {
        val scale = mutableStateOf(1f)
        val shift = mutableStateOf(Offset(900f, -900f))
        // Six zoom-ins from scale 1 end at 5, so the scale is capped there.
        repeat(6) { IncidentMapZoomIn(scale, shift, 400f, 300f)() }
        assertEquals(5f, scale.value)
        shift.value = IncidentMapContent.clampShift(400f, 300f, Offset(9000f, -9000f), scale.value)
        assertEquals(Offset(800f, -600f), shift.value)
        IncidentMapZoomOut(scale, shift, 400f, 300f)()
        // After one zoom-out the shift must still lie within the bound for the new, smaller scale.
        assertTrue(shift.value.x <= 400f * (scale.value - 1) / 2 && shift.value.y >= -300f * (scale.value - 1) / 2)
        repeat(6) { IncidentMapZoomOut(scale, shift, 400f, 300f)() }
        assertEquals(1f, scale.value)
        // At scale 1 the bound is 0 on both axes, so any shift collapses to zero.
        assertEquals(Offset.Zero, shift.value)
    }

    @Test fun anUnparsableHoursValueBlocksSave() = ui {
        signIn("kuznetsov", "kuznetsov1")
        await("+ Задание")
        onNodeWithText("+ Задание").performClick()
        onNodeWithText("Название").performTextInput("С")
        // A one-letter title is not enough to enable Create, while "Смазать" is.
        onNodeWithText("Создать").assertIsNotEnabled()
        onNodeWithText("Название").performTextInput("мазать")
        onNodeWithText("Трудозатраты, ч").performTextInput("1..5")
        onNodeWithText("Создать").assertIsNotEnabled()
        // The field is found by the text it now holds. Clearing it re-enables Create, so an empty
        // hours value is allowed while "1..5" is not.
        onNodeWithText("1..5").performTextClearance()
        onNodeWithText("Создать").assertIsEnabled()
    }
}
