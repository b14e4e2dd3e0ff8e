/*
 * Room access for categories that are grouped by groupType and ordered by sortOrder, then name,
 * read live as a Flow or once as a list.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.CustomCategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomCategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(category: CustomCategoryEntity): Long

    @Delete
    suspend fun delete(category: CustomCategoryEntity)

    /**
     * Deletes only when the row is marked isCustom = 1, so a row with isCustom 0 stays; delete and
     * deleteAll make no such check.
     */
    @Query("DELETE FROM custom_categories WHERE id = :id AND isCustom = 1")
    suspend fun deleteCustom(id: Long)

    /**
     * groupType sorts first, so each group's rows sit together in the list.
     */
    @Query("SELECT * FROM custom_categories ORDER BY groupType ASC, sortOrder ASC, name ASC")
    fun getAllCategories(): Flow<List<CustomCategoryEntity>>

    @Query("SELECT * FROM custom_categories ORDER BY groupType ASC, sortOrder ASC, name ASC")
    suspend fun getAllCategoriesList(): List<CustomCategoryEntity>

    @Query("SELECT * FROM custom_categories WHERE groupType = :groupType ORDER BY sortOrder ASC, name ASC")
    fun getCategoriesByGroup(groupType: String): Flow<List<CustomCategoryEntity>>

    /**
     * Uses the default abort strategy, so an id already in the table makes the insert fail.
     */
    @Insert
    suspend fun insertAll(categories: List<CustomCategoryEntity>)

    @Query("DELETE FROM custom_categories")
    suspend fun deleteAll()
}
