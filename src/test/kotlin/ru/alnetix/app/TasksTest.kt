/*
 * UI tests for tasks (задачи и поручения) as Kuznetsov, server user 4. They cover the own/all list
 * toggle, status changes that need comments, transfers to a colleague, camera photos, and creating
 * a task. Creation is checked both with the server up and with it stopped. Helpers open either the
 * list or task 202's detail; each test then acts through dialogs and checks the server's task
 * record.
 */
package ru.alnetix.app

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
class TasksTest : UiTest() {
    override val started = false

    /**
     * Returns the live server task, so tests can read and also modify it, as the first test does
     * before signing in.
     */
    private fun task(id: Long) = server.state.tasks.first { it.id == id }

    /** Kuznetsov's task list (201 assigned, 202 in progress). */
    private fun ComposeUiTest.openTasks() {
        signIn("kuznetsov", "kuznetsov1")
        openMenu()
        onNodeWithText("Задачи и поручения").performClick()
        await("Убрать рабочее место у компрессора")
    }

    /**
     * The «📷 Фото» button is awaited as the sign that the task detail has finished loading.
     */
    private fun ComposeUiTest.open202() {
        openTasks()
        onNodeWithText("Убрать рабочее место у компрессора").performClick()
        await("Задача #202")
        await("📷 Фото")
    }

    /**
     * Task 201 is marked done on the server before sign-in, so the default list hides it. The
     * «Все» toggle must ask for all tasks and show it again.
     */
    @Test fun theListShowsMyTasksAndTheToggleAsksForAllOfThem() = ui {
        task(201).status = "done"
        openTasks()
        onNodeWithText("Подготовить инструмент к ТО крана").assertDoesNotExist()
        onNodeWithText("Заказать уплотнения для насоса").assertDoesNotExist() // ivanov's
        onNodeWithText("Все").performClick()
        await("Подготовить инструмент к ТО крана")
    }

    /**
     * «Выполнено» needs a comment and sets status "done" with that comment. A plain comment sent
     * afterwards must change only `lastComment`, leaving the status "done".
     */
    @Test fun doneWithACommentReachesTheServerAndACommentKeepsTheStatus() = ui {
        open202()
        onNodeWithText("✔ Выполнено").performClick()
        onNodeWithText("Комментарий (обязательно)").performTextInput("Всё убрано")
        onNodeWithText("Сохранить").performClick()
        await("↺ Вернуть")
        assertEquals("done" to "Всё убрано", task(202).status to task(202).lastComment)
        onNodeWithText("Комментарий").performTextInput("Проверено мастером")
        onNodeWithText("Отправить").performClick()
        await("💬 Проверено мастером")
        assertEquals("done" to "Проверено мастером", task(202).status to task(202).lastComment)
    }

    /**
     * Searching by "кладовщик" finds Sidorov through his position. After the transfer the server
     * assignee is 3, and task 202 leaves Kuznetsov's list on return.
     */
    @Test fun aTransferReachesTheServerAndLeavesMyList() = ui {
        open202()
        onNodeWithText("Передать другому").performClick()
        onNodeWithText("Найти коллегу…").performTextInput("кладовщик")
        await("Сидоров Олег Николаевич")
        onNodeWithText("Сидоров Олег Николаевич").performClick()
        onNodeWithText("Основание (обязательно)").performTextInput("Он на складе")
        onNodeWithText("Передать").performClick()
        await("исполнитель: Сидоров Олег Николаевич", substring = true)
        assertEquals(3L, task(202).assigneeId)
        onNodeWithContentDescription("Назад").performClick()
        await("Подготовить инструмент к ТО крана")
        onNodeWithText("Убрать рабочее место у компрессора").assertDoesNotExist()
    }

    /**
     * Task 202 starts with one photo, so the count becomes 2. The last photo id must map to stored
     * bytes in `taskPhotos`.
     */
    @Test fun aCameraPhotoIsUploadedAndShowsInTheGrid() = ui {
        open202()
        onNodeWithText("📷 Фото").performClick()
        await("Фото (2)")
        assertNotNull(server.state.taskPhotos[task(202).photos.last()]!!.bytes)
        until { onAllNodesWithContentDescription("Фото").fetchSemanticsNodes().size == 2 }
    }

    /**
     * A new task is assigned to its creator (user 4, Kuznetsov) and opens straight away under its
     * server id.
     */
    @Test fun aNewTaskFromTheDialogOpensAndExistsOnTheServer() = ui {
        openTasks()
        onNodeWithText("Новое", useUnmergedTree = true).performClick()
        onNodeWithText("Название").performTextInput("Проверить освещение цеха")
        onNodeWithText("Создать").performClick()
        await("Задача #", substring = true)
        val created = server.state.tasks.single { it.title == "Проверить освещение цеха" }
        assertEquals(4L, created.assigneeId)
        await("Задача #${created.id}")
    }

    /**
     * With the server stopped before «Создать», the failure is reported by toast and the dialog
     * stays open with its input.
     */
    @Test fun aNewTaskWithNoServerShowsWhyAndKeepsTheDialog() = ui {
        openTasks()
        onNodeWithText("Новое", useUnmergedTree = true).performClick()
        onNodeWithText("Название").performTextInput("Проверить освещение цеха")
        server.stop()
        onNodeWithText("Создать").performClick()
        await("Нет связи с сервером") { ShadowToast.getTextOfLatestToast() }
        onNodeWithText("Создать").assertExists()
    }

    /**
     * Pausing needs a comment, so with none the save button is disabled and the task stays
     * "in_progress".
     */
    @Test fun aTransitionThatNeedsACommentIsNotSentWithoutOne() = ui {
        open202()
        onNodeWithText("⏸ Приостановить").performClick()
        onNodeWithText("Сохранить").assertIsNotEnabled().performClick()
        waitForIdle()
        assertEquals("in_progress", task(202).status)
    }

    /**
     * A colleague is chosen but no reason is given, so «Передать» is disabled and the assignee
     * stays 4.
     */
    @Test fun aTransferWithoutAReasonIsRefused() = ui {
        open202()
        onNodeWithText("Передать другому").performClick()
        await("Сидоров Олег Николаевич")
        onNodeWithText("Сидоров Олег Николаевич").performClick()
        onNodeWithText("Передать").assertIsNotEnabled().performClick()
        waitForIdle()
        assertEquals(4L, task(202).assigneeId)
    }
}
