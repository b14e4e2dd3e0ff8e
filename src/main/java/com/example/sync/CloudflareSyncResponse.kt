/*
 * The sync server's reply; each field has a default, so any of its three keys may be absent.
 */
package com.example.sync

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudflareSyncResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "message") val message: String = "",
    @Json(name = "synced_at") val syncedAt: Long? = null
)
