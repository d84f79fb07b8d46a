/*
 * Extracts a tool request's id so it can serve as an item key.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.api.ToolRequestDto

internal val RequestIdKey = { req: ToolRequestDto -> req.id }
