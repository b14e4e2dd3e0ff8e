/*
 * Room access for the commitments table, read mostly in dueDay order with nextDueDate breaking
 * ties. Flow reads re-emit after table changes; suspend reads and writes return once. insert
 * replaces on an id conflict, while insertAll uses Room's default abort strategy, so a list
 * holding an existing id fails instead of overwriting.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CommitmentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CommitmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(commitment: CommitmentEntity): Long

    @Update
    suspend fun update(commitment: CommitmentEntity)

    @Delete
    suspend fun delete(commitment: CommitmentEntity)

    @Query("DELETE FROM commitments WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM commitments ORDER BY dueDay ASC, nextDueDate ASC")
    fun getAllCommitments(): Flow<List<CommitmentEntity>>

    @Query("SELECT * FROM commitments ORDER BY dueDay ASC, nextDueDate ASC")
    suspend fun getAllCommitmentsList(): List<CommitmentEntity>

    /**
     * Room stores Boolean as 0 or 1, so isActive = 1 keeps only active rows.
     */
    @Query("SELECT * FROM commitments WHERE isActive = 1 ORDER BY dueDay ASC, nextDueDate ASC")
    fun getActiveCommitments(): Flow<List<CommitmentEntity>>

    /**
     * BETWEEN includes both ends: with start 1000 and end 2000, rows due at 1000 and at 2000 both
     * appear.
     */
    @Query("SELECT * FROM commitments WHERE isActive = 1 AND nextDueDate BETWEEN :startMillis AND :endMillis ORDER BY dueDay ASC")
    fun getCommitmentsForDateRange(startMillis: Long, endMillis: Long): Flow<List<CommitmentEntity>>

    /**
     * Includes inactive commitments as well, unlike the active-only queries.
     */
    @Query("SELECT * FROM commitments WHERE circleId = :circleId ORDER BY dueDay ASC")
    fun getCommitmentsByCircle(circleId: Long): Flow<List<CommitmentEntity>>

    @Query("SELECT * FROM commitments WHERE circleId = :circleId ORDER BY dueDay ASC")
    suspend fun getCommitmentsByCircleList(circleId: Long): List<CommitmentEntity>

    @Query("SELECT * FROM commitments WHERE category = :category ORDER BY dueDay ASC")
    fun getCommitmentsByCategory(category: String): Flow<List<CommitmentEntity>>

    /**
     * Null when no commitment has this id.
     */
    @Query("SELECT * FROM commitments WHERE id = :id")
    suspend fun getCommitmentById(id: Long): CommitmentEntity?

    @Insert
    suspend fun insertAll(commitments: List<CommitmentEntity>)

    /**
     * Removes every row; running it before insertAll avoids id clashes under the abort strategy.
     */
    @Query("DELETE FROM commitments")
    suspend fun deleteAll()
}
