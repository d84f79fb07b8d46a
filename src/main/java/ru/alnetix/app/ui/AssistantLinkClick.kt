package ru.alnetix.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.text.AnnotatedString
import ru.alnetix.app.data.Repository

/** Нажатие на ответ ассистента: ссылка под пальцем открывает экран приложения или сайт. */
internal class AssistantLinkClick(
    private val text: AnnotatedString,
    private val ctx: Context,
    private val repo: Repository,
    private val go: (String) -> Unit,
) : (Int) -> Unit {
    /**
     * Only a "link" annotation at the exact tapped offset counts. Taps elsewhere do nothing.
     */
    override fun invoke(off: Int) {
        text.getStringAnnotations("link", off, off).firstOrNull()?.let { open(it.item) }
    }

    /**
     * Example: "#/orders" becomes baseUrl + "/#/orders". Other relative links are appended to
     * baseUrl as they are.
     */
    private fun open(link: String) {
        // A native route wins; return leaves open() so the browser is not also launched.
        appRoute(link)?.let { go(it); return }
        // остальное открывается в браузере на том же сервере
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(repo.prefs.baseUrl + (if (link.startsWith("#")) "/" else "") + link)))
    }
}
