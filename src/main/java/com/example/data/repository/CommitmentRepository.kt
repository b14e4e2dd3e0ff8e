/*
 * Wraps the database's DAOs for commitments, payment history, categories, notes, circles and their
 * members, credentials, calculations and snippets behind one repository. Most members are one-line
 * delegations that expose each table both as a Flow to observe and as a suspend list to read once.
 * recordPayment writes a payment row and then advances or closes its commitment, using
 * computeNextDueDate to move recurring due dates by calendar units. exportToCsv and exportToJson
 * turn lists passed in as parameters into text. restoreFromJson replaces or appends tables from
 * such JSON, while mergeFromJson matches incoming rows to local ones by id, title or name and
 * keeps the newer by updatedAtMillis.
 */
package com.example.data.repository

import com.example.data.AppDatabase
import com.example.data.model.CalculationEntity
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import com.example.data.model.CommitmentEntity
import com.example.data.model.CredentialEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import com.example.data.model.SnippetEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * All state is the DAO handles below; every public member works against the AppDatabase given to
 * the constructor.
 */
class CommitmentRepository(private val db: AppDatabase) {
    /**
     * Each DAO handle is taken once, when the repository is built, and reused by every call; the
     * repository keeps no cache of its own, so each read goes to the DAO.
     */
    private val commitmentDao = db.commitmentDao()
    private val paymentDao = db.paymentHistoryDao()
    private val categoryDao = db.customCategoryDao()
    private val noteDao = db.noteDao()
    private val circleDao = db.circleDao()
    private val credentialDao = db.credentialDao()
    private val calculationDao = db.calculationDao()
    private val snippetDao = db.snippetDao()

    // Snippet Operations
    val allSnippets: Flow<List<SnippetEntity>> get() = snippetDao.getAllSnippets()
    /**
     * The allSnippets getter above is a get() property, so it calls the DAO again on every access
     * and yields a fresh Flow each time. This suspend list is the one-shot read, the kind the
     * merge code below uses to build its lookup sets.
     */
    suspend fun getAllSnippetsList(): List<SnippetEntity> = snippetDao.getAllSnippetsList()
    fun getSnippetsByCategory(category: String): Flow<List<SnippetEntity>> = snippetDao.getSnippetsByCategory(category)
    fun getSnippetsByCircle(circleId: Long): Flow<List<SnippetEntity>> = snippetDao.getSnippetsByCircle(circleId)
    fun searchSnippets(query: String): Flow<List<SnippetEntity>> = snippetDao.searchSnippets(query)
    suspend fun getSnippetById(id: Long): SnippetEntity? = snippetDao.getSnippetById(id)
    suspend fun insertSnippet(snippet: SnippetEntity): Long = snippetDao.insert(snippet)
    suspend fun updateSnippet(snippet: SnippetEntity) = snippetDao.update(snippet)
    suspend fun deleteSnippet(snippet: SnippetEntity) = snippetDao.delete(snippet)
    suspend fun deleteSnippetById(id: Long) = snippetDao.deleteById(id)
    /**
     * The increment is a single DAO call keyed by id, so it acts on the stored row rather than on
     * a snippet object held by the caller.
     */
    suspend fun incrementSnippetUsage(id: Long) = snippetDao.incrementUsage(id)
    /**
     * Pin state changes by id alone, without rewriting the rest of the snippet row.
     */
    suspend fun setSnippetPinned(id: Long, isPinned: Boolean) = snippetDao.setPinned(id, isPinned)

    // Calculation Operations
    val allCalculations: Flow<List<CalculationEntity>> get() = calculationDao.getAllCalculations()
    suspend fun getAllCalculationsList(): List<CalculationEntity> = calculationDao.getAllCalculationsList()
    suspend fun getCalculationById(id: Long): CalculationEntity? = calculationDao.getCalculationById(id)
    suspend fun insertCalculation(calculation: CalculationEntity): Long = calculationDao.insert(calculation)
    suspend fun updateCalculation(calculation: CalculationEntity) = calculationDao.update(calculation)
    suspend fun deleteCalculation(calculation: CalculationEntity) = calculationDao.delete(calculation)
    suspend fun deleteCalculationById(id: Long) = calculationDao.deleteById(id)
    /**
     * clearAllCalculations empties the table; restoreFromJson does not call it, so restored
     * calculations are added next to existing ones.
     */
    suspend fun clearAllCalculations() = calculationDao.clearAll()

    // Credential Operations
    val allCredentials: Flow<List<CredentialEntity>> get() = credentialDao.getAllCredentials()
    suspend fun getAllCredentialsList(): List<CredentialEntity> = credentialDao.getAllCredentialsList()
    suspend fun getCredentialById(id: Long): CredentialEntity? = credentialDao.getCredentialById(id)
    suspend fun insertCredential(credential: CredentialEntity): Long = credentialDao.insert(credential)
    suspend fun updateCredential(credential: CredentialEntity) = credentialDao.update(credential)
    suspend fun deleteCredential(credential: CredentialEntity) = credentialDao.delete(credential)
    suspend fun deleteAllCredentials() = credentialDao.deleteAll()

    // Circle Operations
    val allCircles: Flow<List<CircleEntity>> get() = circleDao.getAllActiveCircles()
    /**
     * Both circle readers go through the DAO's active-circle queries, so any circle those queries
     * leave out is also invisible to the name matching in mergeFromJson.
     */
    suspend fun getAllCirclesList(): List<CircleEntity> = circleDao.getAllActiveCirclesList()
    /**
     * The Flow variant emits null when no circle has the id; getCircleByIdDirect is the one-shot
     * read for code already running in a coroutine.
     */
    fun getCircleById(id: Long): Flow<CircleEntity?> = circleDao.getCircleById(id)
    suspend fun getCircleByIdDirect(id: Long): CircleEntity? = circleDao.getCircleByIdDirect(id)
    suspend fun insertCircle(circle: CircleEntity): Long = circleDao.insertCircle(circle)
    suspend fun updateCircle(circle: CircleEntity) = circleDao.updateCircle(circle)
    /**
     * The circle row is deleted first and then its members by circle id. That id comes from the
     * passed object, so it must carry the stored id for both steps to reach the right rows.
     */
    suspend fun deleteCircle(circle: CircleEntity) {
        circleDao.deleteCircle(circle)
        // Delete the circle's members
        circleDao.deleteAllMembersForCircle(circle.id)
    }
    /**
     * Same two steps as deleteCircle, but keyed only by id, so no entity is needed.
     */
    suspend fun deleteCircleById(circleId: Long) {
        circleDao.deleteCircleById(circleId)
        circleDao.deleteAllMembersForCircle(circleId)
    }

    // Circle Members Operations
    fun getMembersForCircle(circleId: Long): Flow<List<CircleMemberEntity>> = circleDao.getMembersForCircle(circleId)
    /**
     * Members are read per circle by circleId. allMembers spans every circle and matches the shape
     * exportToJson takes for its circleMembers list.
     */
    suspend fun getMembersForCircleList(circleId: Long): List<CircleMemberEntity> = circleDao.getMembersForCircleList(circleId)
    val allMembers: Flow<List<CircleMemberEntity>> get() = circleDao.getAllMembers()
    suspend fun getAllMembersList(): List<CircleMemberEntity> = circleDao.getAllMembersList()
    suspend fun insertCircleMember(member: CircleMemberEntity): Long = circleDao.insertMember(member)
    suspend fun updateCircleMember(member: CircleMemberEntity) = circleDao.updateMember(member)
    suspend fun deleteCircleMember(member: CircleMemberEntity) = circleDao.deleteMember(member)
    suspend fun deleteCircleMemberById(memberId: Long) = circleDao.deleteMemberById(memberId)

    // Commitments for a Circle
    fun getCommitmentsForCircle(circleId: Long): Flow<List<CommitmentEntity>> = commitmentDao.getCommitmentsByCircle(circleId)
    suspend fun getCommitmentsForCircleList(circleId: Long): List<CommitmentEntity> = commitmentDao.getCommitmentsByCircleList(circleId)

    // Notes for a Circle
    fun getNotesForCircle(circleId: Long): Flow<List<NoteEntity>> = noteDao.getNotesByCircle(circleId)
    suspend fun getNotesForCircleList(circleId: Long): List<NoteEntity> = noteDao.getNotesByCircleList(circleId)

    // Commitments
    val allCommitments: Flow<List<CommitmentEntity>> get() = commitmentDao.getAllCommitments()
    suspend fun getAllCommitmentsList(): List<CommitmentEntity> = commitmentDao.getAllCommitmentsList()
    
    /**
     * getActiveCommitments has no list counterpart; which commitments count as active is decided
     * by the DAO query.
     */
    fun getActiveCommitments(): Flow<List<CommitmentEntity>> = commitmentDao.getActiveCommitments()

    // Payment History
    val allPayments: Flow<List<PaymentHistoryEntity>> get() = paymentDao.getAllPayments()
    suspend fun getAllPaymentsList(): List<PaymentHistoryEntity> = paymentDao.getAllPaymentsList()
    fun getPaymentsForCommitment(commitmentId: Long): Flow<List<PaymentHistoryEntity>> = paymentDao.getPaymentsForCommitment(commitmentId)

    // Categories
    val allCategories: Flow<List<CustomCategoryEntity>> get() = categoryDao.getAllCategories()
    suspend fun getAllCategoriesList(): List<CustomCategoryEntity> = categoryDao.getAllCategoriesList()

    // Global Notes
    val allNotes: Flow<List<NoteEntity>> get() = noteDao.getAllActiveNotes()

    /**
     * This reads noteDao.getAllNotesList, a different DAO query from getAllActiveNotes behind
     * allNotes, so the two may return different rows. mergeFromJson uses this list one for its
     * matching.
     */
    suspend fun getAllNotesList(): List<NoteEntity> {
        return noteDao.getAllNotesList()
    }
    fun getNotesWithReminder(): Flow<List<NoteEntity>> = noteDao.getNotesWithReminder()
    fun getNotesWithoutReminder(): Flow<List<NoteEntity>> = noteDao.getNotesWithoutReminder()
    /**
     * These are plain writes for commitments, categories and notes; the Long returned by each
     * insert is the DAO's result for the new row.
     */
    suspend fun insertCommitment(commitment: CommitmentEntity): Long = commitmentDao.insert(commitment)
    suspend fun updateCommitment(commitment: CommitmentEntity) { commitmentDao.update(commitment) }
    suspend fun deleteCommitment(commitment: CommitmentEntity) { commitmentDao.delete(commitment) }
    suspend fun insertCategory(category: CustomCategoryEntity): Long = categoryDao.insert(category)
    /**
     * Removal goes through the DAO's deleteCustom by id, so whatever limits that query puts on
     * which categories can be removed apply here.
     */
    suspend fun deleteCategory(id: Long) { categoryDao.deleteCustom(id) }
    suspend fun insertNote(note: NoteEntity): Long = noteDao.insert(note)
    suspend fun updateNote(note: NoteEntity) { noteDao.update(note) }
    suspend fun deleteNote(note: NoteEntity) { noteDao.delete(note) }
    /**
     * Records one payment in two writes: first a history row that snapshots the commitment's id,
     * title and currency, then an update of the commitment itself. Null method, reference and
     * notes are stored as empty strings. paymentDateMillis defaults to now and becomes
     * lastPaidDateMillis, while updatedAtMillis is always the real current time, which matters
     * because mergeFromJson compares it. The update is a copy of the passed commitment, so every
     * field not changed here is written back exactly as the caller's object holds it.
     */
    suspend fun recordPayment(commitment: CommitmentEntity, amountPaid: Double, paymentMethod: String?, reference: String?, notes: String?, paymentDateMillis: Long = System.currentTimeMillis()) {
        // installmentNumber is set only when the commitment has a fixed count. With
        // totalInstallments 12 and completedInstallments 4 it records 5; open-ended commitments
        // store null.
        val historyEntry = PaymentHistoryEntity(
            commitmentId = commitment.id,
            commitmentTitle = commitment.title,
            amountPaid = amountPaid,
            currency = commitment.currency,
            paymentDateMillis = paymentDateMillis,
            paymentMethod = paymentMethod.orEmpty(),
            transactionReference = reference.orEmpty(),
            notes = notes.orEmpty(),
            installmentNumber = if (commitment.totalInstallments != null) commitment.completedInstallments + 1 else null
        )
        // The history row is inserted before the commitment changes, so if the update below
        // throws, the payment row stays.
        paymentDao.insert(historyEntry)

        // Increment installments
        val newInstallmentsCount = commitment.completedInstallments + 1
        
        // Determine next due date or if fully completed
        if (commitment.recurringType == "NONE") {
            // Single payment, mark as paid/closed
            val updated = commitment.copy(
                completedInstallments = newInstallmentsCount,
                status = "PAID",
                lastPaidDateMillis = paymentDateMillis,
                updatedAtMillis = System.currentTimeMillis()
            )
            // NONE is compared exactly and case-sensitively, unlike computeNextDueDate, which
            // uppercases its type. A one-off commitment becomes PAID with its due date left as it
            // was.
            commitmentDao.update(updated)
        } else {
            // Recurring payment
            // Compute next due date
            val nextDueMillis = computeNextDueDate(commitment.dueDateTimeMillis, commitment.recurringType, commitment.customIntervalDays)
            val untilMillis = commitment.tillWhenMillis
            
            // The commitment is complete when the fixed count is reached or when the next date
            // would pass tillWhenMillis. With totalInstallments 6 and completedInstallments 5, the
            // count check is 6 >= 6, so it becomes PAID. With no count, a MONTHLY commitment due 1
            // March with tillWhenMillis 15 March gets a next date of 1 April, which is later, so
            // this payment closes it. A next date exactly equal to tillWhenMillis keeps it open,
            // because the test is strictly greater.
            val isComplete = (commitment.totalInstallments != null && newInstallmentsCount >= commitment.totalInstallments) ||
                             (untilMillis != null && nextDueMillis > untilMillis)
            
            // On completion the due date stays at the one just paid rather than moving forward.
            if (isComplete) {
                val updated = commitment.copy(
                    completedInstallments = newInstallmentsCount,
                    status = "PAID",
                    lastPaidDateMillis = paymentDateMillis,
                    updatedAtMillis = System.currentTimeMillis()
                )
                commitmentDao.update(updated)
            } else {
                // Otherwise the commitment rolls forward to the next due date and is set to
                // PENDING, whatever status it had before.
                val updated = commitment.copy(
                    dueDateTimeMillis = nextDueMillis,
                    completedInstallments = newInstallmentsCount,
                    status = "PENDING",
                    lastPaidDateMillis = paymentDateMillis,
                    updatedAtMillis = System.currentTimeMillis()
                )
                commitmentDao.update(updated)
            }
        }
    }

    /**
     * Marks the commitment PAID without writing a history row and without touching
     * completedInstallments or the due date. Unlike recordPayment on a NONE commitment, it leaves
     * no payment trail and no count increment.
     */
    suspend fun markOneTimeCompleted(commitment: CommitmentEntity) {
        val updated = commitment.copy(
            status = "PAID",
            lastPaidDateMillis = System.currentTimeMillis(),
            updatedAtMillis = System.currentTimeMillis()
        )
        commitmentDao.update(updated)
    }

    /**
     * Advances by calendar units in the device's default time zone. Calendar therefore keeps the
     * wall-clock time across daylight-saving changes and clamps month ends: 31 January plus
     * MONTHLY gives 28 or 29 February, and the next MONTHLY step from there stays on that day. The
     * type is uppercased with the root locale, so "weekly" matches WEEKLY, and unknown types fall
     * back to one month. CUSTOM_DAYS with customDays of zero or less uses 30 days.
     */
    fun computeNextDueDate(currentDueMillis: Long, type: String, customDays: Int = 30): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentDueMillis
        when (type.uppercase(Locale.ROOT)) {
            "DAILY" -> cal.add(Calendar.DAY_OF_YEAR, 1)
            "WEEKLY" -> cal.add(Calendar.WEEK_OF_YEAR, 1)
            "BI_WEEKLY" -> cal.add(Calendar.WEEK_OF_YEAR, 2)
            "MONTHLY" -> cal.add(Calendar.MONTH, 1)
            "QUARTERLY" -> cal.add(Calendar.MONTH, 3)
            "HALF_YEARLY" -> cal.add(Calendar.MONTH, 6)
            "YEARLY" -> cal.add(Calendar.YEAR, 1)
            "CUSTOM_DAYS" -> cal.add(Calendar.DAY_OF_YEAR, if (customDays > 0) customDays else 30)
            else -> cal.add(Calendar.MONTH, 1)
        }
        return cal.timeInMillis
    }

    // CSV and JSON export functions, which turn the stored commitments, payments, notes
    // and other records into text.

    fun exportToCsv(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        notes: List<NoteEntity>
    ): String {
        // Builds the whole CSV in memory as up to three sections, each a banner line, a header row
        // and one row per record. The commitment and payment sections are written even when they
        // have no rows; the notes section appears only when notes is non-empty.
        val sb = StringBuilder()
        // Dates use this pattern with the default locale and the device time zone, so the same
        // millis can print differently on another device.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        
        // Commitment CSV sections
        sb.append("=== DUETRACK COMMITMENTS & BILLS ===\n")
        // The column order here must match the value order in the row append below, thirteen
        // columns per row.
        sb.append("ID,Title,Purpose/Notes,Due Date,Till When,Amount,Currency,Category,Label,Recurring,Status,Total Installments,Completed\n")
        
        for (c in commitments) {
            val dueDateStr = dateFormat.format(Date(c.dueDateTimeMillis))
            // A null tillWhenMillis prints Ongoing and a null amount prints N/A; a null
            // totalInstallments also prints N/A in the row below.
            val tillWhenStr = if (c.tillWhenMillis != null) dateFormat.format(Date(c.tillWhenMillis)) else "Ongoing"
            val amtStr = if (c.amount != null) c.amount.toString() else "N/A"
            
            // Free-text fields are wrapped in double quotes, with inner quotes doubled in the
            // usual CSV way: She said "ok" becomes "She said ""ok""". Commas and line breaks
            // inside them then stay within one field. Other columns, such as currency, category
            // and customLabel, are written without quoting.
            val safeTitle = "\"${c.title.replace("\"", "\"\"")}\""
            val safeNotes = "\"${c.purposeNotes.replace("\"", "\"\"")}\""
            
            sb.append("${c.id},$safeTitle,$safeNotes,$dueDateStr,$tillWhenStr,$amtStr,${c.currency},${c.category},${c.customLabel},${c.recurringType},${c.status},${c.totalInstallments ?: "N/A"},${c.completedInstallments}\n")
        }

        // Payments History section
        sb.append("\n=== PAYMENT & FULFILLMENT HISTORY ===\n")
        // The payment rows have nine columns. Title, reference and notes are quoted the same way
        // as above; the method is written as it is.
        sb.append("ID,Commitment ID,Commitment Title,Amount Paid,Currency,Payment Date,Method,Reference,Notes\n")
        for (p in payments) {
            val payDateStr = dateFormat.format(Date(p.paymentDateMillis))
            val safeTitle = "\"${p.commitmentTitle.replace("\"", "\"\"")}\""
            val safeNotes = "\"${p.notes.replace("\"", "\"\"")}\""
            val safeRef = "\"${p.transactionReference.replace("\"", "\"\"")}\""
            sb.append("${p.id},${p.commitmentId},$safeTitle,${p.amountPaid},${p.currency},$payDateStr,${p.paymentMethod},$safeRef,$safeNotes\n")
        }

        // Notes export
        if (notes.isNotEmpty()) {
            sb.append("\n=== NOTES & MEMOS (REMINDER & NON-REMINDER) ===\n")
            sb.append("ID,Title,Category,Has Reminder,Reminder Date,Pinned,Content\n")
            for (n in notes) {
                // A reminder date is printed only when the reminder is enabled and has a time. A
                // time stored on a disabled reminder shows as None.
                val remStr = if (n.isReminderEnabled && n.reminderDateTimeMillis != null) dateFormat.format(Date(n.reminderDateTimeMillis)) else "None"
                val safeTitle = "\"${n.title.replace("\"", "\"\"")}\""
                val safeContent = "\"${n.content.replace("\"", "\"\"")}\""
                // Both booleans are written as YES or NO, not true or false.
                sb.append("${n.id},$safeTitle,${n.categoryTag},${if(n.isReminderEnabled) "YES" else "NO"},$remStr,${if(n.isPinned) "YES" else "NO"},$safeContent\n")
            }
        }

        return sb.toString()
    }

    /**
     * Serialises every list passed in into one indented JSON object. Only the first three lists
     * are required; the rest default to empty and then produce empty arrays rather than missing
     * keys. Nullable fields are left out instead of being written as JSON null, which is what the
     * has() checks in restoreFromJson and mergeFromJson expect. Row ids are written too, so
     * mergeFromJson can match on them.
     */
    fun exportToJson(
        commitments: List<CommitmentEntity>,
        payments: List<PaymentHistoryEntity>,
        categories: List<CustomCategoryEntity>,
        notes: List<NoteEntity> = emptyList(),
        credentials: List<CredentialEntity> = emptyList(),
        circles: List<CircleEntity> = emptyList(),
        circleMembers: List<CircleMemberEntity> = emptyList(),
        calculations: List<CalculationEntity> = emptyList(),
        snippets: List<SnippetEntity> = emptyList()
    ): String {
        val root = JSONObject()
        // The version number and the other three header keys are written as fixed values; neither
        // restoreFromJson nor mergeFromJson reads any of them.
        root.put("version", 3)
        root.put("exportedAt", System.currentTimeMillis())
        root.put("appName", "Remindesk")
        root.put("backupType", "AndroidBackupAndRestore")

        // Commitments
        val commitmentsArr = JSONArray()
        for (c in commitments) {
            val obj = JSONObject()
            obj.put("id", c.id)
            obj.put("title", c.title)
            obj.put("purposeNotes", c.purposeNotes)
            obj.put("dueDateTimeMillis", c.dueDateTimeMillis)
            if (c.tillWhenMillis != null) obj.put("tillWhenMillis", c.tillWhenMillis)
            if (c.totalInstallments != null) obj.put("totalInstallments", c.totalInstallments)
            obj.put("completedInstallments", c.completedInstallments)
            // JSONObject.put rejects NaN or infinite doubles with a JSONException, which would
            // abort the export. The same holds for amountPaid, targetBudget and result below.
            if (c.amount != null) obj.put("amount", c.amount)
            obj.put("currency", c.currency)
            obj.put("recurringType", c.recurringType)
            obj.put("customIntervalDays", c.customIntervalDays)
            obj.put("category", c.category)
            obj.put("customLabel", c.customLabel)
            obj.put("priority", c.priority)
            obj.put("reminderBeforeMinutes", c.reminderBeforeMinutes)
            obj.put("status", c.status)
            if (c.lastPaidDateMillis != null) obj.put("lastPaidDateMillis", c.lastPaidDateMillis)
            if (c.circleId != null) obj.put("circleId", c.circleId)
            // assignedMemberIds is exported as the single stored string, not split into a JSON
            // array.
            obj.put("assignedMemberIds", c.assignedMemberIds)
            obj.put("createdAtMillis", c.createdAtMillis)
            obj.put("updatedAtMillis", c.updatedAtMillis)
            commitmentsArr.put(obj)
        }
        root.put("commitments", commitmentsArr)

        // Payments
        val paymentsArr = JSONArray()
        for (p in payments) {
            val obj = JSONObject()
            obj.put("id", p.id)
            obj.put("commitmentId", p.commitmentId)
            obj.put("commitmentTitle", p.commitmentTitle)
            obj.put("amountPaid", p.amountPaid)
            obj.put("currency", p.currency)
            obj.put("paymentDateMillis", p.paymentDateMillis)
            obj.put("paymentMethod", p.paymentMethod)
            obj.put("transactionReference", p.transactionReference)
            obj.put("notes", p.notes)
            if (p.installmentNumber != null) obj.put("installmentNumber", p.installmentNumber)
            paymentsArr.put(obj)
        }
        root.put("payments", paymentsArr)

        // Categories
        val catsArr = JSONArray()
        // Categories are exported without their id; mergeFromJson matches them by name only.
        for (cat in categories) {
            val obj = JSONObject()
            obj.put("name", cat.name)
            obj.put("groupType", cat.groupType)
            obj.put("colorHex", cat.colorHex)
            obj.put("iconKey", cat.iconKey)
            obj.put("isDefault", cat.isDefault)
            catsArr.put(obj)
        }
        root.put("categories", catsArr)

        // Notes
        val notesArr = JSONArray()
        for (n in notes) {
            val obj = JSONObject()
            obj.put("id", n.id)
            obj.put("title", n.title)
            obj.put("content", n.content)
            obj.put("categoryTag", n.categoryTag)
            obj.put("colorHex", n.colorHex)
            obj.put("textAlignment", n.textAlignment)
            obj.put("fontSizeSp", n.fontSizeSp)
            obj.put("isReminderEnabled", n.isReminderEnabled)
            if (n.reminderDateTimeMillis != null) obj.put("reminderDateTimeMillis", n.reminderDateTimeMillis)
            obj.put("isPinned", n.isPinned)
            obj.put("isArchived", n.isArchived)
            obj.put("createdAtMillis", n.createdAtMillis)
            obj.put("updatedAtMillis", n.updatedAtMillis)
            obj.put("isReminderCompleted", n.isReminderCompleted)
            notesArr.put(obj)
        }
        root.put("notes", notesArr)

        // Credentials (exported in their encrypted form)
        val credsArr = JSONArray()
        // Credential fields are copied exactly as stored, with no transformation here, and the
        // restore and merge code writes them back the same way.
        for (cr in credentials) {
            val obj = JSONObject()
            obj.put("id", cr.id)
            obj.put("title", cr.title)
            obj.put("serviceUrl", cr.serviceUrl)
            obj.put("category", cr.category)
            obj.put("encryptedUsername", cr.encryptedUsername)
            obj.put("encryptedPassword", cr.encryptedPassword)
            obj.put("encryptedNotes", cr.encryptedNotes)
            obj.put("isFavorite", cr.isFavorite)
            obj.put("createdAtMillis", cr.createdAtMillis)
            obj.put("updatedAtMillis", cr.updatedAtMillis)
            credsArr.put(obj)
        }
        root.put("credentials", credsArr)

        // Circles
        val circlesArr = JSONArray()
        // Circles are exported with their id, inviteCode and timestamps, but restore and merge
        // rebuild circles without reading id or the timestamps.
        for (cir in circles) {
            val obj = JSONObject()
            obj.put("id", cir.id)
            obj.put("name", cir.name)
            obj.put("description", cir.description)
            obj.put("iconEmoji", cir.iconEmoji)
            obj.put("colorHex", cir.colorHex)
            obj.put("circleType", cir.circleType)
            obj.put("inviteCode", cir.inviteCode)
            if (cir.targetBudget != null) obj.put("targetBudget", cir.targetBudget)
            obj.put("currencySymbol", cir.currencySymbol)
            obj.put("isDefault", cir.isDefault)
            obj.put("isArchived", cir.isArchived)
            obj.put("createdAtMillis", cir.createdAtMillis)
            obj.put("updatedAtMillis", cir.updatedAtMillis)
            circlesArr.put(obj)
        }
        root.put("circles", circlesArr)

        // Circle Members
        val membersArr = JSONArray()
        // Each member carries the circleId it had when exported, linking it to an entry in the
        // circles array.
        for (m in circleMembers) {
            val obj = JSONObject()
            obj.put("id", m.id)
            obj.put("circleId", m.circleId)
            obj.put("name", m.name)
            obj.put("username", m.username)
            obj.put("emailOrPhone", m.emailOrPhone)
            obj.put("role", m.role)
            obj.put("avatarColorHex", m.avatarColorHex)
            obj.put("isCurrentUser", m.isCurrentUser)
            obj.put("joinedAtMillis", m.joinedAtMillis)
            membersArr.put(obj)
        }
        root.put("circleMembers", membersArr)

        // Calculations
        val calcArr = JSONArray()
        // The formatted result, date and time strings are saved alongside the raw result and
        // timestamp, so restore keeps them as text rather than recomputing them.
        for (calc in calculations) {
            val obj = JSONObject()
            obj.put("id", calc.id)
            obj.put("expression", calc.expression)
            obj.put("result", calc.result)
            obj.put("resultFormatted", calc.resultFormatted)
            obj.put("title", calc.title)
            obj.put("category", calc.category)
            obj.put("notes", calc.notes)
            obj.put("dayOfWeek", calc.dayOfWeek)
            obj.put("formattedDate", calc.formattedDate)
            obj.put("formattedTime", calc.formattedTime)
            obj.put("timestampMillis", calc.timestampMillis)
            obj.put("isPinned", calc.isPinned)
            obj.put("currencySymbol", calc.currencySymbol)
            obj.put("calculationType", calc.calculationType)
            calcArr.put(obj)
        }
        root.put("calculations", calcArr)

        // Snippets
        val snippetsArr = JSONArray()
        for (snippet in snippets) {
            val obj = JSONObject()
            obj.put("id", snippet.id)
            obj.put("title", snippet.title)
            obj.put("content", snippet.content)
            obj.put("categoryTag", snippet.categoryTag)
            obj.put("alignment", snippet.alignment)
            obj.put("isPinned", snippet.isPinned)
            obj.put("usageCount", snippet.usageCount)
            // circleId is left out when null, so restore and merge read a missing key as no
            // circle.
            if (snippet.circleId != null) obj.put("circleId", snippet.circleId)
            obj.put("colorHex", snippet.colorHex)
            obj.put("createdAtMillis", snippet.createdAtMillis)
            obj.put("updatedAtMillis", snippet.updatedAtMillis)
            snippetsArr.put(obj)
        }
        root.put("snippets", snippetsArr)

        // toString(2) indents each nesting level by two spaces, which makes the backup readable at
        // the cost of size.
        return root.toString(2)
    }

    /**
     * Rebuilds tables from a backup object section by section, in a fixed order: commitments,
     * notes, credentials, circles, calculations, snippets. Returns false if anything throws, such
     * as unparseable text or a record missing title, name or dueDateTimeMillis, which getString
     * and getLong require. Sections written before the failure stay written, since nothing here
     * groups them together. Ids in the backup are not read, so each inserted row gets the id that
     * the entity constructor and the DAO produce.
     */
    suspend fun restoreFromJson(jsonString: String): Boolean {
        return try {
            val rootJson = JSONObject(jsonString)

            // 1. Restore Commitments
            if (rootJson.has("commitments")) {
                val commitmentsArray = rootJson.getJSONArray("commitments")
                val commitmentsList = mutableListOf<CommitmentEntity>()
                // A missing optional key takes the fixed default given here, never a value from
                // the current database: no recurringType gives MONTHLY, and no
                // reminderBeforeMinutes gives 1440.
                for (i in 0 until commitmentsArray.length()) {
                    val obj = commitmentsArray.getJSONObject(i)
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
                // Replacement happens only after every commitment has parsed, and only when at
                // least one did. An empty commitments array leaves existing rows untouched, while
                // a non-empty one deletes all of them before inserting.
                if (commitmentsList.isNotEmpty()) {
                    commitmentDao.deleteAll()
                    commitmentDao.insertAll(commitmentsList)
                }
            }

            // 2. Restore Notes
            if (rootJson.has("notes")) {
                val notesArray = rootJson.getJSONArray("notes")
                val notesList = mutableListOf<NoteEntity>()
                for (i in 0 until notesArray.length()) {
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
                            updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis()),
                            isReminderCompleted = obj.optBoolean("isReminderCompleted", false)
                        )
                    )
                }
                // Notes follow the same rule: nothing is cleared for an empty array, and
                // everything is replaced for a non-empty one.
                if (notesList.isNotEmpty()) {
                    noteDao.deleteAll()
                    noteDao.insertAll(notesList)
                }
            }

            // 3. Restore Credentials
            if (rootJson.has("credentials")) {
                val credsArray = rootJson.getJSONArray("credentials")
                // Credentials are inserted one at a time with no delete first, so they are added
                // next to existing rows rather than replacing them.
                for (i in 0 until credsArray.length()) {
                    val obj = credsArray.getJSONObject(i)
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
                // Circles are added the same way, one insert per entry with no clearing.
                // createdAtMillis and updatedAtMillis are not read from the backup, so the
                // entity's own defaults apply.
                for (i in 0 until circlesArray.length()) {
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
                // Calculations are collected into a list and inserted with insertAll and no
                // deleteAll, so they are appended. An empty array still makes an insertAll call,
                // with an empty list.
                calculationDao.insertAll(calcList)
            }

            // 6. Restore Snippets
            if (rootJson.has("snippets")) {
                val snippetsArray = rootJson.getJSONArray("snippets")
                val snippetsList = mutableListOf<SnippetEntity>()
                for (i in 0 until snippetsArray.length()) {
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
                // Snippets use the replace-all rule of commitments and notes: existing rows are
                // deleted only when the backup holds at least one snippet.
                if (snippetsList.isNotEmpty()) {
                    snippetDao.deleteAll()
                    snippetDao.insertAll(snippetsList)
                }
            }
            true
        } catch (e: Exception) {
            // Every failure is turned into a false result after the stack trace is printed. The
            // caller sees no exception and cannot tell which section failed.
            e.printStackTrace()
            false
        }
    }

    /**
     * Folds a backup into the existing data without clearing anything. For commitments, notes,
     * credentials and snippets, each incoming record is matched to a local row by id when that id
     * exists locally, otherwise by title trimmed and lowercased. It is then inserted if unmatched,
     * or overwritten if its updatedAtMillis is at least the local one. Categories and circles are
     * matched by name only, payments and calculations by id only. Like restoreFromJson, it returns
     * false on any exception and keeps the writes already made.
     */
    suspend fun mergeFromJson(jsonString: String): Boolean {
        return try {
            val root = JSONObject(jsonString)
            
            // 1. Merge Commitments
            if (root.has("commitments")) {
                val array = root.getJSONArray("commitments")
                
                // The local snapshot and both lookups are built once, before the loop, so rows
                // inserted during the loop are not seen: two incoming commitments titled Rent with
                // no local match are both inserted.
                val currentList = commitmentDao.getAllCommitmentsList()
                val existingIds = currentList.map { it.id }.toSet()
                // Map of titles (lowercase trimmed) to local items
                val existingTitles = currentList.associateBy { it.title.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    
                    // A missing id reads as 0, which never matches by id and goes straight to
                    // title matching.
                    val remoteId = obj.optLong("id", 0L)
                    val title = obj.getString("title")
                    // A missing updatedAtMillis defaults to now, so such a record wins the
                    // comparison below against any local row not stamped in the future.
                    val remoteUpdatedAt = obj.optLong("updatedAtMillis", System.currentTimeMillis())

                    // Match by id first, otherwise by normalized title
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // The merged row takes the local id so that update reaches it, or 0 for a new
                    // row. Only circleId, assignedMemberIds and createdAtMillis fall back to the
                    // local values when absent; every other missing field resets to its fixed
                    // default, and updatedAtMillis becomes the remote stamp.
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
                    
                    // Ties go to the incoming record (>=), so merging the same backup twice
                    // rewrites matched rows with identical data. An older incoming record is
                    // skipped entirely; no fields are merged from it.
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

                    // Notes are matched by the same rule as commitments: id first when it exists
                    // locally, then normalised title.
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // Unlike commitments, only createdAtMillis falls back to the local note; every
                    // other absent field resets to its default on update.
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
                        updatedAtMillis = remoteUpdatedAt,
                        isReminderCompleted = obj.optBoolean("isReminderCompleted", false)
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
                // Categories are compared by normalised name only, and an existing name is never
                // updated, so incoming colour or group changes for it have no effect. Only name,
                // groupType and colorHex are read, though the export also writes iconKey and
                // isDefault.
                val existingNames = currentList.map { it.name.trim().lowercase(Locale.ROOT) }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val name = obj.getString("name")
                    val checkName = name.trim().lowercase(Locale.ROOT)
                    
                    // Names inserted during this loop are not added to existingNames, so two
                    // incoming categories that differ only in case or surrounding spaces are both
                    // inserted.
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

                    // Credentials are matched by id first when it exists locally, then by
                    // normalised title, as commitments are.
                    val local = if (remoteId > 0 && existingIds.contains(remoteId)) {
                        currentList.find { it.id == remoteId }
                    } else {
                        existingTitles[title.trim().lowercase(Locale.ROOT)]
                    }
                    
                    // Fields are taken from the backup as they are. An absent field becomes an
                    // empty string and replaces the local value on update; only createdAtMillis
                    // falls back to the local row.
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
                // Circles are matched by normalised name against the DAO's active list only, with
                // no id or timestamp check.
                val currentList = circleDao.getAllActiveCirclesList()
                val existingNames = currentList.associateBy { it.name.trim().lowercase(Locale.ROOT) }

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val name = obj.getString("name")
                    val checkName = name.trim().lowercase(Locale.ROOT)
                    
                    val local = existingNames[checkName]
                    // A name match overwrites the local circle with the incoming fields and keeps
                    // only its id. createdAtMillis and updatedAtMillis are not passed, so the
                    // entity's defaults are written.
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
                        // An unmatched name is inserted with id 0, so the DAO assigns a new id.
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
                // Payments are deduplicated by id alone: an incoming payment is skipped only when
                // a local row has the same id, whatever its content. New ones are inserted without
                // their remote id. A missing id reads as 0 and is inserted unless a local row has
                // id 0.
                val existingIds = currentList.map { it.id }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)
                    
                    if (!existingIds.contains(remoteId)) {
                        // commitmentId is copied as exported and is not remapped to any local
                        // commitment. Missing fields take fixed defaults, for example UPI as the
                        // payment method.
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
                // Calculations have no title matching and no timestamp comparison. A remote id
                // present locally overwrites that row; anything else is inserted as new.
                val existingIds = currentList.map { it.id }.toSet()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val remoteId = obj.optLong("id", 0L)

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

                    if (remoteId > 0 && existingIds.contains(remoteId)) {
                        calculationDao.update(entity)
                    } else {
                        // copy(id = 0) drops the remote id, so the insert gets a fresh id and
                        // cannot collide with an existing row.
                        calculationDao.insert(entity.copy(id = 0))
                    }
                }
            }

            // 8. Merge Snippets
            if (root.has("snippets")) {
                val array = root.getJSONArray("snippets")
                val currentList = snippetDao.getAllSnippetsList()
                val existingIds = currentList.map { it.id }.toSet()
                // Snippets are matched the same way as notes: id first when it exists locally,
                // then normalised title, with the newer updatedAtMillis winning.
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
                    
                    // circleId does not fall back to the local snippet, so on update a backup
                    // entry without circleId clears the local link.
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

            true
        } catch (e: Exception) {
            // Failure handling is the same as in restoreFromJson: the stack trace is printed,
            // false is returned, and earlier writes remain.
            e.printStackTrace()
            false
        }
    }
}
