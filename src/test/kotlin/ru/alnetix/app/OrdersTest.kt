/*
 * UI tests for work orders (наряды) against the mock server. They cover the list and its status
 * filter, answering checklist items, camera photos, submitting for review, a reviewer's return,
 * comments, the required-photo rule and out-of-range numbers. Helpers open an order through the
 * drawer and scroll lazy lists before clicking. Server-side effects are then polled with `until`,
 * since saving and syncing finish asynchronously.
 */
package ru.alnetix.app

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
class OrdersTest : UiTest() {
    /**
     * Throws `NoSuchElementException` if the server has no order with that id.
     */
    private fun order(id: Long) = server.state.orders.first { it.id == id }

    /**
     * Waiting for a «Чек-лист» substring marks the order screen as loaded before any item is
     * touched.
     */
    private fun ComposeUiTest.openOrder(user: String, title: String) {
        signIn(user, "${user}1")
        openMenu()
        onNodeWithText("Наряды").performClick()
        await(title)
        onNodeWithText(title).performClick()
        await("Чек-лист", substring = true)
    }

    /**
     * Items below the fold of a lazy list are not composed, so the single scrollable node is
     * scrolled to the target first. Without that, `onNodeWithText` would find nothing.
     */
    private fun ComposeUiTest.click(text: String) {
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        onNodeWithText(text).performClick()
    }

    /** Types [value] into the item field labelled [label] and saves it with ✓. */
    private fun ComposeUiTest.answer(label: String, value: String) {
        onNodeWithText(label).performTextInput(value)
        onNodeWithContentDescription("Сохранить").performClick()
    }

    /**
     * The default view hides finished orders: «ТО козлового крана» appears only after the
     * «Завершены · 1» chip is selected. That chip in turn hides the active orders.
     */
    @Test fun theListShowsTheSeededOrdersAndAFilterNarrowsThem() = ui {
        signIn("kuznetsov", "kuznetsov1")
        openMenu()
        onNodeWithText("Наряды").performClick()
        await("ТО-1 крана мостового КМ-10")
        onNodeWithText("Осмотр компрессора ВК-20").assertExists()
        onNodeWithText("Заполнено 1 из 3").assertExists()
        onNodeWithText("ТО козлового крана").assertDoesNotExist()
        onNodeWithText("Завершены · 1").performClick()
        await("ТО козлового крана")
        onNodeWithText("ТО-1 крана мостового КМ-10").assertDoesNotExist()
    }

    /**
     * 80 lies within the item's 60–95 norm, which is the last required answer of order 102.
     * Submitting must move the server order to "review" with item 1012 holding "80".
     */
    @Test fun answeringEveryRequiredItemAndSubmittingReachesTheServerAsReview() = ui {
        openOrder("kuznetsov", "Осмотр компрессора ВК-20")
        answer("Норма от 60 до 95", "80")
        click("Сдать наряд")
        until { order(102).status == "review" }
        assertEquals("80", order(102).items.first { it.id == 1012L }.value)
        await("На проверке")
    }

    /**
     * Item 1011 starts with one photo, so the camera shot makes two, both on the server and as
     * «Фото» images on screen. The uploaded bytes must be non-empty.
     */
    @Test fun aPhotoTakenWithTheCameraIsUploadedAndShows() = ui {
        openOrder("kuznetsov", "Осмотр компрессора ВК-20")
        click("📷 Фото")
        until { order(102).items.first { it.id == 1011L }.photos.size == 2 }
        until { onAllNodesWithContentDescription("Фото").fetchSemanticsNodes().size == 2 }
        assertTrue(order(102).items.first { it.id == 1011L }.photos.last().bytes!!.isNotEmpty())
    }

    /**
     * Ivanov returns order 103 with a comment and signs out. Kuznetsov then opens the same order
     * and must see that comment on it.
     */
    @Test fun aReviewersReturnWithACommentShowsOnTheExecutorsOrder() = ui {
        openOrder("ivanov", "Проверка насоса ЦНС-60")
        onNodeWithText("Комментарий (обязателен при возврате)").performTextInput("Перемерить давление")
        click("↩ На доработку")
        until { order(103).status == "in_progress" }
        openMenu()
        onNodeWithText("Настройки").performScrollTo().performClick()
        await("Выйти из аккаунта"); onNodeWithText("Выйти из аккаунта").performScrollTo().performClick()
        await("Выйти"); onNodeWithText("Выйти").performClick()
        // `performTextInput` appends to existing text, so the remembered address is cleared before
        // the next `signIn` types it again.
        await("Адрес сервера"); onNodeWithText("Адрес сервера").performTextClearance()
        openOrder("kuznetsov", "Проверка насоса ЦНС-60")
        await("↩ Возвращён на доработку: Перемерить давление")
    }

    /**
     * The order already has one comment; sending another must reach the server and raise the
     * header count to 2.
     */
    @Test fun aCommentReachesTheServer() = ui {
        openOrder("kuznetsov", "Осмотр компрессора ВК-20")
        await("Проверьте также натяжение ремня привода")
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Новый комментарий"))
        onNodeWithText("Новый комментарий").performTextInput("Ремень натянут")
        click("Отправить")
        until { order(102).comments.any { it.text == "Ремень натянут" } }
        await("Комментарии (2)")
    }

    /**
     * Marks the only toggleable item, which brings up «Нужно фото». Submitting without the photo
     * must be refused with a toast, and the order must stay out of "review".
     */
    @Test fun submitIsRefusedWhileARequiredPhotoIsMissing() = ui {
        openOrder("ivanov", "Замена фильтра компрессора")
        onNode(isToggleable()).performClick()
        await(isToggleable() and isOn())
        onNodeWithText("Нужно фото").assertExists()
        click("Сдать наряд")
        until { ShadowToast.getTextOfLatestToast() == "Не приложены обязательные фото" }
        assertTrue(order(105).status != "review")
    }

    /**
     * "7,5" uses a decimal comma and lies outside 4–6. It is flagged on screen but still stored on
     * the server exactly as typed.
     */
    @Test fun aNumberOutOfRangeIsFlaggedAndStillSaved() = ui {
        openOrder("kuznetsov", "ТО-1 крана мостового КМ-10")
        answer("Норма от 4 до 6", "7,5")
        await("⚠ Вне нормы")
        until { order(101).items.first { it.id == 1002L }.value == "7,5" }
    }
}
