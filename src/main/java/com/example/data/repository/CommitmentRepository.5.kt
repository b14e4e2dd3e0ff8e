package com.example.data.repository

import com.example.data.dao.CalculationDao
import com.example.data.dao.CircleDao
import com.example.data.dao.CommitmentDao
import com.example.data.dao.CredentialDao
import com.example.data.dao.CustomCategoryDao
import com.example.data.dao.NoteDao
import com.example.data.dao.PaymentHistoryDao
import com.example.data.dao.SnippetDao
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import org.json.JSONObject
import java.util.Locale

/**
 * Merges a JSON backup into the local tables, one DAO per entity type, without deleting local
 * rows.
 */
class CommitmentRepository(
    private val commitmentDao: CommitmentDao,
    private val paymentDao: PaymentHistoryDao,
    private val categoryDao: CustomCategoryDao,
    private val noteDao: NoteDao,
    private val circleDao: CircleDao,
    private val credentialDao: CredentialDao,
    private val calculationDao: CalculationDao,
    private val snippetDao: SnippetDao
) {

    // Merge from JSON Backup String
    suspend fun mergeFromJson(jsonString: String): Boolean {
        // Any exception in any step ends the whole merge with false. This method opens no
        // transaction of its own, so steps that already ran keep their writes.
        return try {
            // Invalid JSON throws here and returns false before anything is written.
            val root = JSONObject(jsonString)
            
            // 1. Merge Commitments
            if (root.has("commitments")) {
                // getJSONArray throws if the key exists but does not hold an array.
                val array = root.getJSONArray("commitments")
                
                // The lists and lookups are taken once, before the loop. Two backup entries with
                // the same new title are both inserted, because the first insert is not added to
                // existingTitles.
                val currentList = commitmentDao.getAllCommitmentsList()
                val existingIds = currentList.map { it.id }.toSet()
                // Map of titles (lowercase trimmed) to local items
                val existingTitles = currentList.associateBy { it.title.trim().lowercase(Locale.ROOT) }

                // getJSONObject throws if an element is not an object. getString("title") and
                // getLong("dueDateTimeMillis") throw when the key is absent, so one bad entry
                // aborts the merge.
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    
                    val remoteId = obj.optLong("id", 0L)
                    val title = obj.getString("title")
                    // A record without updatedAtMillis is stamped with the current time. It
                    // therefore wins the newer-or-equal check below against any local copy not
                    // dated in the future.
                    val remoteUpdatedAt = obj.optLong("updatedAtMillis", System.currentTimeMillis())

                    // Match by id first, otherwise by normalized title
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        // The id is trusted only when it is positive and already present here.
                        // Otherwise the title decides. For example, remote id 7 with title " Rent
                        // " matches local "rent" with id 3 and writes over row 3.
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // The local id is kept on a match. New rows get id 0, never the remote id.
                    val entity = CommitmentEntity(
                        id = local?.id ?: 0L,
                        title = title,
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
                        circleId = if (obj.has("circleId")) obj.getLong("circleId") else local?.circleId,
                        assignedMemberIds = obj.optString("assignedMemberIds", local?.assignedMemberIds ?: ""),
                        createdAtMillis = obj.optLong("createdAtMillis", local?.createdAtMillis ?: System.currentTimeMillis()),
                        updatedAtMillis = remoteUpdatedAt
                    )
                    
                    // An older remote copy is skipped silently. Equal timestamps let the remote
                    // copy win.
                    if (local == null) {
                        commitmentDao.insert(entity)
                    } else if (remoteUpdatedAt >= local.updatedAtMillis) {
                        commitmentDao.update(entity)
                    }
                }
            }

            // 2. Merge Notes
            if (root.has("notes")) {
                val array = root.getJSONArray("notes")
                
                val currentList = noteDao.getAllNotesList()
                val existingIds = currentList.map { it.id }.toSet()
                val existingTitles = currentList.associateBy { it.title.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    
                    val remoteId = obj.optLong("id", 0L)
                    val title = obj.getString("title")
                    val remoteUpdatedAt = obj.optLong("updatedAtMillis", System.currentTimeMillis())

                    // Notes use the same matching rules as commitments: a known positive id first,
                    // then the trimmed, lowercased title.
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    val entity = NoteEntity(
                        id = local?.id ?: 0L,
                        title = title,
                        content = obj.optString("content", ""),
                        categoryTag = obj.optString("categoryTag", "General"),
                        colorHex = obj.optString("colorHex", "#E3F3EB"),
                        textAlignment = obj.optString("textAlignment", "START"),
                        fontSizeSp = obj.optInt("fontSizeSp", 14),
                        isReminderEnabled = obj.optBoolean("isReminderEnabled", false),
                        reminderDateTimeMillis = if (obj.has("reminderDateTimeMillis")) obj.getLong("reminderDateTimeMillis") else null,
                        isPinned = obj.optBoolean("isPinned", false),
                        isArchived = obj.optBoolean("isArchived", false),
                        createdAtMillis = obj.optLong("createdAtMillis", local?.createdAtMillis ?: System.currentTimeMillis()),
                        updatedAtMillis = remoteUpdatedAt
                    )
                    
                    if (local == null) {
                        noteDao.insert(entity)
                    } else if (remoteUpdatedAt >= local.updatedAtMillis) {
                        noteDao.update(entity)
                    }
                }
            }

            // 3. Merge Categories
            if (root.has("categories")) {
                val array = root.getJSONArray("categories")
                val currentList = categoryDao.getAllCategoriesList()
                // Categories are matched by normalized name only. Existing ones are never updated.
                // A name repeated inside the backup is inserted each time, since this set is not
                // extended.
                val existingNames = currentList.map { it.name.trim().lowercase(Locale.ROOT) }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val name = obj.getString("name")
                    val checkName = name.trim().lowercase(Locale.ROOT)
                    
                    if (!existingNames.contains(checkName)) {
                        val entity = CustomCategoryEntity(
                            name = name,
                            groupType = obj.optString("groupType", "CUSTOM"),
                            colorHex = obj.optString("colorHex", "#2563EB")
                        )
                        categoryDao.insert(entity)
                    }
                }
            }

            // 4. Merge Credentials
            if (root.has("credentials")) {
                val array = root.getJSONArray("credentials")
                val currentList = credentialDao.getAllCredentialsList()
                val existingIds = currentList.map { it.id }.toSet()
                val existingTitles = currentList.associateBy { it.title.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)
                    val title = obj.getString("title")
                    val remoteUpdatedAt = obj.optLong("updatedAtMillis", System.currentTimeMillis())

                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // The encrypted fields are copied as stored in the backup, with no decoding or
                    // re-encryption here.
                    val entity = CredentialEntity(
                        id = local?.id ?: 0L,
                        title = title,
                        serviceUrl = obj.optString("serviceUrl", ""),
                        category = obj.optString("category", "GENERAL"),
                        encryptedUsername = obj.optString("encryptedUsername", ""),
                        encryptedPassword = obj.optString("encryptedPassword", ""),
                        encryptedNotes = obj.optString("encryptedNotes", ""),
                        isFavorite = obj.optBoolean("isFavorite", false),
                        createdAtMillis = obj.optLong("createdAtMillis", local?.createdAtMillis ?: System.currentTimeMillis()),
                        updatedAtMillis = remoteUpdatedAt
                    )
                    
                    if (local == null) {
                        credentialDao.insert(entity)
                    } else if (remoteUpdatedAt >= local.updatedAtMillis) {
                        credentialDao.update(entity)
                    }
                }
            }

            // 5. Merge Circles
            if (root.has("circles")) {
                val array = root.getJSONArray("circles")
                val currentList = circleDao.getAllActiveCirclesList()
                // Circles have no id or timestamp matching. A name match always overwrites the
                // local circle with the backup values, keeping only the local id.
                val existingNames = currentList.associateBy { it.name.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val name = obj.getString("name")
                    val checkName = name.trim().lowercase(Locale.ROOT)
                    
                    // Every field except id is taken from the backup. Absent keys fall back to the
                    // defaults below, not to the local values.
                    val local = existingNames[checkName]
                    if (local != null) {
                        val mergedCircle = CircleEntity(
                            id = local.id,
                            name = name,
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
                        circleDao.updateCircle(mergedCircle)
                    } else {
                        val entity = CircleEntity(
                            id = 0L,
                            name = name,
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
            }

            // 6. Merge Payment Ledger
            if (root.has("payments")) {
                val array = root.getJSONArray("payments")
                val currentList = paymentDao.getAllPaymentsList()
                val existingIds = currentList.map { it.id }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)
                    
                    // Payments are matched by id only and never updated. A payment without an id
                    // uses 0 and is inserted unless a local payment has id 0.
                    if (!existingIds.contains(remoteId)) {
                        // commitmentId is copied as given. It is not remapped to the local ids
                        // chosen in step 1.
                        val entity = PaymentHistoryEntity(
                            commitmentId = obj.optLong("commitmentId", 0L),
                            commitmentTitle = obj.optString("commitmentTitle", "Due Payment"),
                            amountPaid = obj.optDouble("amountPaid", 0.0),
                            currency = obj.optString("currency", "$"),
                            paymentDateMillis = obj.optLong("paymentDateMillis", System.currentTimeMillis()),
                            paymentMethod = obj.optString("paymentMethod", "UPI"),
                            transactionReference = obj.optString("transactionReference", ""),
                            notes = obj.optString("notes", ""),
                            installmentNumber = if (obj.has("installmentNumber")) obj.getInt("installmentNumber") else null
                        )
                        paymentDao.insert(entity)
                    }
                }
            }

            // 7. Merge Calculator History
            if (root.has("calculations")) {
                val array = root.getJSONArray("calculations")
                val currentList = calculationDao.getAllCalculationsList()
                val existingIds = currentList.map { it.id }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)

                    // The remote id is used directly, so a matching local calculation is replaced
                    // by id alone, with no title or timestamp check.
                    val entity = CalculationEntity(
                        id = remoteId,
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

                    // An id that is not positive or not present here becomes a new row with id 0.
                    // For example, remote id 12 with no local row 12 is inserted as id 0.
                    if (remoteId > 0 && existingIds.contains(remoteId)) {
                        calculationDao.update(entity)
                    } else {
                        calculationDao.insert(entity.copy(id = 0))
                    }
                }
            }

            // 8. Merge Snippets
            if (root.has("snippets")) {
                val array = root.getJSONArray("snippets")
                val currentList = snippetDao.getAllSnippetsList()
                val existingIds = currentList.map { it.id }.toSet()
                val existingTitles = currentList.associateBy { it.title.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)
                    val title = obj.getString("title")
                    val remoteUpdatedAt = obj.optLong("updatedAtMillis", System.currentTimeMillis())

                    // Snippets use the same id-then-title matching and the same timestamp rule as
                    // commitments.
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // Unlike commitments, an absent circleId here becomes null, even when the
                    // matched local snippet had one.
                    val entity = SnippetEntity(
                        id = local?.id ?: 0L,
                        title = title,
                        content = obj.optString("content", ""),
                        categoryTag = obj.optString("categoryTag", "Replies"),
                        alignment = obj.optString("alignment", "LEFT"),
                        isPinned = obj.optBoolean("isPinned", false),
                        usageCount = obj.optInt("usageCount", 0),
                        circleId = if (obj.has("circleId")) obj.getLong("circleId") else null,
                        colorHex = obj.optString("colorHex", "#E8F0FE"),
                        createdAtMillis = obj.optLong("createdAtMillis", local?.createdAtMillis ?: System.currentTimeMillis()),
                        updatedAtMillis = remoteUpdatedAt
                    )
                    
                    if (local == null) {
                        snippetDao.insert(entity)
                    } else if (remoteUpdatedAt >= local.updatedAtMillis) {
                        snippetDao.update(entity)
                    }
                }
            }

            // This is reached only when every present section merged without throwing. Absent
            // sections are skipped and do not count as failure.
            true
        } catch (e: Exception) {
            // The caller receives only false. The cause is printed, not rethrown.
            e.printStackTrace()
            false
        }
    }

}
