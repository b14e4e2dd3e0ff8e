package com.example.sync

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One encrypted upload: who sent it, from which device, and the backup blob. Only timestamp has a
 * default, the time the payload is built.
 */
@JsonClass(generateAdapter = true)
data class CloudflareSyncPayload(
    @Json(name = "username") val username: String,
    @Json(name = "mobile_hash") val mobileHash: String,
    @Json(name = "email_id") val emailId: String,
    @Json(name = "device_model") val deviceModel: String,
    @Json(name = "android_id") val androidId: String,
    @Json(name = "backup_file_blob") val backupFileBlob: String,
    @Json(name = "timestamp") val timestamp: Long = System.currentTimeMillis()
)
