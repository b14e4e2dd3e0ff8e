package com.example.sync

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.R
import com.example.data.repository.CommitmentRepository
import com.example.security.AesGcmEncryption
import com.example.security.UserProfileManager
import com.squareup.moshi.Moshi
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the whole database, encrypted under the profile's password or PIN, to the sync server
 * and brings it back. The server is keyed by the SHA-256 of the account's mobile number (its email
 * when it has none) and only ever holds the encrypted blob; an offline vault has neither and
 * stays on the device. baseUrl defaults to the cloud_sync_base_url string resource.
 */
class CloudflareSyncManager(
    context: Context,
    private val repository: CommitmentRepository,
    private val profileManager: UserProfileManager,
    private val baseUrl: String = context.getString(R.string.cloud_sync_base_url)
) {
    private val moshi = Moshi.Builder().build()
    private val payloadAdapter = moshi.adapter(CloudflareSyncPayload::class.java)
    private val restoreRequestAdapter = moshi.adapter(CloudflareRestoreRequest::class.java)
    private val responseAdapter = moshi.adapter(CloudflareSyncResponse::class.java)
    private val notificationsAdapter = moshi.adapter(CloudflareNotificationsResponse::class.java)

    /** Which accounts this device has already brought in from the cloud (see performEncryptedCloudSync). */
    private val prefs = context.getSharedPreferences("cloud_sync_prefs", Context.MODE_PRIVATE)

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Compose state of the last upload or restore; only this class may write it.
     */
    var syncStatus by mutableStateOf(SyncStatus())
        private set

    suspend fun performEncryptedCloudSync(): Result<String> = withContext(Dispatchers.IO) {
        syncStatus = syncStatus.copy(isSyncing = true)
        val result = runCatching {
            val profile = profileManager.userProfile
            val identityHash = accountHash()
            // This device's first upload for the account comes after what the cloud holds for it
            // was merged in, so a new device never writes its empty tables over the backup.
            if (!prefs.getBoolean(identityHash, false)) {
                try {
                    mergeCloudBackup(identityHash, profile.passwordOrPin)
                } catch (e: FileNotFoundException) {
                    // The cloud holds nothing for this account yet.
                }
            }
            val json = repository.exportToJson(
                commitments = repository.getAllCommitmentsList(),
                payments = repository.getAllPaymentsList(),
                categories = repository.getAllCategoriesList(),
                notes = repository.getAllNotesList(),
                credentials = repository.getAllCredentialsList(),
                circles = repository.getAllCirclesList(),
                circleMembers = repository.getAllMembersList(),
                calculations = repository.getAllCalculationsList(),
                snippets = repository.getAllSnippetsList()
            )
            val payload = CloudflareSyncPayload(
                username = profile.username,
                mobileHash = identityHash,
                emailId = profile.email,
                deviceModel = profile.deviceModel,
                androidId = profileManager.getHardwareId(),
                backupFileBlob = AesGcmEncryption.encrypt(json, profile.passwordOrPin)
            )
            val reply = postJson(SYNC_PATH, payloadAdapter.toJson(payload)) { body ->
                responseAdapter.fromJson(body)
            }
            if (reply == null || !reply.success) {
                throw IOException(reply?.message?.ifBlank { null } ?: "Cloud sync was refused")
            }
            prefs.edit().putBoolean(identityHash, true).apply()
            reply.message.ifBlank { "Encrypted cloud sync completed" }
        }
        finish(result)
    }

    /**
     * Fetches the payload stored for this account, decrypts it with customKey or, when that is
     * null, the profile's password or PIN, and merges it into the local tables.
     */
    suspend fun restoreEncryptedCloudSync(customKey: String? = null): Result<String> = withContext(Dispatchers.IO) {
        syncStatus = syncStatus.copy(isSyncing = true)
        val result = runCatching {
            val stored = mergeCloudBackup(accountHash(), customKey ?: profileManager.userProfile.passwordOrPin)
            "Cloud backup from ${stored.deviceModel} restored"
        }
        finish(result)
    }

    /** The server's key for this account; an offline vault has no identity to upload under. */
    private fun accountHash(): String {
        val profile = profileManager.userProfile
        val identity = profile.mobile.trim().ifBlank { profile.email.trim() }
        if (identity.isBlank()) throw IOException("An offline vault's data stays on this device: connect an account to sync it")
        return AesGcmEncryption.sha256Hex(identity)
    }

    /** Brings in the backup stored under identityHash; FileNotFoundException when there is none. */
    private suspend fun mergeCloudBackup(identityHash: String, key: String): CloudflareSyncPayload {
        val request = CloudflareRestoreRequest(
            mobileHash = identityHash,
            androidId = profileManager.getHardwareId()
        )
        val stored = postJson(RESTORE_PATH, restoreRequestAdapter.toJson(request)) { body ->
            payloadAdapter.fromJson(body)
        } ?: throw IOException("The cloud sent no backup")
        val json = try {
            AesGcmEncryption.decrypt(stored.backupFileBlob, key)
        } catch (e: GeneralSecurityException) {
            throw GeneralSecurityException("Wrong key: the cloud backup could not be decrypted", e)
        }
        if (!repository.mergeFromJson(json)) {
            throw IOException("The cloud backup could not be merged")
        }
        prefs.edit().putBoolean(identityHash, true).apply()
        return stored
    }

    /**
     * The announcements feed every account reads (GET, CloudflareNotificationsResponse).
     */
    suspend fun fetchGlobalNotifications(): Result<List<CloudflareRemoteNotification>> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(baseUrl.trimEnd('/') + NOTIFICATIONS_PATH).get().build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Cloud server answered HTTP ${response.code}")
                val feed = notificationsAdapter.fromJson(response.body?.string().orEmpty())
                if (feed == null || !feed.success) throw IOException("The cloud sent no announcements")
                feed.notifications
            }
        }
    }

    /**
     * POSTs json to path and reads a 2xx body with read. Any other status throws with the
     * server's message when its body is a CloudflareSyncResponse.
     */
    private fun <T> postJson(path: String, json: String, read: (String) -> T): T {
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + path)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = runCatching { responseAdapter.fromJson(body)?.message }.getOrNull()?.ifBlank { null } ?: "Cloud server answered HTTP ${response.code}"
                throw if (response.code == 404) FileNotFoundException(message) else IOException(message)
            }
            return read(body)
        }
    }

    private fun finish(result: Result<String>): Result<String> {
        syncStatus = SyncStatus(
            isSyncing = false,
            lastSyncTimestamp = if (result.isSuccess) System.currentTimeMillis() else syncStatus.lastSyncTimestamp,
            lastSyncMessage = result.getOrNull() ?: result.exceptionOrNull()?.localizedMessage ?: "Sync error",
            isSuccess = result.isSuccess
        )
        return result
    }

    companion object {
        /** Endpoints under baseUrl; stubs/CloudSyncServer.java serves the same paths. */
        const val SYNC_PATH = "/sync"
        const val RESTORE_PATH = "/restore"
        /** The CloudflareNotificationsResponse feed (GET). */
        const val NOTIFICATIONS_PATH = "/notifications"
    }
}
