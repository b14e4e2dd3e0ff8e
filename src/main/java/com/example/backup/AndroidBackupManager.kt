/*
 * Builds, stores, restores and shares JSON backups of the app's records, with CommitmentRepository
 * doing the actual export and restore. Snapshots from createLocalBackup land as timestamped files
 * in a private folder and carry an extra "profile" section taken from UserProfileManager.
 * loadBackupSnapshot and loadBackupFromDevice restore the rows first, then read that section back
 * into a Profile. Saves to a URI and shared exports go out without the profile section. The
 * backup, restore and save methods share the Compose state isBackingUp and lastBackupMessage,
 * raising the flag on entry, clearing it on exit and leaving a status message for the UI.
 */
package com.example.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import com.example.data.Profile
import com.example.data.repository.CommitmentRepository
import com.example.security.UserProfileManager
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AndroidBackupManager(
    private val context: Context,
    private val repository: CommitmentRepository
) {
    /**
     * Snapshot folder under the app's private files directory, created at construction so later
     * listing and writing find it in place.
     */
    private val backupDir = File(context.filesDir, "android_backups").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    /**
     * Compose-observable busy flag that only this class can set; the UI can watch it while a
     * backup or restore runs.
     */
    var isBackingUp by mutableStateOf(false)
        private set

    /**
     * Status text written by the success and failure branches of each operation; it stays empty
     * until the first one finishes.
     */
    var lastBackupMessage by mutableStateOf("")
        private set

    val isSystemAutoBackupActive = true

    fun getLocalSnapshots(): List<LocalBackupSnapshot> {
        // listFiles yields null when the folder can't be read, which becomes an empty list; only
        // files with a .json extension count, so anything else in the folder is ignored.
        val files = backupDir.listFiles { file -> file.extension == "json" } ?: return emptyList()
        val sdf = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())

        // Sorted newest first by modification time, which getLatestBackupSnapshot relies on; the
        // date uses the device locale with a month name, day, year and 12-hour time.
        return files.sortedByDescending { it.lastModified() }.map { file ->
            LocalBackupSnapshot(
                fileName = file.name,
                file = file,
                formattedDate = sdf.format(Date(file.lastModified())),
                sizeBytes = file.length()
            )
        }
    }

    /**
     * Lists and sorts the whole folder on every call and returns null when it holds no snapshots.
     */
    fun getLatestBackupSnapshot(): LocalBackupSnapshot? {
        return getLocalSnapshots().firstOrNull()
    }

    suspend fun createLocalBackup(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        customCategories: List<CustomCategoryEntity>,
        notes: List<NoteEntity>,
        snippets: List<SnippetEntity> = emptyList(),
        credentials: List<CredentialEntity> = emptyList(),
        circles: List<CircleEntity> = emptyList(),
        circleMembers: List<CircleMemberEntity> = emptyList(),
        calculations: List<CalculationEntity> = emptyList()
    ): Boolean {
        // The flag goes up before the export starts, and the finally block lowers it on both
        // success and failure.
        isBackingUp = true
        return try {
            // withProfileSection parses the export as a JSON object, so export text that isn't a
            // JSON object throws here and ends in the failure message.
            val jsonString = withProfileSection(repository.exportToJson(
                commitments = commitments,
                payments = payments,
                categories = customCategories,
                notes = notes,
                credentials = credentials,
                circles = circles,
                circleMembers = circleMembers,
                calculations = calculations,
                snippets = snippets
            ))
            // The timestamp only resolves to seconds, so two backups in the same second share a
            // name and writeText replaces the earlier file.
            val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val timestamp = sdf.format(Date())
            val backupFile = File(backupDir, "duetrack_backup_$timestamp.json")

            backupFile.writeText(jsonString)
            // The message counts only commitments and notes, although every list passed in is
            // written.
            lastBackupMessage = "Created Android local backup snapshot (${commitments.size} bills, ${notes.size} notes)"
            true
        } catch (e: Exception) {
            e.printStackTrace()
            lastBackupMessage = "Failed to create local backup: ${e.localizedMessage}"
            false
        } finally {
            isBackingUp = false
        }
    }

    suspend fun restoreFromSnapshot(snapshot: LocalBackupSnapshot): Boolean {
        isBackingUp = true
        return try {
            // A missing or unreadable file throws here and gives the "Restore failed" message,
            // while a false result from restoreFromJson gives the parse message instead.
            val jsonString = snapshot.file.readText()
            val success = repository.restoreFromJson(jsonString)
            if (success) {
                lastBackupMessage = "Restored successfully from ${snapshot.fileName}"
            } else {
                lastBackupMessage = "Failed to parse backup content"
            }
            success
        } catch (e: Exception) {
            e.printStackTrace()
            lastBackupMessage = "Restore failed: ${e.localizedMessage}"
            false
        } finally {
            isBackingUp = false
        }
    }

    /**
     * The offline vault profile goes into the backup beside the data, so onboarding can bring the
     * account back with it.
     */
    private fun withProfileSection(jsonString: String): String {
        // The profile is read fresh on each call; the keys differ from the source fields (name to
        // vaultName, quickPin to vaultPin, isAppLockEnabled to isPinEnabled) and must match those
        // read back in loadBackupJson.
        val profile = UserProfileManager(context).userProfile
        val section = JSONObject()
            .put("vaultName", profile.name)
            .put("vaultPin", profile.quickPin)
            .put("isPinEnabled", profile.isAppLockEnabled)
            .put("isBiometricEnabled", profile.isBiometricEnabled)
            .put("countryCode", profile.countryCode)
            .put("countryName", profile.countryName)
            .put("currencySymbol", profile.currencySymbol)
            .put("currencyCode", profile.currencyCode)
            .put("isProfileSetupCompleted", profile.isProfileSetupCompleted)
        // put replaces any "profile" key that the export already holds.
        return JSONObject(jsonString).put("profile", section).toString()
    }

    /**
     * Restores the rows of a backup and hands back the profile it carries (defaults where the
     * backup has no profile section), or null when the content is not a backup.
     */
    private suspend fun loadBackupJson(jsonString: String): LoadedBackup? {
        // Rows are restored before the profile is read, so a false restore returns null and the
        // profile section is never looked at.
        if (!restoreFromRawJson(jsonString)) return null
        // A missing section becomes an empty object, so every field below falls back to its
        // Profile() default; withProfileSection writes neither isSmsForwardingEnabled nor
        // dailySpendingLimit, so backups it made leave those two at their defaults.
        val section = JSONObject(jsonString).optJSONObject("profile") ?: JSONObject()
        val defaults = Profile()
        return LoadedBackup(
            Profile(
                vaultName = section.optString("vaultName", defaults.vaultName),
                vaultPin = section.optString("vaultPin", defaults.vaultPin),
                isPinEnabled = section.optBoolean("isPinEnabled", defaults.isPinEnabled),
                isBiometricEnabled = section.optBoolean("isBiometricEnabled", defaults.isBiometricEnabled),
                countryCode = section.optString("countryCode", defaults.countryCode),
                countryName = section.optString("countryName", defaults.countryName),
                currencySymbol = section.optString("currencySymbol", defaults.currencySymbol),
                currencyCode = section.optString("currencyCode", defaults.currencyCode),
                isProfileSetupCompleted = section.optBoolean("isProfileSetupCompleted", defaults.isProfileSetupCompleted),
                isSmsForwardingEnabled = section.optBoolean("isSmsForwardingEnabled", defaults.isSmsForwardingEnabled),
                dailySpendingLimit = section.optDouble("dailySpendingLimit", defaults.dailySpendingLimit)
            )
        )
    }

    /**
     * Only the file read sits inside runCatching, so a missing path gives null while exceptions
     * from the restore or the JSON parsing reach the caller.
     */
    suspend fun loadBackupSnapshot(path: String): LoadedBackup? = withContext(Dispatchers.IO) {
        runCatching { File(path).readText() }.getOrNull()?.let { loadBackupJson(it) }
    }

    suspend fun loadBackupFromDevice(uri: Uri): LoadedBackup? = withContext(Dispatchers.IO) {
        runCatching {
            // A null stream from the provider and a thrown read error both end as null; use closes
            // both the reader and the stream.
            context.contentResolver.openInputStream(uri)?.use { stream -> stream.bufferedReader().use { it.readText() } }
        }.getOrNull()?.let { loadBackupJson(it) }
    }

    fun deleteSnapshot(snapshot: LocalBackupSnapshot): Boolean {
        // The busy flag is left alone here; on a failed delete the previous message stays.
        val deleted = snapshot.file.delete()
        if (deleted) lastBackupMessage = "Deleted backup ${snapshot.fileName}"
        return deleted
    }

    suspend fun restoreFromRawJson(jsonString: String): Boolean {
        // This runs on the caller's dispatcher; loadBackupJson calls it too, so its wording is the
        // message shown after loadBackupSnapshot and loadBackupFromDevice.
        isBackingUp = true
        val success = repository.restoreFromJson(jsonString)
        lastBackupMessage = if (success) {
            "Restored successfully from imported backup file"
        } else {
            "Invalid backup file structure"
        }
        isBackingUp = false
        return success
    }

    // Writes the exported JSON to the given content URI
    suspend fun saveBackupToUri(
        uri: Uri,
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        categories: List<CustomCategoryEntity>,
        notes: List<NoteEntity>,
        snippets: List<SnippetEntity> = emptyList()
    ): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            // The flag is raised inside try, and the finally block clears it even when the export
            // throws.
            isBackingUp = true
            // Unlike createLocalBackup, no profile section is added, and credentials, circles,
            // circleMembers and calculations are not passed to the export.
            val jsonString = repository.exportToJson(commitments, payments, categories, notes, snippets = snippets)
            context.contentResolver.openOutputStream(uri)?.use { out ->
                out.write(jsonString.toByteArray(Charsets.UTF_8))
            } ?: throw IOException("Could not open $uri for writing")
            lastBackupMessage = "Backup saved successfully (${commitments.size} dues, ${notes.size} notes)"
            true
        } catch (e: Exception) {
            e.printStackTrace()
            lastBackupMessage = "Failed to save backup: ${e.localizedMessage}"
            false
        } finally {
            isBackingUp = false
        }
    }

    suspend fun restoreBackupFromUri(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            isBackingUp = true
            val jsonString = context.contentResolver.openInputStream(uri)?.use { stream ->
                stream.bufferedReader().use { it.readText() }
            } ?: ""
            val success = repository.restoreFromJson(jsonString)
            if (success) {
                lastBackupMessage = "Backup restored successfully"
            } else {
                lastBackupMessage = "Invalid backup file"
            }
            success
        } catch (e: Exception) {
            e.printStackTrace()
            lastBackupMessage = "Failed to restore backup: ${e.localizedMessage}"
            false
        } finally {
            isBackingUp = false
        }
    }

    fun shareAndroidBackupFile(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        categories: List<CustomCategoryEntity>,
        notes: List<NoteEntity>,
        snippets: List<SnippetEntity> = emptyList()
    ) {
        // This runs on the caller's thread; the JSON travels as EXTRA_TEXT, and the timestamped
        // file name is only used as the subject.
        val jsonString = repository.exportToJson(commitments, payments, categories, notes, snippets = snippets)
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val fileName = "Remindesk_Android_Backup_${sdf.format(Date())}.json"

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "application/json"
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            putExtra(Intent.EXTRA_TEXT, jsonString)
        }
        val shareIntent = Intent.createChooser(sendIntent, "Save / Share Android Backup")
        // NEW_TASK is required when startActivity is called from a Context that is not an
        // Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(shareIntent)
    }

    fun shareCsvExport(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        notes: List<NoteEntity>
    ) {
        // The CSV also goes out as plain text under a fixed subject, and categories are not part
        // of this export.
        val csvContent = repository.exportToCsv(commitments, payments, notes)

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/csv"
            putExtra(Intent.EXTRA_SUBJECT, "Remindesk_Bills_EMI_Notes_Report.csv")
            putExtra(Intent.EXTRA_TEXT, csvContent)
        }
        val shareIntent = Intent.createChooser(sendIntent, "Export Report (CSV)")
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(shareIntent)
    }
}
