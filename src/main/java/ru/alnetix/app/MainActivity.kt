/*
 * Hosts the whole Compose UI in one activity. AppRoot chooses between sign-in and the signed-in
 * shell, Shell keeps a stack of route strings plus a navigation drawer, and Screen maps the top
 * route to a screen composable. An order id from the launch intent or a later intent is written
 * into openOrder. Shell watches that state, pushes an "order/<id>" route and clears it. Sign-out
 * comes from the settings screen callback or from the client's authLost flow.
 */
package ru.alnetix.app

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import ru.alnetix.app.ui.AppDrawer
import ru.alnetix.app.ui.AppTheme
import ru.alnetix.app.ui.AssistantChat
import ru.alnetix.app.ui.AssistantFab
import ru.alnetix.app.ui.AssistantScreen
import ru.alnetix.app.ui.DemoBanner
import ru.alnetix.app.ui.EquipmentDetailScreen
import ru.alnetix.app.ui.EquipmentScreen
import ru.alnetix.app.ui.HistoryScreen
import ru.alnetix.app.ui.IgnoredPermissionResult
import ru.alnetix.app.ui.OrderScreen
import ru.alnetix.app.ui.OrdersScreen
import ru.alnetix.app.ui.LocalOpenMenu
import ru.alnetix.app.ui.RequestsScreen
import ru.alnetix.app.ui.SettingsScreen
import ru.alnetix.app.ui.SignInScreen
import ru.alnetix.app.ui.StateScreen
import ru.alnetix.app.ui.TaskScreen
import ru.alnetix.app.ui.TasksScreen
import ru.alnetix.app.ui.ToolsScreen
import ru.alnetix.app.ui.WorkScreen
import ru.alnetix.app.ui.toast

/** Единственная активность: вход, затем оболочка с боковым меню и экранами по маршрутам. */
class MainActivity : ComponentActivity() {
    /** Наряд из уведомления, который надо открыть. */
    private val openOrder = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Covers a cold start from a notification tap.
        openOrder.value = orderOf(intent)
        setContent { AppTheme { Surface(Modifier.fillMaxSize()) { AppRoot(openOrder) } } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When the activity already exists, a notification tap arrives here. Setting the state
        // re-runs Shell's effect keyed on it.
        openOrder.value = orderOf(intent)
    }

    /**
     * A missing extra gives the default -1, which takeIf drops together with zero. An intent
     * without the extra yields null; orderId 42 yields 42.
     */
    private fun orderOf(i: Intent?) = i?.getLongExtra(App.EXTRA_ORDER_ID, -1L)?.takeIf { it > 0 }
}

@Composable
private fun AppRoot(openOrder: MutableState<Long?>) {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    // Seeded from the stored refresh token only once; afterwards it changes only through the
    // callbacks and the authLost effect below.
    var signedIn by remember { mutableStateOf(repo.prefs.loggedIn) }
    val authLost by repo.client.authLost.collectAsState()
    val modeChanged by repo.modeChanged.collectAsState()
    // The permission result is handed to IgnoredPermissionResult.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), IgnoredPermissionResult)
    // Keyed on Unit, so the request fires each time AppRoot enters composition, for example on
    // every activity creation.
    LaunchedEffect(Unit) { permission.launch(Manifest.permission.POST_NOTIFICATIONS) }
    LaunchedEffect(authLost) { if (authLost) signedIn = false }
    // After showing the message the value is reset to null, so a later message, even with the same
    // text, changes the state and is shown again.
    LaunchedEffect(modeChanged) { modeChanged?.let { toast(ctx, it); repo.modeChanged.value = null } }
    // Runs on every switch into the signed-in state, including at start when already logged in. It
    // asks for a sync and reads the assistant status; any failure of that request leaves the
    // assistant off.
    LaunchedEffect(signedIn) {
        if (!signedIn) return@LaunchedEffect
        repo.syncSoon()
        AssistantChat.enabled = runCatching { repo.client.api().assistantStatus().enabled }.getOrDefault(false)
    }
    // Both callbacks flip signedIn, which restarts the effect above on sign-in.
    if (signedIn) Shell(openOrder) { signedIn = false } else SignInScreen { signedIn = true }
}

/** Экраны, на которых показывается кнопка ассистента. */
private val MAIN_ROUTES = setOf("work", "orders", "tasks", "equipment", "state", "cranes", "tools", "requests")

@Composable
private fun Shell(openOrder: MutableState<Long?>, onLoggedOut: () -> Unit) {
    // Стек маршрутов: go кладёт новый, «назад» снимает верхний.
    val stack = remember { mutableStateListOf("work") }
    // The stack starts with "work" and back never removes the last entry, so last() always has an
    // element.
    val route = stack.last()
    val go: (String) -> Unit = { stack.add(it) }
    val back: () -> Unit = { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    // Navigates once per pending id and then clears it to null. That re-runs the effect, which now
    // does nothing.
    LaunchedEffect(openOrder.value) { openOrder.value?.let { go("order/$it"); openOrder.value = null } }
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = { AppDrawer(route) { go(it); scope.launch { drawer.close() } } },
    ) {
        // Screens below can open the drawer through LocalOpenMenu without receiving the drawer
        // state.
        CompositionLocalProvider(LocalOpenMenu provides { scope.launch { drawer.open() } }) {
            Box(Modifier.fillMaxSize()) {
                Column(Modifier.fillMaxSize()) {
                    DemoBanner()
                    Screen(route, go, back, onLoggedOut)
                }
                // The button is drawn over the column inside the Box, only on top-level routes and
                // only after the status check enabled the assistant.
                if (AssistantChat.enabled && route in MAIN_ROUTES) AssistantFab { go("assistant") }
            }
        }
    }
}

@Composable
private fun Screen(route: String, go: (String) -> Unit, back: () -> Unit, onLoggedOut: () -> Unit) {
    // Routes are slash-separated: "order/42" gives parts ["order", "42"] and id 42. A missing or
    // non-numeric second part gives id 0.
    val parts = route.split("/")
    val id = parts.getOrNull(1)?.toLongOrNull() ?: 0L
    // Exact routes are tested first, so "equipment" opens the list while "equipment/7" falls
    // through to the prefix branches. A route matching no branch renders nothing.
    when {
        route == "work" -> WorkScreen(go)
        route == "orders" -> OrdersScreen(go)
        route == "tasks" -> TasksScreen { go("task/$it") }
        route == "equipment" -> EquipmentScreen(cranes = false) { go("equipment/$it") }
        route == "cranes" -> EquipmentScreen(cranes = true) { go("equipment/$it") }
        route == "state" -> StateScreen()
        route == "tools" -> ToolsScreen()
        route == "requests" -> RequestsScreen()
        route == "assistant" -> AssistantScreen(onBack = back, go = go)
        route == "settings" -> SettingsScreen(onLoggedOut)
        parts[0] == "order" -> OrderScreen(id, back)
        parts[0] == "task" -> TaskScreen(id, back)
        // Must come before the plain equipment branch, or "equipment/7/history" would open the
        // detail screen.
        parts[0] == "equipment" && parts.getOrNull(2) == "history" -> HistoryScreen(id, back)
        parts[0] == "equipment" -> EquipmentDetailScreen(id, back) { go("equipment/$id/history") }
    }
}
