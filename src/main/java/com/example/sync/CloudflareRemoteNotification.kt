/*
 * Moshi model of one notification inside the notifications reply list.
 */
package com.example.sync

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Absent fields take defaults: empty strings, NORMAL priority, ALL target, zero timestamp, and a
 * null deep link.
 */
@JsonClass(generateAdapter = true)
data class CloudflareRemoteNotification(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "title")
    val title: String = "",
    @Json(name = "message")
    val message: String = "",
    @Json(name = "deepLink")
    val deepLink: String? = null,
    @Json(name = "priority")
    val priority: String = "NORMAL",
    @Json(name = "target")
    val target: String = "ALL",
    @Json(name = "timestamp")
    val timestamp: Long = 0
)
