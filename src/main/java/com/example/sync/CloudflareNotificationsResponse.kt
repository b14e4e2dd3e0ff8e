/*
 * Moshi model of a notifications reply, where absent fields decode as success true and an empty
 * list.
 */
package com.example.sync

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudflareNotificationsResponse(
    @Json(name = "success")
    val success: Boolean = true,
    @Json(name = "notifications")
    val notifications: List<CloudflareRemoteNotification> = emptyList()
)
