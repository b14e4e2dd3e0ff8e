package com.example.data.repository

import com.example.data.dao.CommitmentDao
import com.example.data.dao.CustomCategoryDao
import com.example.data.dao.NoteDao
import com.example.data.dao.PaymentHistoryDao
import com.example.data.model.CommitmentEntity
import com.example.data.model.CustomCategoryEntity
import com.example.data.model.NoteEntity
import com.example.data.model.PaymentHistoryEntity
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.Flow

class CommitmentRepository(
    private val commitmentDao: CommitmentDao,
    private val paymentDao: PaymentHistoryDao,
    private val categoryDao: CustomCategoryDao,
    private val noteDao: NoteDao
) {
    suspend fun getAllNotesList(): List<NoteEntity> {
        noteDao.getAllActiveNotes()
        return noteDao.getAllNotesList()
    }
    fun getNotesWithReminder(): Flow<List<NoteEntity>> = noteDao.getNotesWithReminder()
    fun getNotesWithoutReminder(): Flow<List<NoteEntity>> = noteDao.getNotesWithoutReminder()
    suspend fun insertCommitment(commitment: CommitmentEntity): Long = commitmentDao.insert(commitment)
    suspend fun updateCommitment(commitment: CommitmentEntity) { commitmentDao.update(commitment) }
    suspend fun deleteCommitment(commitment: CommitmentEntity) { commitmentDao.delete(commitment) }
    suspend fun insertCategory(category: CustomCategoryEntity): Long = categoryDao.insert(category)
    suspend fun deleteCategory(id: Long) { categoryDao.deleteCustom(id) }
    suspend fun insertNote(note: NoteEntity): Long = noteDao.insert(note)
    suspend fun updateNote(note: NoteEntity) { noteDao.update(note) }
    suspend fun deleteNote(note: NoteEntity) { noteDao.delete(note) }
    /**
     * paymentDateMillis can be backdated, but updatedAt always takes the current time.
     */
    suspend fun recordPayment(commitment: CommitmentEntity, amountPaid: Double, paymentMethod: String?, reference: String?, notes: String?, paymentDateMillis: Long = System.currentTimeMillis()) {
        // The installment number is the count after this payment (5 done makes it 6), and it is
        // set only when a total exists.
        val historyEntry = PaymentHistoryEntity(
            commitmentId = commitment.id,
            commitmentTitle = commitment.title,
            amountPaid = amountPaid,
            currency = commitment.currency,
            paymentDateTimeMillis = paymentDateMillis,
            paymentMethod = paymentMethod,
            referenceNumber = reference,
            notes = notes,
            paidAgainstInstallment = if (commitment.totalInstallments != null) commitment.completedInstallments + 1 else null
        )
        paymentDao.insert(historyEntry)

        // Increment installments
        val newInstallmentsCount = commitment.completedInstallments + 1
        
        // Determine next due date or if fully completed
        if (commitment.recurringType == "NONE") {
            // Single payment, mark as paid/closed
            val updated = commitment.copy(
                completedInstallments = newInstallmentsCount,
                status = "PAID",
                lastPaidDateTimeMillis = paymentDateMillis,
                updatedAt = System.currentTimeMillis()
            )
            commitmentDao.update(updated)
        } else {
            // Recurring payment
            // Compute next due date
            val nextDueMillis = computeNextDueDate(commitment.dueDateTimeMillis, commitment.recurringType, commitment.customIntervalDays)
            val untilMillis = commitment.tillWhenMillis
            
            // Finished when the count reaches the installment total or the next due date would
            // pass the end date. With 12 installments and 11 done, this payment makes 12 and
            // closes the commitment.
            val isComplete = (commitment.totalInstallments != null && newInstallmentsCount >= commitment.totalInstallments) ||
                             (untilMillis != null && nextDueMillis > untilMillis)
            
            // A closed commitment keeps its last due date. Only the pending branch advances it.
            if (isComplete) {
                val updated = commitment.copy(
                    completedInstallments = newInstallmentsCount,
                    status = "PAID",
                    lastPaidDateTimeMillis = paymentDateMillis,
                    updatedAt = System.currentTimeMillis()
                )
                commitmentDao.update(updated)
            } else {
                val updated = commitment.copy(
                    dueDateTimeMillis = nextDueMillis,
                    completedInstallments = newInstallmentsCount,
                    status = "PENDING",
                    lastPaidDateTimeMillis = paymentDateMillis,
                    updatedAt = System.currentTimeMillis()
                )
                commitmentDao.update(updated)
            }
        }
    }

    /**
     * Leaves completedInstallments and the due date alone and writes no history row.
     */
    suspend fun markOneTimeCompleted(commitment: CommitmentEntity) {
        val updated = commitment.copy(
            status = "PAID",
            lastPaidDateTimeMillis = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis()
        )
        commitmentDao.update(updated)
    }

    /**
     * Steps forward by calendar fields in the default time zone. Month steps clamp to the month's
     * last day, so Jan 31 plus MONTHLY gives Feb 28 or 29. Unknown types fall back to one month.
     */
    fun computeNextDueDate(currentDueMillis: Long, type: String, customDays: Int = 30): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentDueMillis
        // Locale.ROOT keeps the case mapping the same on every device locale.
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
}
