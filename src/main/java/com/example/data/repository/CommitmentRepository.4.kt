package com.example.data.repository

import com.example.data.dao.CalculationDao
import com.example.data.dao.CircleDao
import com.example.data.dao.CommitmentDao
import com.example.data.dao.CredentialDao
import com.example.data.dao.NoteDao
import com.example.data.dao.SnippetDao
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.NoteEntity
import com.example.data.model.SnippetEntity
import org.json.JSONObject

class CommitmentRepository(
    private val commitmentDao: CommitmentDao,
    private val noteDao: NoteDao,
    private val circleDao: CircleDao,
    private val credentialDao: CredentialDao,
    private val calculationDao: CalculationDao,
    private val snippetDao: SnippetDao
) {
    /**
     * Restores every section found in a backup JSON string. Returns true only if all present
     * sections parse and store. Any exception, such as malformed text, a missing required key or a
     * wrong value type, returns false. Sections written before the failure stay written.
     */
    suspend fun restoreFromJson(jsonString: String): Boolean {
        return try {
            // Only top-level keys that exist are processed. A missing section leaves its table
            // untouched.
            val rootJson = JSONObject(jsonString)

            // 1. Restore Commitments
            if (rootJson.has("commitments")) {
                val commitmentsArray = rootJson.getJSONArray("commitments")
                val commitmentsList = mutableListOf<CommitmentEntity>()
                // The whole array is parsed before the table is touched. A bad entry throws here,
                // before deleteAll, so this table keeps its previous rows.
                for (i in 0 until commitmentsArray.length()) {
                    val obj = commitmentsArray.getJSONObject(i)
                    // title and dueDateTimeMillis are required, so a missing one fails the
                    // restore. Other fields fall back to defaults. reminderBeforeMinutes 1440 is
                    // 24 * 60, one day. The timestamp defaults call currentTimeMillis separately,
                    // so created and updated can differ by a few milliseconds.
                    commitmentsList.add(
                        CommitmentEntity(
                            title = obj.getString("title"),
                            purposeNotes = obj.optString("purposeNotes", ""),
                            dueDateTimeMillis = obj.getLong("dueDateTimeMillis"),
                            tillWhenMillis = if (obj.has("tillWhenMillis")) obj.getLong("tillWhenMillis") else null,
                            totalInstallments = if (obj.has("totalInstallments")) obj.getInt("totalInstallments") else null,
                            completedInstallments = obj.optInt("completedInstallments", 0),
                            amount = if (obj.has("amount")) obj.getDouble("amount") else null,
                            currency = obj.optString("currency", "$"),
                            recurringType = obj.optString("recurringType", "MONTHLY"),
                            customIntervalDays = obj.optInt("customIntervalDays", 30),
                            category = obj.optString("category", "FINANCIAL"),
                            customLabel = obj.optString("customLabel", "General"),
                            priority = obj.optString("priority", "MEDIUM"),
                            reminderBeforeMinutes = obj.optInt("reminderBeforeMinutes", 1440),
                            status = obj.optString("status", "PENDING"),
                            lastPaidDateMillis = if (obj.has("lastPaidDateMillis")) obj.getLong("lastPaidDateMillis") else null,
                            circleId = if (obj.has("circleId")) obj.getLong("circleId") else null,
                            assignedMemberIds = obj.optString("assignedMemberIds", ""),
                            createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis()),
                            updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis())
                        )
                    )
                }
                // An empty array is treated like an absent one. Existing commitments are kept
                // rather than wiped.
                if (commitmentsList.isNotEmpty()) {
                    // The table is cleared before insertAll, so this section replaces the stored
                    // commitments instead of merging with them.
                    commitmentDao.deleteAll()
                    commitmentDao.insertAll(commitmentsList)
                }
            }

            // 2. Restore Notes
            if (rootJson.has("notes")) {
                val notesArray = rootJson.getJSONArray("notes")
                val notesList = mutableListOf<NoteEntity>()
                for (i in 0 until notesArray.length()) {
                    // Only title is required here. Each nullable field stays null unless its key
                    // is present.
                    val obj = notesArray.getJSONObject(i)
                    notesList.add(
                        NoteEntity(
                            title = obj.getString("title"),
                            content = obj.optString("content", ""),
                            categoryTag = obj.optString("categoryTag", "General"),
                            colorHex = obj.optString("colorHex", "#E3F3EB"),
                            textAlignment = obj.optString("textAlignment", "START"),
                            fontSizeSp = obj.optInt("fontSizeSp", 14),
                            isReminderEnabled = obj.optBoolean("isReminderEnabled", false),
                            reminderDateTimeMillis = if (obj.has("reminderDateTimeMillis")) obj.getLong("reminderDateTimeMillis") else null,
                            isPinned = obj.optBoolean("isPinned", false),
                            isArchived = obj.optBoolean("isArchived", false),
                            createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis()),
                            updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis())
                        )
                    )
                }
                // As with commitments, an empty list keeps the existing notes. A non-empty list
                // replaces them all.
                if (notesList.isNotEmpty()) {
                    noteDao.deleteAll()
                    noteDao.insertAll(notesList)
                }
            }

            // 3. Restore Credentials
            if (rootJson.has("credentials")) {
                val credsArray = rootJson.getJSONArray("credentials")
                for (i in 0 until credsArray.length()) {
                    // Entries are parsed and inserted one at a time with no delete first.
                    // Credentials are added to existing rows. A bad entry stops the loop after
                    // earlier entries are already inserted.
                    val obj = credsArray.getJSONObject(i)
                    // The encrypted fields are copied as stored strings. Nothing is decrypted or
                    // re-encrypted here.
                    val entity = CredentialEntity(
                        title = obj.getString("title"),
                        serviceUrl = obj.optString("serviceUrl", ""),
                        category = obj.optString("category", "GENERAL"),
                        encryptedUsername = obj.optString("encryptedUsername", ""),
                        encryptedPassword = obj.optString("encryptedPassword", ""),
                        encryptedNotes = obj.optString("encryptedNotes", ""),
                        isFavorite = obj.optBoolean("isFavorite", false),
                        createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis()),
                        updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis())
                    )
                    credentialDao.insert(entity)
                }
            }

            // 4. Restore Circles
            if (rootJson.has("circles")) {
                val circlesArray = rootJson.getJSONArray("circles")
                for (i in 0 until circlesArray.length()) {
                    // Circles follow the credential pattern. Each one is inserted as it is parsed,
                    // without clearing existing circles.
                    val obj = circlesArray.getJSONObject(i)
                    val entity = CircleEntity(
                        name = obj.getString("name"),
                        description = obj.optString("description", ""),
                        iconEmoji = obj.optString("iconEmoji", "👥"),
                        colorHex = obj.optString("colorHex", "#357A5F"),
                        circleType = obj.optString("circleType", "FAMILY"),
                        inviteCode = obj.optString("inviteCode", ""),
                        targetBudget = if (obj.has("targetBudget")) obj.getDouble("targetBudget") else null,
                        currencySymbol = obj.optString("currencySymbol", "$"),
                        isDefault = obj.optBoolean("isDefault", false),
                        isArchived = obj.optBoolean("isArchived", false)
                    )
                    circleDao.insertCircle(entity)
                }
            }

            // 5. Restore Calculations
            if (rootJson.has("calculations")) {
                val calcArray = rootJson.getJSONArray("calculations")
                val calcList = mutableListOf<CalculationEntity>()
                // Every calculation field has a default, so an entry only fails on a value of the
                // wrong type.
                for (i in 0 until calcArray.length()) {
                    val obj = calcArray.getJSONObject(i)
                    calcList.add(
                        CalculationEntity(
                            expression = obj.optString("expression", ""),
                            result = obj.optDouble("result", 0.0),
                            resultFormatted = obj.optString("resultFormatted", "0"),
                            title = obj.optString("title", "Calculation"),
                            category = obj.optString("category", "General"),
                            notes = obj.optString("notes", ""),
                            dayOfWeek = obj.optString("dayOfWeek", ""),
                            formattedDate = obj.optString("formattedDate", ""),
                            formattedTime = obj.optString("formattedTime", ""),
                            timestampMillis = obj.optLong("timestampMillis", System.currentTimeMillis()),
                            isPinned = obj.optBoolean("isPinned", false),
                            currencySymbol = obj.optString("currencySymbol", "₹"),
                            calculationType = obj.optString("calculationType", "STANDARD")
                        )
                    )
                }
                // Runs even for an empty list. There is no deleteAll, so calculations are appended
                // to existing ones.
                calculationDao.insertAll(calcList)
            }

            // 6. Restore Snippets
            if (rootJson.has("snippets")) {
                val snippetsArray = rootJson.getJSONArray("snippets")
                val snippetsList = mutableListOf<SnippetEntity>()
                for (i in 0 until snippetsArray.length()) {
                    // circleId is copied as a raw number from the backup, the same as in
                    // commitments.
                    val obj = snippetsArray.getJSONObject(i)
                    snippetsList.add(
                        SnippetEntity(
                            title = obj.getString("title"),
                            content = obj.optString("content", ""),
                            categoryTag = obj.optString("categoryTag", "Replies"),
                            alignment = obj.optString("alignment", "LEFT"),
                            isPinned = obj.optBoolean("isPinned", false),
                            usageCount = obj.optInt("usageCount", 0),
                            circleId = if (obj.has("circleId")) obj.getLong("circleId") else null,
                            colorHex = obj.optString("colorHex", "#E8F0FE"),
                            createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis()),
                            updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis())
                        )
                    )
                }
                // An empty snippets array keeps existing snippets. A non-empty one replaces them.
                if (snippetsList.isNotEmpty()) {
                    snippetDao.deleteAll()
                    snippetDao.insertAll(snippetsList)
                }
            }
            // Reached only when every present section was parsed and stored without an exception.
            true
        } catch (e: Exception) {
            // The error is only printed. Callers see just the false result.
            e.printStackTrace()
            false
        }
    }
}
