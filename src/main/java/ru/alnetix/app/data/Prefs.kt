/*
 * Exposes a private SharedPreferences file as typed properties, each with a fixed default for a
 * missing key. Setters write through apply, which commits in the background.
 */
package ru.alnetix.app.data

import android.content.Context

/** Настройки и состояние входа (SharedPreferences). */
class Prefs(ctx: Context) {
    /**
     * Every property below reads and writes this one file.
     */
    private val sp = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * Empty string until a server address is saved.
     */
    var baseUrl: String
        get() = sp.getString("baseUrl", "").orEmpty()
        set(v) = sp.edit().putString("baseUrl", v).apply()
    var access: String?
        get() = sp.getString("access", null)
        set(v) = sp.edit().putString("access", v).apply()
    var refresh: String?
        get() = sp.getString("refresh", null)
        set(v) = sp.edit().putString("refresh", v).apply()
    /** Вход выполнен, пока есть refresh-токен. */
    val loggedIn: Boolean get() = refresh != null
    var lastSync: Long
        get() = sp.getLong("lastSync", 0)
        set(v) = sp.edit().putLong("lastSync", v).apply()
    var meJson: String?
        get() = sp.getString("meJson", null)
        set(v) = sp.edit().putString("meJson", v).apply()
    var stateJson: String?
        get() = sp.getString("stateJson", null)
        set(v) = sp.edit().putString("stateJson", v).apply()
    /**
     * -1 means no user id has been stored yet.
     */
    var lastUserId: Long
        get() = sp.getLong("lastUserId", -1)
        set(v) = sp.edit().putLong("lastUserId", v).apply()
    /** Демо-режим при последнем профиле: 1/0, -1 — ещё не известен. */
    var lastDemo: Int
        get() = sp.getInt("lastDemo", -1)
        set(v) = sp.edit().putInt("lastDemo", v).apply()
    var initialSyncDone: Boolean
        get() = sp.getBoolean("initialSyncDone", false)
        set(v) = sp.edit().putBoolean("initialSyncDone", v).apply()

    /**
     * Removes both tokens, which makes loggedIn false; the address, cached profile and sync marks
     * stay.
     */
    fun clearAuth() = sp.edit().remove("access").remove("refresh").apply()

    companion object {
        /** "host:8080/" → "https://host:8080"; схема, если указана, сохраняется. */
        fun normalizeUrl(url: String): String =
            url.trim().trimEnd('/').removeSuffix("/api/v1").let { if ("://" in it) it else "https://$it" }
    }
}
