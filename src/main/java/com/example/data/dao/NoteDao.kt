/*
 * Room access for notes that can be pinned, archived, given a reminder and linked to a circle.
 * Live Flow reads re-run after every change to the table, and suspend reads return once. The
 * reminder queries split notes by whether reminderAt is zero.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.NoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(note: NoteEntity): Long

    @Update
    suspend fun update(note: NoteEntity)

    @Delete
    suspend fun delete(note: NoteEntity)

    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Pinned notes come first (isPinned DESC), then ascending nextReminderAt, then higher ids
     * first.
     */
    @Query("SELECT * FROM notes WHERE isArchived = 0 ORDER BY isPinned DESC, nextReminderAt ASC, id DESC")
    fun getAllActiveNotes(): Flow<List<NoteEntity>>

    /**
     * Unlike the Flow query, this includes archived notes.
     */
    @Query("SELECT * FROM notes ORDER BY isPinned DESC, nextReminderAt ASC, id DESC")
    suspend fun getAllNotesList(): List<NoteEntity>

    /**
     * A reminderAt above zero marks a note with a reminder; zero marks a note without one, which
     * the next query uses.
     */
    @Query("SELECT * FROM notes WHERE reminderAt > 0 AND isArchived = 0 ORDER BY nextReminderAt ASC")
    fun getNotesWithReminder(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE reminderAt = 0 AND isArchived = 0 ORDER BY isPinned DESC, id DESC")
    fun getNotesWithoutReminder(): Flow<List<NoteEntity>>

    /**
     * Circle queries include archived notes and ignore reminder order.
     */
    @Query("SELECT * FROM notes WHERE circleId = :circleId ORDER BY isPinned DESC, id DESC")
    fun getNotesByCircle(circleId: Long): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE circleId = :circleId ORDER BY isPinned DESC, id DESC")
    suspend fun getNotesByCircleList(circleId: Long): List<NoteEntity>

    /**
     * Null when no note has this id.
     */
    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getNoteById(id: Long): NoteEntity?

    @Insert
    suspend fun insertAll(notes: List<NoteEntity>)

    @Query("DELETE FROM notes")
    suspend fun deleteAll()
}
