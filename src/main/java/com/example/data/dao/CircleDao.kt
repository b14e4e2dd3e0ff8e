/*
 * Room access for two tables: circles, and circle_members, whose rows point to a circle through
 * circleId. Most reads come in pairs: a Flow that re-emits after table changes, and a suspend
 * one-shot list. Circle and member writes mirror each other: replacing inserts, key-based updates
 * and deletes. deleteAllMembersForCircle removes a circle's members in one statement.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.CircleEntity
import com.example.data.model.CircleMemberEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CircleDao {
    /**
     * REPLACE overwrites a circle with the same id; the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCircle(circle: CircleEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCircles(circles: List<CircleEntity>)

    @Update
    suspend fun updateCircle(circle: CircleEntity)

    @Delete
    suspend fun deleteCircle(circle: CircleEntity)

    @Query("DELETE FROM circles WHERE id = :id")
    suspend fun deleteCircleById(id: Long)

    /**
     * Emits null while no circle has this id, and emits null again if the row is later deleted.
     */
    @Query("SELECT * FROM circles WHERE id = :id")
    fun getCircleById(id: Long): Flow<CircleEntity?>

    /**
     * One-shot read of the same row for callers that don't collect a Flow.
     */
    @Query("SELECT * FROM circles WHERE id = :id")
    suspend fun getCircleByIdDirect(id: Long): CircleEntity?

    @Query("SELECT * FROM circles WHERE isArchived = 0 ORDER BY color DESC, name ASC")
    fun getAllActiveCircles(): Flow<List<CircleEntity>>

    /**
     * Archived circles (isArchived stored as 1) are left out; order is color descending, then name
     * A to Z.
     */
    @Query("SELECT * FROM circles WHERE isArchived = 0 ORDER BY color DESC, name ASC")
    suspend fun getAllActiveCirclesList(): List<CircleEntity>

    /**
     * Member inserts also replace on id conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMember(member: CircleMemberEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMembers(members: List<CircleMemberEntity>)

    @Update
    suspend fun updateMember(member: CircleMemberEntity)

    @Delete
    suspend fun deleteMember(member: CircleMemberEntity)

    @Query("DELETE FROM circle_members WHERE id = :memberId")
    suspend fun deleteMemberById(memberId: Long)

    /**
     * Removes every member whose circleId matches; if there are none, the table is unchanged.
     */
    @Query("DELETE FROM circle_members WHERE circleId = :circleId")
    suspend fun deleteAllMembersForCircle(circleId: Long)

    /**
     * Members come in sortOrder, and name breaks ties when two members share a sortOrder.
     */
    @Query("SELECT * FROM circle_members WHERE circleId = :circleId ORDER BY sortOrder ASC, name ASC")
    fun getMembersForCircle(circleId: Long): Flow<List<CircleMemberEntity>>

    @Query("SELECT * FROM circle_members WHERE circleId = :circleId ORDER BY sortOrder ASC, name ASC")
    suspend fun getMembersForCircleList(circleId: Long): List<CircleMemberEntity>

    /**
     * Grouped by circleId and then sortOrder, so a caller can walk the list one circle at a time.
     */
    @Query("SELECT * FROM circle_members ORDER BY circleId ASC, sortOrder ASC")
    fun getAllMembers(): Flow<List<CircleMemberEntity>>

    @Query("SELECT * FROM circle_members ORDER BY circleId ASC, sortOrder ASC")
    suspend fun getAllMembersList(): List<CircleMemberEntity>
}
