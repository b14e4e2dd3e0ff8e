/*
 * Room access for stored credentials, listed by siteName A to Z as a live Flow or a one-shot list.
 * Single inserts replace on an id conflict, while insertAll aborts on one; deleteAll empties the
 * table.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CredentialEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CredentialDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(credential: CredentialEntity): Long

    /**
     * Matches by primary key; an id not in the table changes nothing.
     */
    @Update
    suspend fun update(credential: CredentialEntity)

    @Delete
    suspend fun delete(credential: CredentialEntity)

    @Query("SELECT * FROM credentials ORDER BY siteName ASC")
    fun getAllCredentials(): Flow<List<CredentialEntity>>

    @Query("SELECT * FROM credentials ORDER BY siteName ASC")
    suspend fun getAllCredentialsList(): List<CredentialEntity>

    /**
     * Null when no credential has this id.
     */
    @Query("SELECT * FROM credentials WHERE id = :id")
    suspend fun getCredentialById(id: Long): CredentialEntity?

    @Insert
    suspend fun insertAll(credentials: List<CredentialEntity>)

    @Query("DELETE FROM credentials")
    suspend fun deleteAll()
}
