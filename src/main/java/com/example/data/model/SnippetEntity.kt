package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room assigns the id on insert when it is 0; both timestamps default to the moment the object is
 * built.
 */
@Entity(tableName = "snippets")
data class SnippetEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String = "",
    val categoryTag: String = "Replies",
    val alignment: String = "LEFT",
    val isPinned: Boolean = false,
    val usageCount: Int = 0,
    val circleId: Long? = null,
    val colorHex: String = "#E8F0FE", // Custom card color
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
)
