/*
 * Room access for reusable text snippets, ranked by pin state, usage count and last update.
 * incrementUsage and setPinned change single columns in SQL, so they need no loaded entity, and
 * the Flow reads re-emit after them. searchSnippets matches text inside the title or body.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.SnippetEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SnippetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(snippet: SnippetEntity): Long

    @Update
    suspend fun update(snippet: SnippetEntity)

    @Delete
    suspend fun delete(snippet: SnippetEntity)

    @Query("DELETE FROM snippets WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Pinned snippets first, then most used, then most recently updated.
     */
    @Query("SELECT * FROM snippets ORDER BY isPinned DESC, useCount DESC, updatedAt DESC")
    fun getAllSnippets(): Flow<List<SnippetEntity>>

    @Query("SELECT * FROM snippets ORDER BY isPinned DESC, useCount DESC, updatedAt DESC")
    suspend fun getAllSnippetsList(): List<SnippetEntity>

    /**
     * No pin ordering here, only usage and then recency.
     */
    @Query("SELECT * FROM snippets WHERE circleId = :circleId ORDER BY useCount DESC, updatedAt DESC")
    fun getSnippetsByCircle(circleId: Long): Flow<List<SnippetEntity>>

    @Query("SELECT * FROM snippets WHERE id = :id")
    suspend fun getSnippetById(id: Long): SnippetEntity?

    @Query("UPDATE snippets SET useCount = useCount + 1, updatedAt = :now WHERE id = :id")
    suspend fun incrementUsage(id: Long, now: Long = System.currentTimeMillis())

    /**
     * Room writes the Boolean as 1 or 0; an unknown id updates no row.
     */
    @Query("UPDATE snippets SET isPinned = :isPinned WHERE id = :id")
    suspend fun setPinned(id: Long, isPinned: Boolean)

    /**
     * Substring match on title or text: "tea" matches "Green tea" and "Team", since SQLite LIKE
     * ignores ASCII case by default. An empty query matches every row with a non-null title or
     * text.
     */
    @Query("SELECT * FROM snippets WHERE title LIKE '%' || :query || '%' OR text LIKE '%' || :query || '%' ORDER BY useCount DESC")
    fun searchSnippets(query: String): Flow<List<SnippetEntity>>

    @Insert
    suspend fun insertAll(snippets: List<SnippetEntity>)

    /**
     * Ranked like the circle query, by usage and then recency.
     */
    @Query("SELECT * FROM snippets WHERE category = :category ORDER BY useCount DESC, updatedAt DESC")
    fun getSnippetsByCategory(category: String): Flow<List<SnippetEntity>>

    @Query("DELETE FROM snippets")
    suspend fun deleteAll()
}
