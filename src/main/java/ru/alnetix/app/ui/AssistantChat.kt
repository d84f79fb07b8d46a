package ru.alnetix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ru.alnetix.app.data.api.ChatMsg

/** Чат-ассистента: общий в памяти (переживает свёртывание, пропадает при полном закрытии). */
object AssistantChat {
    /**
     * Compose state list, so screens reading it recompose when messages are added or removed.
     */
    val messages = mutableStateListOf<ChatMsg>()
    var enabled by mutableStateOf(false)
}
