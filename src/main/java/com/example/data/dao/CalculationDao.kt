/*
 * Room access for the calculations table. Each read comes either as a Flow, which Room re-runs and
 * re-emits after any change to the table, or as a suspend call that returns one snapshot. Writes
 * are replacing inserts, key-based deletes and an update.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CalculationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CalculationDao {

    /**
     * Newest first, by epoch-millis timestamp, so a new calculation appears at the top.
     */
    @Query("SELECT * FROM calculations ORDER BY timestampMillis DESC")
    fun getAllCalculations(): Flow<List<CalculationEntity>>

    @Query("SELECT * FROM calculations ORDER BY timestampMillis DESC")
    suspend fun getAllCalculationsList(): List<CalculationEntity>

    /**
     * REPLACE drops any row with the same id before inserting and returns the row id, so the call
     * doubles as an upsert; an id of 0 lets Room generate a key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(calculation: CalculationEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(calculations: List<CalculationEntity>)

    @Delete
    suspend fun delete(calculation: CalculationEntity)

    /**
     * Deletes by key alone, without a loaded entity.
     */
    @Query("DELETE FROM calculations WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM calculations")
    suspend fun clearAll()

    @Query("SELECT * FROM calculations WHERE category = :category ORDER BY timestampMillis DESC")
    fun getCalculationsByCategory(category: String): Flow<List<CalculationEntity>>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM calculations WHERE id = :id LIMIT 1")
    suspend fun getCalculationById(id: Long): CalculationEntity?

    @Update
    suspend fun update(calculation: CalculationEntity)
}
