/*
 * Moshi restore request body sent with snake_case keys, where both fields are required.
 */
package com.example.sync

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudflareRestoreRequest(
    @Json(name = "mobile_hash")
    val mobileHash: String,
    @Json(name = "android_id")
    val androidId: String
)
