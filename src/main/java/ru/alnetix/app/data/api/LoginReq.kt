/*
 * Serializable login request body whose device field defaults to android when the caller omits it.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class LoginReq(val username: String, val password: String, val device: String = "android")
