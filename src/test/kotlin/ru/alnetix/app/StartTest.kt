/*
 * Sign-in tests. Correct credentials reach the app shell, whose drawer shows the user's name,
 * position and role-gated items. A wrong password shows the server's error. A blank login sends no
 * request. A session dropped on the server returns the app to sign-in. Each test checks the stored
 * `loggedIn` flag or the server's session list as well as the screen.
 */
package ru.alnetix.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class StartTest : UiTest() {
    /**
     * Ivanov is an engineer-mechanic, so the drawer includes «Состояние узлов» but not «Краны».
     */
    @Test fun goodCredentialsReachTheShellAndTheDrawerShowsTheUserAndRoleGatedItems() = ui {
        signIn("ivanov", "ivanov1")
        openMenu()
        await("Иванов Пётр Сергеевич")
        onNodeWithText("Инженер-механик").assertExists()
        onNodeWithText("Состояние узлов").assertExists()
        onNodeWithText("Краны").assertDoesNotExist()
        assertTrue(app.repo.prefs.loggedIn)
    }

    @Test fun aWrongPasswordShowsTheServersErrorAndStaysOnSignIn() = ui {
        signIn("ivanov", "wrong")
        await("Неверный логин или пароль")
        onNodeWithText("Войти").assertExists()
        assertFalse(app.repo.prefs.loggedIn)
    }

    /**
     * With the login left empty, «Войти» is disabled and the click must create no server session.
     */
    @Test fun aBlankFieldSendsNothing() = ui {
        onNodeWithText("Адрес сервера").performTextInput(server.baseUrl)
        onNodeWithText("Пароль").performTextInput("ivanov1")
        onNodeWithText("Войти").assertIsNotEnabled().performClick()
        waitForIdle()
        assertTrue(server.state.sessions.isEmpty())
    }

    /**
     * Clearing server sessions makes the next request from the drawer fail. The app must then show
     * sign-in and reset `loggedIn`.
     */
    @Test fun aLostSessionReturnsToSignIn() = ui {
        signIn("ivanov", "ivanov1")
        openMenu()
        server.state.sessions.clear()
        onNodeWithText("Задачи и поручения").performClick()
        await("Войти")
        assertFalse(app.repo.prefs.loggedIn)
    }
}
