/*
 * Room access for a log of payments tied to commitments by commitmentId. Every read is ordered
 * newest paidAtMillis first, either live as a Flow or once as a list, and deletes work per entity,
 * per commitment or for the whole table.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.PaymentHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(payment: PaymentHistoryEntity): Long

    @Delete
    suspend fun delete(payment: PaymentHistoryEntity)

    /**
     * Removes every payment of one commitment; if none match, nothing changes.
     */
    @Query("DELETE FROM payment_history WHERE commitmentId = :commitmentId")
    suspend fun deleteForCommitment(commitmentId: Long)

    /**
     * Live history for one commitment that re-emits after each payment is added or removed.
     */
    @Query("SELECT * FROM payment_history WHERE commitmentId = :commitmentId ORDER BY paidAtMillis DESC")
    fun getPaymentsForCommitment(commitmentId: Long): Flow<List<PaymentHistoryEntity>>

    @Query("SELECT * FROM payment_history ORDER BY paidAtMillis DESC")
    fun getAllPayments(): Flow<List<PaymentHistoryEntity>>

    @Query("SELECT * FROM payment_history ORDER BY paidAtMillis DESC")
    suspend fun getAllPaymentsList(): List<PaymentHistoryEntity>

    /**
     * Default abort strategy: an id already present fails the insert.
     */
    @Insert
    suspend fun insertAll(payments: List<PaymentHistoryEntity>)

    @Query("DELETE FROM payment_history")
    suspend fun deleteAll()
}
